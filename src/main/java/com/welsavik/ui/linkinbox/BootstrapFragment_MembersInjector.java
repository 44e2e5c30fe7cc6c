/*
 * Dagger MembersInjector for BootstrapFragment, named for the type whose @Inject fields it serves.
 */
package com.welsavik.ui.linkinbox;

import dagger.MembersInjector;

public final class BootstrapFragment_MembersInjector implements MembersInjector<BootstrapFragment> {
  @Override
  public void injectMembers(BootstrapFragment instance) {
    throw null;
  }
}
