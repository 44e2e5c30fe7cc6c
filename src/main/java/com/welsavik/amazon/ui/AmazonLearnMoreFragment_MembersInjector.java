/*
 * Dagger members injector for the learn-more fragment; injectMembers assigns nothing and throws a
 * NullPointerException on every call.
 */
package com.welsavik.amazon.ui;

import dagger.MembersInjector;

public final class AmazonLearnMoreFragment_MembersInjector implements MembersInjector<AmazonLearnMoreFragment> {
  @Override
  public void injectMembers(AmazonLearnMoreFragment instance) {
    throw null;
  }
}
