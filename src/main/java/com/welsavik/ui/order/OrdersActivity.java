/*
 * Drawer screen that hosts OrdersFragment in R.id.content. On first creation it adds the fragment
 * with the intent's extras as arguments; after recreation it finds the restored one by tag. It
 * listens to the fragment's list events to toggle toolbar scrolling: scrolling is on for a
 * non-empty list, and the bar is collapsed and fixed for an empty one.
 */
package com.welsavik.ui.order;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.welsavik.R;
import com.welsavik.common.ui.utils.ActivityHelper;
import com.welsavik.network.controller.RefreshController;
import com.welsavik.ui.common.DrawerActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * This activity hosts the orders fragment inside the DrawerActivity layout.
 */
public class OrdersActivity extends DrawerActivity {
    public OrdersFragment ordersFragment;

    @Override
    public int getNavigationId() {
        return 1;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_orders);

        setupToolbar();
        setupNavigationDrawer();
        // Scrolling stays off until the fragment reports a list with rows.
        disableToolbarScroll();

        if (savedInstanceState == null) {
            ordersFragment = new OrdersFragment();
            // The launching intent's extras become the fragment's arguments.
            Bundle args = ActivityHelper.intentToFragmentArguments(getIntent());
            ordersFragment.setArguments(args);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content, ordersFragment, "TAG_ORDERS_FRAGMENT");
            transaction.commit();
        } else {
            // After recreation the fragment manager has restored the fragment, so it is looked up
            // by the same tag used in the add above.
            ordersFragment = (OrdersFragment) getSupportFragmentManager().findFragmentByTag("TAG_ORDERS_FRAGMENT");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OrdersFragment.ShownNonEmptyOrdersListEvent event) {
        enableToolbarScroll();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OrdersFragment.ShownEmptyOrdersListEvent event) {
        // For an empty list the app bar is collapsed first, then held in place.
        appBarLayout.setExpanded(false);
        disableToolbarScroll();
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.activity_orders);
    }

    @Override
    public int[] getRefreshResourceIds() {
        return RefreshController.getORDER_RESOURCE_IDS();
    }
}
