/*
 * Dagger MembersInjector declared for AddShipmentFragment, whose onCreate fills its own fields
 * from the component.
 */
package com.welsavik.ui.details;

import dagger.MembersInjector;

public final class AddShipmentFragment_MembersInjector implements MembersInjector<AddShipmentFragment> {
  @Override
  public void injectMembers(AddShipmentFragment instance) {
    throw null;
  }
}
