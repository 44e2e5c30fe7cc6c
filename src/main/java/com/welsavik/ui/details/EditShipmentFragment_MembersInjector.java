/*
 * Members injector for EditShipmentFragment whose injectMembers casts its argument and then throws
 * NullPointerException.
 */
package com.welsavik.ui.details;

import dagger.MembersInjector;

public final class EditShipmentFragment_MembersInjector implements MembersInjector {
    @Override
    public void injectMembers(Object instance) {
        EditShipmentFragment fragment = (EditShipmentFragment) instance;
        throw null;
    }
}
