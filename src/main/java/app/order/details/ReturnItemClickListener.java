/*
 * Starts the return-item flow for the fragment's order. It first records a "Return Item Started"
 * analytics event with Location set to "Order Details". It then opens ReturnItemActivity with the
 * order key under "key_order_id".
 */
package app.order.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welsavik.external.AmplitudeHelper;
import com.welsavik.ui.details.OrderDetailsFragment;
import com.welsavik.ui.details.ReturnItemActivity;


public class ReturnItemClickListener implements View.OnClickListener {
    public final OrderDetailsFragment fragment;

    /**
     * The parameter named holder is the fragment itself.
     */
    public ReturnItemClickListener(OrderDetailsFragment holder) {
        this.fragment = holder;
    }

    @Override
    public void onClick(View v) {
        // Event properties naming the screen the return started from
        AmplitudeHelper.EventProperties eventProperties = new AmplitudeHelper.EventProperties().set("Location", "Order Details");
        // The event is tracked before the activity starts, so it is logged even if starting fails.
        fragment.amplitudeHelper.trackEventWithProperties("Return Item Started", eventProperties);

        Context context = fragment.getContext();
        long orderId = fragment.order.getKey();
        Bundle args = new Bundle();
        args.putLong("key_order_id", orderId);
        Intent intent = new Intent(context, ReturnItemActivity.class);
        intent.putExtras(args);
        context.startActivity(intent);
    }
}
