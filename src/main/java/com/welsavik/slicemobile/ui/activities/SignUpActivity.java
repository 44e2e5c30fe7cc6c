/*
 * Sign-up screen whose layout holds the form, with a menu that opens the terms of service or the
 * privacy policy. Each time it resumes, it closes itself once the user is logged in and no sign-up
 * is pending, so returning here after sign-up is finished leaves the screen.
 */
package com.welsavik.slicemobile.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;

public class SignUpActivity extends FragmentActivityWithAnalytics {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.signup);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.sign_up_menu, menu);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returns true for the two known items; any other id returns false, leaving it unhandled.
        switch (item.getItemId()) {

        case R.id.itemTos:
            startActivity(new Intent(SliceApplication.instance, TosActivity.class));

            return true;

        case R.id.itemPrivacyPolicy:
            startActivity(IntentFactory.createPrivacyPolicyIntent());

            return true;

        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both conditions are needed: a logged-in user whose sign-up is still pending stays on
        // this screen.
        if (SliceApplication.logoutHelper.getUserSettings().isLoggedIn()
                && !SliceApplication.logoutHelper.getUserSettings().isSignUpPending())
            finish();
    }
}
