/*
 * Event pairing a Shipment with whether it was updated or deleted, exposed through both final
 * fields and getters.
 */
package com.welsavik.ui.event;

import com.welsavik.common.model.Shipment;

public class UpdatedShipmentUIEvent {
  public final Shipment shipment;
  public final ChangeType type;

  public UpdatedShipmentUIEvent(Shipment shipment, ChangeType type) {
    this.shipment = shipment;
    this.type = type;
  }

  public Shipment getShipment() {
    return shipment;
  }

  public ChangeType getType() {
    return type;
  }
}
