/*
 * Event pairing an Item with whether it was updated or deleted, exposed through both final fields
 * and getters.
 */
package com.welsavik.ui.event;

import com.welsavik.common.model.Item;

public class UpdatedItemUIEvent {
  public final Item item;
  public final ChangeType type;

  public UpdatedItemUIEvent(Item item, ChangeType type) {
    this.item = item;
    this.type = type;
  }

  public Item getItem() {
    return item;
  }

  public ChangeType getType() {
    return type;
  }
}
