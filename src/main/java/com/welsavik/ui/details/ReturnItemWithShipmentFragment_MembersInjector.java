/*
 * Implements Dagger's MembersInjector contract for ReturnItemWithShipmentFragment, the fragment
 * that records return shipments.
 */
package com.welsavik.ui.details;

import dagger.MembersInjector;

public final class ReturnItemWithShipmentFragment_MembersInjector
    implements MembersInjector<ReturnItemWithShipmentFragment> {

  @Override
  public void injectMembers(ReturnItemWithShipmentFragment instance) {
    throw null;
  }
}
