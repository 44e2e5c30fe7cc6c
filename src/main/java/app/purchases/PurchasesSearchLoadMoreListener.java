/*
 * Scroll listener for the purchases search list. When the base class reports that the list nears
 * its end, it passes the fragment's presenter a bundle flagged "key_load_more".
 */
package app.purchases;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welsavik.ui.purchase.PurchasesSearchFragment;

import app.gdpr.EndlessRecyclerOnScrollListener;

/**
 * When the list nears its end, asks the presenter for the previous date window.
 */
public class PurchasesSearchLoadMoreListener extends EndlessRecyclerOnScrollListener {

    public final PurchasesSearchFragment fragment;

    public PurchasesSearchLoadMoreListener(PurchasesSearchFragment fragment, LinearLayoutManager layoutManager, int threshold) {
        // The threshold goes to the base class, which decides how close to the end triggers
        // onLoadMore.
        super(layoutManager, threshold);
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore(int current_page, int totalItemsCount) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_load_more", true);
        // The page number and item count are not passed on; the presenter receives only the flag.
        fragment.presenter.onLoad(bundle);
    }
}
