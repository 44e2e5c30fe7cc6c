/*
 * Dagger MembersInjector declared for ChangeImageFragment, whose onCreate fills its own fields
 * from the component.
 */
package com.welsavik.ui.details;

import dagger.MembersInjector;

public final class ChangeImageFragment_MembersInjector implements MembersInjector<ChangeImageFragment> {
  @Override
  public void injectMembers(ChangeImageFragment instance) {
    throw null;
  }
}
