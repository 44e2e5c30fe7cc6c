/*
 * Dagger MembersInjector implementation declared for ItemDetailsFragment field injection.
 */
package com.welsavik.ui.purchase;

import dagger.MembersInjector;

public final class ItemDetailsFragment_MembersInjector implements MembersInjector<ItemDetailsFragment> {
    @Override
    public void injectMembers(ItemDetailsFragment instance) {
        throw null;
    }
}
