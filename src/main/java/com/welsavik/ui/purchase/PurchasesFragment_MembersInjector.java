/*
 * Dagger members-injector type for the purchases list fragment, whose onCreate assigns its own
 * fields.
 */
package com.welsavik.ui.purchase;

import dagger.MembersInjector;

public final class PurchasesFragment_MembersInjector implements MembersInjector<PurchasesFragment> {

  @Override
  public void injectMembers(PurchasesFragment instance) {
    throw null;
  }

}
