/*
 * Forwards SearchView text events to the owning SearchActivity. Every text change stores the text
 * as currentQuery and calls onSearchSubmitted; the search icon is hidden for empty text and shown
 * otherwise. onSearchTextChanged runs only for non-empty text. A submit saves the trimmed,
 * non-empty query through the search query DAO and then clears the search.
 */
package app.gdpr;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import app.dao.SearchQueryDao;

import com.welsavik.database.SliceDB;
import com.welsavik.ui.common.SearchActivity;

import java.util.Objects;

public class SearchQueryListener
    implements SearchView.OnQueryTextListener
{
    public final SearchActivity activity;

    public SearchQueryListener(SearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        if (TextUtils.isEmpty(newText))
        {
            if (this.activity.searchIcon != null)
            {
                this.activity.searchIcon.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            if (this.activity.searchIcon != null)
            {
                this.activity.searchIcon.setVisibility(View.VISIBLE);
            }
            this.activity.onSearchTextChanged(newText);
        }
        // Runs for empty text as well, so clearing the box still updates currentQuery and calls
        // onSearchSubmitted with the empty string.
        this.activity.currentQuery = newText;
        this.activity.onSearchSubmitted(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        this.activity.onSearchTextChanged(query);
        // Throws NullPointerException before any write if the activity has no database; the DAO
        // itself is read from SliceDB's static field.
        Objects.requireNonNull(this.activity.database);
        SearchQueryDao dao = SliceDB.searchQueryDao;
        // Empty or null queries are not stored; others are trimmed before the upsert.
        if (!TextUtils.isEmpty(query))
        {
            dao.upsert(query.trim(), 1);
        }
        this.activity.clearSearch(true);
        return true;
    }
}
