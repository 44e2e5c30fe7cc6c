/*
 * Dagger members injector for SettingsFragment; injectMembers throws a NullPointerException on
 * each call, as throw null does.
 */
package com.welsavik.ui.settings;

import dagger.MembersInjector;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {

  public SettingsFragment_MembersInjector() {
  }


  @Override
  public void injectMembers(SettingsFragment instance) {
    throw null;
  }

}
