/*
 * Hosts a ProblematicSourceFragment for one problematic item. The item id arrives in the launching
 * intent under key_problematic_id and is handed to the fragment in a new Bundle under the same
 * key. The fragment is built only on a fresh start.
 */
package com.welsavik.slicemobile.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.ui.fragments.ProblematicSourceFragment;

public class ProblematicSourceActivity extends FragmentActivityWithAnalytics {
    private Fragment fragment;

    /**
     * Back closes this screen directly with finish().
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipts);
        // The launching intent must carry extras; otherwise getExtras() returns null and reading
        // the id fails.
        Bundle extras = getIntent().getExtras();
        String proid = extras.getString("key_problematic_id");
        SliceApplication.logger.debug("ProblematicSourceActivity proid" + proid);
        // The framework restores previously added fragments itself after recreation, so a new
        // fragment is built here only when there is no saved state.
        if (savedInstanceState == null) {
            FragmentTransaction ft = g().a();
            ft.g();
            Fragment newFragment = new ProblematicSourceFragment();
            Bundle intentBundle = new Bundle();
            intentBundle.putString("key_problematic_id", proid);
            SliceApplication.logger.debug("ProblematicSourceFragment newInstance proid" + proid);
            newFragment.e(intentBundle);
            ft.h();
            ft.a((int) R.id.receiptFragment, newFragment);
            ft.k();
        }
    }
}
