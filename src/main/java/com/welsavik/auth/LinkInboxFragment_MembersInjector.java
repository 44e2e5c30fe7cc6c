/*
 * Casts the given object to LinkInboxFragment, then throws a NullPointerException via throw null.
 */
package com.welsavik.auth;

import dagger.MembersInjector;

public final class LinkInboxFragment_MembersInjector implements MembersInjector {
  @Override
  public void injectMembers(Object instance) {
    LinkInboxFragment fragment = (LinkInboxFragment) instance;
    throw null;
  }
}
