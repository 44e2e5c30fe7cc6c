/*
 * Scroll listener whose onLoadMore, when called by the endless-scroll base listener set up with
 * the given threshold, asks the fragment's presenter to load more by calling onLoad with
 * key_load_more set to true; page and totalItemsCount are not used.
 */
package app.purchases;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welsavik.ui.purchase.PurchasesFragment;

import app.gdpr.EndlessRecyclerOnScrollListener;

public class PurchasesLoadMoreListener extends EndlessRecyclerOnScrollListener {
    public final PurchasesFragment fragment;
    public PurchasesLoadMoreListener(final PurchasesFragment fragment, final LinearLayoutManager linearLayoutManager, final int threshold) {
        super(linearLayoutManager, threshold);
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        Bundle b = new Bundle();
        b.putBoolean("key_load_more", true);
        fragment.presenter.onLoad(b);
    }
}
