/*
 * Dagger members injector for DealsFragment; injectMembers expects a DealsFragment and casts its
 * untyped argument to one.
 */
package com.welsavik.ui.deal;

import dagger.MembersInjector;

public final class DealsFragment_MembersInjector implements MembersInjector {

    public DealsFragment_MembersInjector() {
    }

    @Override
    public void injectMembers(Object instance) {
        DealsFragment dealsFragment = (DealsFragment) instance;
        throw null;
    }
}
