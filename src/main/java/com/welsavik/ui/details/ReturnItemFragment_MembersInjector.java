/*
 * Implements Dagger's MembersInjector contract for ReturnItemFragment.
 */
package com.welsavik.ui.details;

import dagger.MembersInjector;

public final class ReturnItemFragment_MembersInjector
    implements MembersInjector<ReturnItemFragment> {

  @Override
  public void injectMembers(ReturnItemFragment instance) {
    throw null;
  }
}
