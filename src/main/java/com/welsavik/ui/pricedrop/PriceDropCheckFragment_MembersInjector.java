/*
 * Dagger member injector for PriceDropCheckFragment, which sets its own fields in onCreate
 * instead.
 */
package com.welsavik.ui.pricedrop;

import dagger.MembersInjector;

public final class PriceDropCheckFragment_MembersInjector implements MembersInjector {
  @Override public void injectMembers(Object instance) {
    PriceDropCheckFragment fragment = (PriceDropCheckFragment) instance;
    throw null;
  }
}
