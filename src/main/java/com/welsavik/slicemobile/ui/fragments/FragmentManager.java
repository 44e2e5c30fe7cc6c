/*
 * Static helpers that add detail fragments to an activity's support FragmentManager, each passing
 * its inputs to the new fragment in a Bundle. Order and item details are tagged by id, so a second
 * request for the same id reuses the existing fragment instead of adding another.
 */
package com.welsavik.slicemobile.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.dao.CachedImage;

public class FragmentManager {
	public static void showChangeImage(final FragmentActivity activity, CachedImage data) {
		android.support.v4.app.FragmentManager fm = activity.g();
		FragmentTransaction ft = fm.a();
		ft.g();
		// A new ChangeImageFragment is made on every call, with data under key_data, the key the
		// fragment reads in a_.
		Fragment newFragment = new ChangeImageFragment();
		Bundle args=new Bundle();
		args.putSerializable("key_data", data);
		newFragment.e(args);
		ft.h();
		ft.a(R.id.changeImageFragment, newFragment);
		ft.k();
	}

	public static void showOrderDetails(final FragmentActivity activity, String orderId) {
		android.support.v4.app.FragmentManager fm = activity.g();
		// The tag is "order_" plus the id, so order 42 gives "order_42"; a found fragment gets
		// fm.d() and refresh, otherwise a new one is added under that tag.
		Fragment newFragment = fm.a("order_" + orderId);
		OrderDetailsFragment fragment = null;
		if (newFragment != null) {
			fm.d();
			fragment = (OrderDetailsFragment)newFragment;
			fragment.refresh();
		} else {
            SliceApplication.logger.debug("ORDERDETAIL NEW INSTANCE");
            fragment = new OrderDetailsFragment();
            Bundle args = new Bundle();
            args.putString("key_data", orderId);
            fragment.e(args);
			FragmentTransaction ft = fm.a();
			ft.g();
			ft.h();
			ft.a(R.id.ordersHistoryFragment, fragment, "order_" + orderId);
			ft.k();
		}

		SliceApplication.logger.debug("ORDER SELECTED!!!");
	}

	public static void showItemDetail(final FragmentActivity activity, String orderId, String itemId) {

		android.support.v4.app.FragmentManager fm = activity.g();
		// Only itemId goes into the tag, so orderId reaches a new fragment through args but plays
		// no part in finding an existing one.
		Fragment newFragment = fm.a("item_" + itemId);

		ItemDetailFragment fragment = null;

		if (newFragment != null) {
			SliceApplication.logger.info("YA EXISTE ESE FRAGMENT");
			fm.d();

			fragment = (ItemDetailFragment) newFragment;
			fragment.showItem();

		} else {

			fragment = new ItemDetailFragment();

			Bundle args = new Bundle();
			args.putString("key_order_id", orderId);
			args.putString("key_item_id", itemId);
			fragment.e(args);
			FragmentTransaction ft = fm.a();
			ft.g();
			ft.h();
			ft.a(R.id.ordersHistoryFragment, fragment, "item_" + itemId);
			ft.k();
		}
	}

	public static void showReceipt(final FragmentActivity activity, String title, boolean shipment) {
		android.support.v4.app.FragmentManager fm = activity.g();
		FragmentTransaction ft = fm.a();
		ft.g();
		Fragment newFragment = new ReceiptFragment();
		Bundle args=new Bundle();
		// The title is stored under key_item_id, with the shipment flag under key_shipment.
		args.putString("key_item_id",title);
		args.putBoolean("key_shipment",shipment);
		newFragment.e(args);
		ft.h();
		ft.a(R.id.receiptFragment, newFragment);
		ft.k();
	}

	public static void showProblematicSource(final FragmentActivity activity, String problematicId) {
		android.support.v4.app.FragmentManager fm = activity.g();
		FragmentTransaction ft = fm.a();
		ft.g();
		Fragment newFragment = new ProblematicSourceFragment();
		Bundle args=new Bundle();
		args.putString("key_problematic_id",problematicId);
        SliceApplication.logger.debug("ProblematicSourceFragment newInstance proid" + problematicId);
		newFragment.e(args);
		ft.h();
		// Uses the same R.id.receiptFragment container as showReceipt.
		ft.a(R.id.receiptFragment, newFragment);
		ft.k();
	}
}
