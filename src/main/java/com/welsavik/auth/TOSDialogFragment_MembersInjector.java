package com.welsavik.auth;

import dagger.MembersInjector;

/**
 * The fragment sets tosPresenter itself in onCreateDialog, not through this injector.
 */
public final class TOSDialogFragment_MembersInjector implements MembersInjector {
  @Override
  public void injectMembers(Object instance) {
    TOSDialogFragment fragment = (TOSDialogFragment) instance;
    // No injection is performed here; every call fails.
    throw null;
  }
}
