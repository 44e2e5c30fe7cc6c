/*
 * Casts its argument to ActiveShipmentsFragment, which fails with ClassCastException for other
 * types, then throws without setting any field.
 */
package com.welsavik.ui.shipment;

import dagger.MembersInjector;

public final class ActiveShipmentsFragment_MembersInjector
		implements MembersInjector<Object> {

	@Override
	public void injectMembers(Object thisInstance) {
		ActiveShipmentsFragment fragment = (ActiveShipmentsFragment) thisInstance;
		// Never used; fails with a NullPointerException
		throw null;
	}
}
