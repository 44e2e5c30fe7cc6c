/*
 * Members injector for OrderDetailsFragment whose injectMembers casts its argument and then throws
 * NullPointerException.
 */
package com.welsavik.ui.details;

import dagger.MembersInjector;

public final class OrderDetailsFragment_MembersInjector implements MembersInjector {
    @Override
    public void injectMembers(Object instance) {
        OrderDetailsFragment fragment = (OrderDetailsFragment) instance;
        throw null;
    }
}
