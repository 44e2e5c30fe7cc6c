/*
 * Builds an add-shipment intent from the adapter's order, the row's items and the UNGROUPED status
 * value, then starts it from the adapter's context.
 */
package app.order.details;

import android.content.Intent;
import android.view.View;

import app.auth.link.IntentFactory;

import com.welsavik.common.model.Shipment;

public class UngroupedItemsClickListener implements View.OnClickListener {
    public final OrderDetailAdapter holder;
    public final OrderDetailRow row;

    public UngroupedItemsClickListener(OrderDetailAdapter holder, OrderDetailRow row) {
        this.holder = holder;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        Intent intent = IntentFactory.createAddShipmentIntent(holder.getContext(), holder.order, row.items,
                Shipment.ShipmentStatus.UNGROUPED.getValue());
        holder.getContext().startActivity(intent);
    }
}
