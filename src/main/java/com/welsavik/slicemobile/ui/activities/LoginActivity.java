/*
 * Shows the login layout and closes itself on each resume once the user is logged in with no login
 * pending, so coming back here after a finished login leaves the screen.
 */
package com.welsavik.slicemobile.ui.activities;

import android.os.Bundle;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;

/**
 * Login screen.
 * 
 * 
 */
public class LoginActivity extends FragmentActivityWithAnalytics   {

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.login);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SliceApplication.logoutHelper.getUser().isLoggedIn() && !SliceApplication.logoutHelper.getUser().isLoginPending()) {
            finish();
        }
    }
}
