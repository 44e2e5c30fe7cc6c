/*
 * Dagger member injector for TrackingFragment; injectMembers throws instead of setting fields.
 */
package com.welsavik.ui.pricedrop;

import dagger.MembersInjector;

public final class TrackingFragment_MembersInjector implements MembersInjector<TrackingFragment> {

    @Override
    public void injectMembers(TrackingFragment instance) {
        throw null;
    }
}
