/*
 * Event pairing an Order with whether it was updated or deleted, exposed through both final fields
 * and getters.
 */
package com.welsavik.ui.event;

import com.welsavik.common.model.Order;

public class UpdatedOrderUIEvent {
  public final Order order;
  public final ChangeType type;

  public UpdatedOrderUIEvent(Order order, ChangeType type) {
    this.order = order;
    this.type = type;
  }

  public Order getOrder() {
    return order;
  }

  public ChangeType getType() {
    return type;
  }
}
