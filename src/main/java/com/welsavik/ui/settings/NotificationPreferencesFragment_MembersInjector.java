package com.welsavik.ui.settings;

import dagger.MembersInjector;

/**
 * Dagger members injector for NotificationPreferencesFragment, taking the target as an Object and
 * casting it to that fragment type.
 */
public final class NotificationPreferencesFragment_MembersInjector
    implements MembersInjector {
  @Override
  public void injectMembers(Object instance) {
    NotificationPreferencesFragment fragment = (NotificationPreferencesFragment) instance;
    throw null;
  }
}
