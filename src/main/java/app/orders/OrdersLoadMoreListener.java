/*
 * A scroll listener for the orders list that asks the fragment's presenter for the next, older
 * page of orders.
 */
package app.orders;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.gdpr.EndlessRecyclerOnScrollListener;

import com.welsavik.ui.order.OrdersFragment;

public class OrdersLoadMoreListener extends EndlessRecyclerOnScrollListener {

    public final OrdersFragment fragment;

    public OrdersLoadMoreListener(OrdersFragment fragment, LinearLayoutManager layoutManager, int threshold) {
        super(layoutManager, threshold);
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore(int current_page, int totalItemCount) {
        // The page and count arguments are ignored. The key_load_more flag alone makes
        // OrdersPresenter.onLoad move its date window back.
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_load_more", true);
        fragment.presenter.onLoad(bundle);
    }
}
