/*
 * Ties each preference screen to an analytics session and to the app-wide running flag. onStart
 * opens a Flurry session and onStop ends it. onPause clears SliceApplication's running flag when
 * the app is left, and onResume asks SliceApplication to show the login screen if needed.
 */
package com.welsavik.slicemobile.ui.activities;

import android.os.PowerManager;
import android.preference.PreferenceActivity;

import com.flurry.android.FlurryAgent;
import com.welsavik.slicemobile.core.SliceApplication;

public abstract class PreferenceActivityWithAnalytics extends PreferenceActivity {
    @Override
    protected void onPause() {
        // The running flag is cleared only when another app is on top or the screen is off, so a
        // pause caused by moving to another screen of this app leaves it set.
        boolean wasPaused = false;
        super.onPause();
        PowerManager pManager = (PowerManager) getSystemService(POWER_SERVICE);
        boolean isScreenOn = pManager.isScreenOn();
        if (SliceApplication.isOtherAppOnTop()) {
            wasPaused = true;
        } else if (!isScreenOn) {
            wasPaused = true;
        }
        if (wasPaused) {
            SliceApplication.setRunning(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SliceApplication.showLoginIfNeeded(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
