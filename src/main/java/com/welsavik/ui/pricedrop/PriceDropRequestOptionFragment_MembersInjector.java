/*
 * Implements Dagger's MembersInjector for PriceDropRequestOptionFragment; injectMembers throws
 * NullPointerException without touching the instance.
 */
package com.welsavik.ui.pricedrop;

import dagger.MembersInjector;

public final class PriceDropRequestOptionFragment_MembersInjector implements MembersInjector<PriceDropRequestOptionFragment> {
  @Override
  public void injectMembers(PriceDropRequestOptionFragment instance) {
    throw new NullPointerException();
  }
}
