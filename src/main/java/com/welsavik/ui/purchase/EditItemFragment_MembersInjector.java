/*
 * Member injector for EditItemFragment whose injectMembers throws a NullPointerException instead
 * of injecting anything.
 */
package com.welsavik.ui.purchase;

import dagger.MembersInjector;

public final class EditItemFragment_MembersInjector implements MembersInjector<EditItemFragment> {

  @Override
  public void injectMembers(EditItemFragment editItemFragment) {
    throw null;
  }
}
