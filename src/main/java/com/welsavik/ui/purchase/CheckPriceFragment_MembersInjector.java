/*
 * Member injector for CheckPriceFragment whose injectMembers throws a NullPointerException instead
 * of injecting anything.
 */
package com.welsavik.ui.purchase;

import dagger.MembersInjector;

public final class CheckPriceFragment_MembersInjector implements MembersInjector<CheckPriceFragment> {

  @Override
  public void injectMembers(CheckPriceFragment checkPriceFragment) {
    throw null;
  }
}
