/*
 * Dagger members injector for PriceDropsSettingsFragment; injectMembers throws a
 * NullPointerException on each call, as throw null does.
 */
package com.welsavik.ui.settings;

import dagger.MembersInjector;

public final class PriceDropsSettingsFragment_MembersInjector implements MembersInjector<PriceDropsSettingsFragment> {

  public PriceDropsSettingsFragment_MembersInjector() {
  }


  @Override
  public void injectMembers(PriceDropsSettingsFragment instance) {
    throw null;
  }

}
