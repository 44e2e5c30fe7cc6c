/*
 * Opens the receipt screen for the fragment's order. The order key goes into the extras under
 * "key_order_id", and the intent from IntentFactory.createReceiptIntent is started from the
 * fragment's activity.
 */
package app.order.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.auth.link.IntentFactory;

import com.welsavik.ui.details.OrderDetailsFragment;

public class OrderInfoClickListener implements View.OnClickListener {
    public final OrderDetailsFragment fragment;

    public OrderInfoClickListener(OrderDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Context activity = fragment.getActivity();
        // The key is read at click time, so the order held by the fragment then is the one used.
        long orderKey = fragment.order.getKey();
        Bundle extras = new Bundle();
        extras.putLong("key_order_id", orderKey);
        Intent intent = IntentFactory.createReceiptIntent(activity, extras);
        activity.startActivity(intent);
    }
}
