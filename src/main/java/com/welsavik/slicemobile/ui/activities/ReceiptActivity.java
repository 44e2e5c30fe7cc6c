/*
 * Hosts a ReceiptFragment for one item. The item id and shipment flag from the launching intent
 * are passed into the fragment's arguments under the same keys. The application instance is then
 * marked ready.
 */
package com.welsavik.slicemobile.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.ui.fragments.ReceiptFragment;

public class ReceiptActivity extends FragmentActivityWithAnalytics {
    private Fragment fragment;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipts);
        String id = getIntent().getExtras().getString("key_item_id");
        // getBoolean returns false when key_shipment is absent.
        boolean isShipment = getIntent().getExtras().getBoolean("key_shipment");
        // Restored fragments come back with the activity, so a new fragment is built only without
        // saved state.
        if (savedInstanceState == null) {
            FragmentTransaction ft = g().a();
            ft.g();
            Fragment newFragment = new ReceiptFragment();
            Bundle intentBundle = new Bundle();
            intentBundle.putString("key_item_id", id);
            intentBundle.putBoolean("key_shipment", isShipment);
            newFragment.e(intentBundle);
            ft.h();
            ft.a((int) R.id.receiptFragment, newFragment);
            ft.k();
        }
        // setReady(true) runs on every creation, including recreation with saved state.
        SliceApplication.instance.setReady(true);
    }
}
