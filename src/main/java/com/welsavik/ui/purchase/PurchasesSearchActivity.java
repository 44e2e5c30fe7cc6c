/*
 * Hosts the purchase search screen. onCreate adds a PurchasesSearchFragment built from the
 * launching intent, restyles the SearchView and attaches a suggestion list backed by
 * SuggestionCursorAdapter. Text changes go straight to the fragment's search. A submitted query is
 * run through SearchSuggestionCallable with RxUtils.applySchedulers, and the result goes to
 * CursorSwapConsumer. Tapping a suggestion either opens an order's details or replaces the query,
 * and every subscription is collected so that onDestroy can clear it.
 */
package com.welsavik.ui.purchase;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentTransaction;

import app.dao.SearchQueryDao;
import app.auth.link.IntentFactory;
import app.purchases.CursorSwapConsumer;
import app.purchases.SearchSuggestionCallable;
import app.purchases.SearchSuggestionParams;
import app.gdpr.SearchQueryListener;
import app.gdpr.SearchTouchListener;
import app.gdpr.SuggestionCursorAdapter;

import com.welsavik.R;
import com.welsavik.common.rx.RxUtils;
import com.welsavik.common.ui.utils.ActivityHelper;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.database.SliceDB;
import com.welsavik.ui.common.SearchActivity;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Search screen for purchases with query suggestions.
 */
public class PurchasesSearchActivity extends SearchActivity implements SuggestionCursorAdapter.OnSuggestionClickListener {
    public PurchasesSearchFragment searchFragment;
    /**
     * Holds the suggestion subscriptions; clearing it in onDestroy disposes them so that results
     * do not reach a destroyed activity.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onSearchTextChanged(String query) {
        searchFragment.search(query);
    }

    @Override
    public void onSearchSubmitted(String query) {
        // Shows the results area before the suggestion query starts; the text is passed under
        // key_search_query, the same key the fragment uses.
        setResultsVisible(true);

        Bundle bundle = new Bundle();
        bundle.putString("key_search_query", query);
        SearchSuggestionParams params = new SearchSuggestionParams(bundle, database);
        SearchSuggestionCallable callable = new SearchSuggestionCallable(params);
        // The disposable is kept in disposables so that onDestroy can cancel a query still in
        // flight.
        Disposable disposable2 = Observable.fromCallable(callable)
                .compose(RxUtils.applySchedulers())
                .subscribe(new CursorSwapConsumer(this));
        disposables.add(disposable2);
    }

    @Override
    public void onSuggestionClick(long orderId, String query) {
        SearchQueryDao searchQueryDao = SliceDB.searchQueryDao;
        // a suggestion with an id stores the current query and opens that entry
        if (orderId != 0) {
            if (!TextUtils.isEmpty(currentQuery)) {
                searchQueryDao.upsert(currentQuery.trim(), 1);
                IntentFactory.openOrderDetails(this, eventBus, false, orderId, null, null);
                clearSearch(true);
            }
        }
        // otherwise the suggestion text becomes the new query
        else if (!TextUtils.isEmpty(query)){
            searchView.setQuery(query, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the activity starts closing.
        UIHelper.hideKeyboard(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Begin the transaction
        searchFragment = new PurchasesSearchFragment();
        // ActivityHelper converts the launching intent into the fragment's arguments.
        Bundle fragmentBundle = ActivityHelper.intentToFragmentArguments(getIntent());
        searchFragment.setArguments(fragmentBundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.purchases_fragment, searchFragment, null);
        transaction.commit();

        // Returning true tells SearchView that the close has been handled, so its own close
        // handling is skipped; the fragment is instead searched with a fixed literal string.
        SearchView.OnCloseListener listener = new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchFragment.search("%52Sa$adffa@41AFAF#!$qrqrq40752R252");
                return true;
            }
        };

        searchView = (SearchView) findViewById(R.id.search_view);
        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);

        // Each internal SearchView part is null-checked, so a part that is not found is simply
        // left unstyled.
        View searchPlate = searchView.findViewById(R.id.search_plate);
        if (searchPlate != null)
            searchPlate.setBackgroundResource(R.drawable.bg_transparent);

        View searchSubmitArea = searchView.findViewById(R.id.submit_area);
        if (searchSubmitArea != null)
            searchSubmitArea.setBackgroundColor(getResources().getColor(android.R.color.transparent));


        // The close button is hidden with INVISIBLE, so it keeps its space in the layout.
        searchIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
        if (searchIcon != null) {
            searchIcon.setVisibility(View.INVISIBLE);
        }

        View searchMagIcon = searchView.findViewById(R.id.search_mag_icon);
        if (searchMagIcon != null) {
            // Zero width and height collapse the magnifier icon without removing it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
            searchMagIcon.setLayoutParams(params);
        }
        // Suggestion settings come from the searchable info registered for this component, and
        // only when the search service is available.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
            searchView.setSearchableInfo(info);
        }

        listView = (ListView) findViewById(R.id.search_suggestion);
        emptyView = findViewById(R.id.search_suggestion_bg);
        // Starts with a null cursor and maps SUGGEST_COLUMN_TEXT_1 to the line1 view of each row.
        adapter = new SuggestionCursorAdapter(this, R.layout.search_suggestion_list_item,
                null,
                new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1},
                new int[]{R.id.line1},
                0);
        listView.setAdapter(adapter);
        emptyView.setOnTouchListener(new SearchTouchListener(this));
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        searchView.setOnCloseListener(listener);
        if (searchView != null) {
            // Clears the field without submitting.
            searchView.setQuery("", false);
        }
        // Zero animations make the screen appear with no transition; onPause does the same when
        // finishing.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only an ACTION_SEARCH intent with a non-empty query changes anything: its text is put
        // into the field without submitting, once the fragment exists.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (!TextUtils.isEmpty(query)) {
                if (searchFragment != null) {
                    searchView.setQuery(query, false);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFinishing()) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the keyboard each time the screen returns to the front.
        UIHelper.showKeyboard(this);
    }
}
