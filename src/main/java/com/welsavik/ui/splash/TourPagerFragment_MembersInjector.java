/*
 * Dagger members injector for TourPagerFragment; injectMembers casts its argument to that type.
 */
package com.welsavik.ui.splash;

import dagger.MembersInjector;

public final class TourPagerFragment_MembersInjector implements MembersInjector {
  @Override
  public void injectMembers(Object instance) {
    TourPagerFragment fragment = (TourPagerFragment) instance;
    throw null;
  }
}
