/*
 * Implements Dagger's MembersInjector for AddOrderFragment; the fragment assigns its own
 * dependencies in onCreate.
 */
package com.welsavik.ui.details;

import dagger.MembersInjector;

public final class AddOrderFragment_MembersInjector
    implements MembersInjector<AddOrderFragment> {

  @Override
  public void injectMembers(AddOrderFragment instance) {
    throw null;
  }
}
