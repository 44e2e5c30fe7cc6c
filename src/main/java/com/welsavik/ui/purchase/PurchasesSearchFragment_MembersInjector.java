/*
 * Dagger members-injector type for the purchase search fragment, whose onCreate assigns its own
 * fields.
 */
package com.welsavik.ui.purchase;

import dagger.MembersInjector;

public final class PurchasesSearchFragment_MembersInjector implements MembersInjector<PurchasesSearchFragment> {

  @Override
  public void injectMembers(PurchasesSearchFragment instance) {
    throw null;
  }

}
