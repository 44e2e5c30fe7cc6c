/*
 * Shows a progress layout while the user logs in.
 */
package com.welsavik.slicemobile.ui.activities;

import android.os.Bundle;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;

/**
 * Displays a progress when user tries to login.
 *
 */
public class LoginProgressActivity extends FragmentActivityWithAnalytics {

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_progress);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume: the screen stays while a login is pending or the user is logged
        // out, and finishes once the user is logged in with nothing pending.
        if (SliceApplication.logoutHelper.getUser().isLoggedIn() && !SliceApplication.logoutHelper.getUser().isLoginPending()) {
            finish();
        }
    }
}
