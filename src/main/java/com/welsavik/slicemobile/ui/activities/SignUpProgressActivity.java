/*
 * Shows sign-up progress and finishes on resume once the user is logged in with no sign-up
 * pending; while sign-up is pending, the screen stays.
 */
package com.welsavik.slicemobile.ui.activities;

import android.os.Bundle;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;

public class SignUpProgressActivity extends FragmentActivityWithAnalytics {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.signup_progress);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (SliceApplication.logoutHelper.getUserSettings().isLoggedIn()
                && !SliceApplication.logoutHelper.getUserSettings().isSignUpPending())
            finish();
    }
}
