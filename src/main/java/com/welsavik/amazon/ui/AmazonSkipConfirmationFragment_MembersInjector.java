/*
 * Dagger members injector for the skip-confirmation fragment; injectMembers assigns nothing and
 * throws a NullPointerException on every call.
 */
package com.welsavik.amazon.ui;

import dagger.MembersInjector;

public final class AmazonSkipConfirmationFragment_MembersInjector implements MembersInjector<AmazonSkipConfirmationFragment> {
  @Override
  public void injectMembers(AmazonSkipConfirmationFragment instance) {
    throw null;
  }
}
