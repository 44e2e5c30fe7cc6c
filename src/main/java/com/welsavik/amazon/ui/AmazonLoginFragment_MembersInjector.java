/*
 * Dagger members injector for the login fragment; injectMembers assigns nothing and throws a
 * NullPointerException on every call.
 */
package com.welsavik.amazon.ui;

import dagger.MembersInjector;

public final class AmazonLoginFragment_MembersInjector implements MembersInjector<AmazonLoginFragment> {
  @Override
  public void injectMembers(AmazonLoginFragment instance) {
    throw null;
  }
}
