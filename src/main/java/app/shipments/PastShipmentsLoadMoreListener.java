/*
 * Asks the past shipments presenter for the next older page each time the endless-scroll base
 * class reports the load-more threshold.
 */
package app.shipments;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welsavik.ui.shipment.PastShipmentsFragment;

import app.gdpr.EndlessRecyclerOnScrollListener;

public class PastShipmentsLoadMoreListener extends EndlessRecyclerOnScrollListener {

    public final PastShipmentsFragment fragment;

    public PastShipmentsLoadMoreListener(PastShipmentsFragment shipmentsFragment, LinearLayoutManager layoutManager, int threshold) {
        super(layoutManager, threshold);
        this.fragment = shipmentsFragment;
    }

    @Override
    public void onLoadMore(int current_page, int totalItemsCount) {
        timber.log.Timber.tag("PastShipmentsFragment").v("loadMore");
        Bundle bundle = new Bundle();
        // Only the flag is sent; the presenter works out the older date range from its own state.
        bundle.putBoolean("key_load_more", true);
        fragment.presenter.onLoad(bundle);
    }
}
