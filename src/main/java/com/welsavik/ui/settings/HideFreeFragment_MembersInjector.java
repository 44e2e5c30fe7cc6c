/*
 * Dagger members injector for HideFreeFragment, taking the target as an Object and casting it to
 * that type.
 */
package com.welsavik.ui.settings;

import dagger.MembersInjector;

public final class HideFreeFragment_MembersInjector implements MembersInjector {
  @Override
  public void injectMembers(Object instance) {
    HideFreeFragment fragment = (HideFreeFragment) instance;
    throw null;
  }
}
