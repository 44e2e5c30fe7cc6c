/*
 * Event pairing a PriceDrop with whether it was updated or deleted; its public fields are not
 * final and can be reassigned.
 */
package com.welsavik.ui.event;

import com.welsavik.common.model.PriceDrop;

public class UpdatedPriceDropUIEvent {
  public PriceDrop priceDrop;
  public ChangeType type;

  public UpdatedPriceDropUIEvent(PriceDrop priceDrop, ChangeType type) {
    this.priceDrop = priceDrop;
    this.type = type;
  }

  public PriceDrop getPriceDrop() {
    return priceDrop;
  }

  public ChangeType getType() {
    return type;
  }
}
