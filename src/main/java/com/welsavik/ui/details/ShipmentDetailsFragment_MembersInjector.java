/*
 * Dagger members injector for ShipmentDetailsFragment; injectMembers casts the instance it is
 * given to that fragment type.
 */
package com.welsavik.ui.details;

import dagger.MembersInjector;

public final class ShipmentDetailsFragment_MembersInjector implements MembersInjector {
    @Override
    public void injectMembers(Object instance) {
        ShipmentDetailsFragment fragment = (ShipmentDetailsFragment) instance;
        throw null;
    }
}
