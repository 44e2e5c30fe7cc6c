/*
 * Turns the endless-scroll trigger into a load request: once the base listener, given the layout
 * manager and threshold, calls onLoadMore, a bundle with key_load_more set to true is passed to
 * the fragment's presenter onLoad.
 */
package app.shipments;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.gdpr.EndlessRecyclerOnScrollListener;

import com.welsavik.ui.shipment.ActiveShipmentsFragment;

public class ActiveShipmentsScrollListener extends EndlessRecyclerOnScrollListener {
    public final ActiveShipmentsFragment fragment;

    public ActiveShipmentsScrollListener(ActiveShipmentsFragment activeShipmentsFragment, LinearLayoutManager linearLayoutManager, int threshold) {
        super(linearLayoutManager, threshold);
        this.fragment = activeShipmentsFragment;
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_load_more", true);
        this.fragment.presenter.onLoad(bundle);
    }
}
