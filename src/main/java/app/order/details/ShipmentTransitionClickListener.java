/*
 * Opens shipment details for the given shipment from an OrderDetailAdapter row, passing the
 * adapter's event bus, the ConditionCheck result as bypassGuest and a slide-from-right transition.
 */
package app.order.details;

import android.view.View;

import app.gdpr.ConditionCheck;
import app.auth.link.IntentFactory;

import com.welsavik.common.model.Shipment;
import com.welsavik.common.ui.event.ChangedFragmentEvent;
import com.welsavik.ui.common.base.BaseActivity;

public class ShipmentTransitionClickListener implements View.OnClickListener {
    public final OrderDetailAdapter holder;
    public final Shipment shipment;

    public ShipmentTransitionClickListener(OrderDetailAdapter holder, Shipment shipment) {
        this.holder = holder;
        this.shipment = shipment;
    }

    @Override
    public void onClick(View v) {
        boolean bypassGuest = ((ConditionCheck) holder.getContext()).check();
        // The options are null here, so no shared views are named for the transition.
        IntentFactory.openShipmentDetails((BaseActivity) holder.getContext(), holder.eventBus, bypassGuest,
                shipment.getKey(), null, ChangedFragmentEvent.TransitionType.SLIDE_FROM_RIGHT);
    }
}
