/*
 * Click listener for one shipment card that opens that shipment's details screen by key, with no
 * transition. The adapter's context is cast to BaseActivity, so the adapter must be built with a
 * BaseActivity or a click throws ClassCastException.
 */
package app.shipments;

import android.view.View;

import com.welsavik.common.model.Shipment;
import com.welsavik.common.ui.event.ChangedFragmentEvent;
import com.welsavik.ui.common.base.BaseActivity;

import app.auth.link.IntentFactory;

public class ShipmentClickListener implements View.OnClickListener {

  public final ShipmentsAdapter.ShipmentViewHolder holder;
  public final ShipmentsAdapter adapter;
  public final Shipment shipment;

  public ShipmentClickListener(ShipmentsAdapter adapter, Shipment shipment,
      ShipmentsAdapter.ShipmentViewHolder holder) {
    this.adapter = adapter;
    this.shipment = shipment;
    this.holder = holder;
  }

  @Override public void onClick(View v) {
    IntentFactory.openShipmentDetails((BaseActivity) adapter.getContext(), adapter.eventBus, false,
        shipment.getKey(), null, ChangedFragmentEvent.TransitionType.NONE);
  }
}
