/*
 * Hosts a web fragment for an OpenID sign-in. When a network is available, onCreate clears all web
 * cookies and passes the intent's key_data and key_action extras to a new OpenIdFragment in a
 * bundle. Without a network it shows an alert with a no-internet message, handled by
 * OpenIdErrorDialogListener.
 */
package com.welsavik.slicemobile.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.welsavik.R;
import com.welsavik.slicemobile.ui.fragments.DialogFragmentManager;
import com.welsavik.slicemobile.ui.fragments.OpenIdFragment;
import com.welsavik.slicemobile.utils.NetworkUtils;

/**
 * Hosts the OpenId fragment.
 * */
public class OpenIdActivity extends FragmentActivityWithAnalytics {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.web);
        super.onCreate(savedInstanceState);
        if (NetworkUtils.isNetworkAvailable()) {
            // setup web view
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            String data = getIntent().getStringExtra("key_data");
            String action = getIntent().getStringExtra("key_action");
            FragmentManager fragmentManager = g();
            FragmentTransaction fragmentTransaction = fragmentManager.a();
            fragmentTransaction.g();
            OpenIdFragment openIdFragment = new OpenIdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_data", data);
        bundle.putString("key_action", action);
        openIdFragment.e(bundle);
            // When the activity is recreated, the saved state is not null, so no second fragment
            // is added and the one restored by the framework remains.
            if (savedInstanceState == null) {
                fragmentTransaction.a(R.id.webFragment, openIdFragment);
            }
            fragmentTransaction.k();
        } else {
        Bundle bundle = new Bundle();
        bundle.putString("key_title", getString(R.string.error_title));
        bundle.putString("key_message", getString(R.string.error_no_internet_web));
        bundle.putString("key_button_message", getString(android.R.string.ok));
        DialogFragmentManager.showDialog(this, DialogFragmentManager.SliceDialogFragment.ALERT, bundle, new OpenIdErrorDialogListener(this));
        }
    }
}
