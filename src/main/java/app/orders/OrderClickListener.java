/*
 * Opens the detail screen for the clicked order, identified by its key, with no transition
 * animation.
 */
package app.orders;

import android.view.View;

import com.welsavik.common.model.Order;
import com.welsavik.common.ui.event.ChangedFragmentEvent;
import com.welsavik.ui.common.base.BaseActivity;

import app.auth.link.IntentFactory;

public class OrderClickListener implements View.OnClickListener {
    public final OrdersAdapter host;
    public final Order order;
    public final OrdersAdapter.OrderViewHolder source;

    public OrderClickListener(OrdersAdapter host, Order order, OrdersAdapter.OrderViewHolder source) {
        this.host = host;
        this.order = order;
        this.source = source;
    }

    @Override
    public void onClick(View v) {
        OrdersAdapter outerClass = host;
        long key = order.getKey();
        // The adapter's context must be a BaseActivity, or this cast throws ClassCastException;
        // the adapter's event bus is passed along with the key.
        BaseActivity activity = (BaseActivity) outerClass.getContext();
        IntentFactory.openOrderDetails(activity, outerClass.eventBus, false, key, null, ChangedFragmentEvent.TransitionType.NONE);
    }
}
