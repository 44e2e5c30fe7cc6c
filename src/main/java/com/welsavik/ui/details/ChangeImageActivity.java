/*
 * Floating search window for picking a new item image, with a SearchView at the top, a suggestion
 * list laid over a touchable backdrop, and the hosted ChangeImageFragment showing results. Each
 * text change restarts a CursorLoader on the image search suggestion provider and shows the list,
 * and onLoadFinished swaps the resulting cursor into the adapter. Submitting hands the search to
 * the fragment through ChangeImageSearchTask, stores the trimmed query in searchQueryDao, and
 * hides the suggestions and keyboard. The fragment sets the starting text through the public
 * searchView field, so that field must be assigned in onCreate before the fragment reads it.
 */
package com.welsavik.ui.details;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.dao.SearchQueryDao;
import app.order.details.ChangeImageSearchTask;
import app.gdpr.SuggestionCursorAdapter;

import com.welsavik.R;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.database.ImageSearchSuggestionProvider;
import com.welsavik.database.SliceDB;
import com.welsavik.ui.common.FloatingWindowActivity;

import java.util.Objects;

import timber.log.Timber;

public class ChangeImageActivity extends FloatingWindowActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        SuggestionCursorAdapter.OnSuggestionClickListener {

    public static final int DEFAULT_VALUE = 0;
    public ListView suggestionList;
    public SearchView searchView;
    public SuggestionCursorAdapter suggestionAdapter;
    /**
     * Backdrop behind the suggestion list. It is shown and hidden together with the list, and
     * touching it dismisses them.
     */
    public View suggestionBackground;
    /**
     * Kept so the text listener can show it only while the query is non-empty.
     */
    public ImageView closeButton = null;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_change_image;
    }

    @Override
    public boolean showToolbar() {
        return true;
    }

    @Override
    public Fragment createFragment() {
        return new ChangeImageFragment();
    }

    @Override
    public void onSuggestionClick(long id, String query) {
        // Empty suggestions are ignored. Passing true submits, so a click takes the same path as
        // pressing search.
        if (!TextUtils.isEmpty(query)) {
            searchView.setQuery(query, true);
        }
    }

    public void setSuggestionCursor(Cursor cursor) {
        // A null cursor is skipped, which leaves the previous suggestions in place.
        if (cursor != null) {
            suggestionAdapter.swapCursor(cursor);
        }
    }

    public final void setSuggestionsVisible(boolean visible) {
        suggestionList.setVisibility(visible ? View.VISIBLE : View.GONE);
        suggestionBackground.setVisibility(visible ? View.VISIBLE: View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Finishes at once instead of using the default back handling, so back closes the window
        // in one step.
        finish();
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setIconified(false);

        searchView = (SearchView) findViewById(R.id.search_view);
        // Not iconified by default, so the field stays expanded and ready for typing.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);

        View v = searchView.findViewById(R.id.search_plate);
        if (v != null) {
            // A transparent plate removes the default underline background of the query field.
            v.setBackgroundResource(R.drawable.bg_transparent);
        }

        v = searchView.findViewById(R.id.submit_area);
        if (v != null) {
            v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }

        closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        if (closeButton != null) {
            // INVISIBLE keeps the button's space, so the field does not shift when text appears.
            closeButton.setVisibility(View.INVISIBLE);

        }

        v = searchView.findViewById(R.id.search_mag_icon);
        if (v != null) {
            // Zero-size layout params collapse the magnifier icon while leaving it in the view
            // tree.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
            v.setLayoutParams(params);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            // Links the view to this activity's searchable configuration. This is skipped when the
            // search service is unavailable.
            SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
            searchView.setSearchableInfo(info);
        }

        suggestionList = (ListView) findViewById(R.id.search_suggestion);
        suggestionBackground = findViewById(R.id.search_suggestion_bg);

        String[] cols = new String[] {SearchManager.SUGGEST_COLUMN_TEXT_1};
        int[] to = new int[] {R.id.line1};

        // Starts with no cursor. SUGGEST_COLUMN_TEXT_1 is bound into R.id.line1, and flags 0
        // register no content observer and no auto-requery.
        suggestionAdapter = new SuggestionCursorAdapter(this,
                R.layout.search_suggestion_list_item,
                null,
                cols,
                to,
                0);
        suggestionList.setAdapter(suggestionAdapter);

        suggestionBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the backdrop clears and hides the suggestions. Returning true consumes
                // the touch, so it never reaches the views beneath.
                suggestionAdapter.swapCursor(null);
                setSuggestionsVisible(false);
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {

                if (TextUtils.isEmpty(query)) {
                    if (closeButton != null) {
                        closeButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (closeButton != null) {
                        closeButton.setVisibility(View.VISIBLE);
                    }
                }

                // Suggestions show on every change, including an empty query, which loads with an
                // empty selection.
                setSuggestionsVisible(true);

                // restartLoader drops the loader for the previous text, so only the latest query's
                // cursor reaches onLoadFinished. forceLoad starts the query at once.
                Bundle args = new Bundle();
                args.putString("key_search_term", query);
                // Start the loader with the new query
                getSupportLoaderManager().restartLoader(R.id.loader_search_image, args, ChangeImageActivity.this).forceLoad();

                // Returning false leaves the SearchView's own change handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // fragment is always a ChangeImageFragment, since createFragment returns
                // one.
                Fragment fragment = ChangeImageActivity.this.fragment;
                if (fragment != null) {
                    ChangeImageFragment changeImageFragment = (ChangeImageFragment) fragment;
                    Timber.tag("ChangeImageFragment").v("startSearch");
                    changeImageFragment.getActivity().runOnUiThread(new ChangeImageSearchTask(changeImageFragment));
                }

                // Only checks that the database field was set; the DAO comes from the static
                // SliceDB field. An empty query is not stored, and others are stored trimmed.
                Objects.requireNonNull(database);
                SearchQueryDao searchQueryDao = SliceDB.searchQueryDao;
                if (!TextUtils.isEmpty(query)) {
                    searchQueryDao.upsert(query.trim(), 2);
                }
                suggestionAdapter.swapCursor(null);
                setSuggestionsVisible(false);
                UIHelper.hideKeyboard(ChangeImageActivity.this);

                // Returning true marks the submit as handled, so the SearchView does not launch
                // its own search intent.
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning true overrides the default close behaviour, so the field is neither
                // cleared nor dismissed.
                return true;
            }
        });

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Query for a string is in the args bundle
        if (args != null) {
            // Without args, no loader is made and null is returned. A null term becomes empty, and
            // the trimmed term goes in as the selection argument for the provider to match.
            // Example: "  red mug " is sent as "red mug".
            try {
                String query = args.getString("key_search_term");
                query = (query == null) ? "" : query;
                Uri  uri = Uri.parse("content://" + ImageSearchSuggestionProvider.authority +  "/image_search_suggest_path");
                return new CursorLoader(this, uri,
                        null,
                        query.trim(),
                        null,
                        null);
            } catch (Exception e) {
                // Any failure while building the loader is printed, and null is returned.
                e.printStackTrace();
            }

        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        setSuggestionCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor before the loader closes it, so the list never reads a closed cursor.
        suggestionAdapter.swapCursor(null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A search intent delivered to the running activity only fills the field, without
        // submitting. This happens only once the fragment exists, and empty queries are ignored.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (!TextUtils.isEmpty(query)) {
                if (fragment != null) {
                    searchView.setQuery(query, false);
                }
            }
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Sets the up-caret as the toolbar navigation icon after onCreate has completed.
        toolbar.setNavigationIcon(R.drawable.ic_up_caret);
    }
}
