/*
 * Dagger members injector for the fragment; its injectMembers throws a NullPointerException.
 */
package com.welsavik.ui.details;

import dagger.MembersInjector;

public final class EditOrderFragment_MembersInjector implements MembersInjector<EditOrderFragment> {
  @Override
  public void injectMembers(EditOrderFragment instance) {
    throw null;
  }
}
