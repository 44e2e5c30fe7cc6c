/*
 * Casts its argument to PastShipmentsFragment, which fails with ClassCastException for other
 * types, then throws without setting any field.
 */
package com.welsavik.ui.shipment;

import dagger.MembersInjector;

public final class PastShipmentsFragment_MembersInjector
		implements MembersInjector<Object> {

	@Override
	public void injectMembers(Object thisInstance) {
		PastShipmentsFragment fragment = (PastShipmentsFragment) thisInstance;
		// Never used; fails with a NullPointerException
		throw null;
	}
}
