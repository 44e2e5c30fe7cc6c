/*
 * Base for search screens behind the authenticated base activity. Subclasses implement the submit
 * and text-change callbacks and must assign adapter, listView and emptyView before clearSearch or
 * setResultsVisible run. clearSearch drops the cursor and the current query and hides the results.
 */
package com.welsavik.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import app.gdpr.SuggestionCursorAdapter;

import com.welsavik.R;
import com.welsavik.common.ui.utils.ActivityHelper;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.ui.common.base.BaseAuthActivity;

@SuppressWarnings("ConstantConditions")
public abstract class SearchActivity extends BaseAuthActivity {

    public SuggestionCursorAdapter adapter;
    public ListView listView;
    public View emptyView;

    public String currentQuery = null;
    public SearchView searchView = null;
    public ImageView searchIcon = null;

    public abstract void onSearchSubmitted(String query);

    public abstract void onSearchTextChanged(String query);

    public void clearSearch(boolean dismissKeyboard) {
        adapter.swapCursor(null);
        currentQuery = null;
        setResultsVisible(false);

        if (dismissKeyboard) {
            UIHelper.hideKeyboard(this);
        }
    }

    public void setResultsVisible(boolean areVisible) {
        listView.setVisibility(areVisible ? View.VISIBLE : View.GONE);
        // Both views always get the same visibility, so showing results also shows emptyView.
        emptyView.setVisibility(areVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // onPostCreate runs after onCreate, so the subclass layout holding R.id.toolbar is already
        // set when the toolbar is installed as the action bar with an up button.
        super.onPostCreate(savedInstanceState);

        ActivityHelper.trySetActionBar(this, R.id.toolbar);
        ActivityHelper.setupToolbarUpButton(this, R.id.toolbar);
    }
}
