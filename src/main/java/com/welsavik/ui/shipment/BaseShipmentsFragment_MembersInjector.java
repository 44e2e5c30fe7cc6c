/*
 * Casts its argument to BaseShipmentsFragment, which fails with ClassCastException for other
 * types, then throws without setting any field.
 */
package com.welsavik.ui.shipment;

import dagger.MembersInjector;

public final class BaseShipmentsFragment_MembersInjector
		implements MembersInjector<Object> {

	@Override
	public void injectMembers(Object thisInstance) {
		BaseShipmentsFragment fragment = (BaseShipmentsFragment) thisInstance;
		// Never used; fails with a NullPointerException
		throw null;
	}
}
