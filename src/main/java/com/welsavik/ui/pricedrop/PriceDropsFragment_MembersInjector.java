/*
 * The Dagger members-injection hook for PriceDropsFragment; injectMembers throws
 * NullPointerException, while onCreate wires fields by hand.
 */
package com.welsavik.ui.pricedrop;

import dagger.MembersInjector;

public final class PriceDropsFragment_MembersInjector implements MembersInjector<PriceDropsFragment> {
    @Override
    public void injectMembers(PriceDropsFragment priceDropsFragment) {
        throw null;
    }
}
