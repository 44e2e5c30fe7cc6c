/*
 * Dagger MembersInjector for OrdersFragment, whose own inject() assigns its fields instead.
 */
package com.welsavik.ui.order;

import dagger.MembersInjector;

public final class OrdersFragment_MembersInjector implements MembersInjector<OrdersFragment> {

    @Override
    public void injectMembers(OrdersFragment instance) {
        throw null;
    }

}
