/*
 * Wraps Firebase Analytics and a Google Analytics tracker in static instances that are created
 * lazily from appContext on first use. User IDs and events go through only once the initialized
 * flag is set. Before that, an ID is parked in pendingUserId and events are dropped.
 */
package com.welsavik.external;

import timber.log.Timber;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;


import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.welsavik.R;

import java.util.Map;

public class FirebaseHelper
{
    public static Context appContext;
    public static FirebaseAnalytics firebaseAnalytics;
    public static GoogleAnalytics googleAnalytics;
    public static FirebaseHelper instance;
    public boolean initialized = false;
    public String pendingUserId = null;
    public static Tracker tracker;

    /**
     * Each instance is checked separately, so a missing Firebase instance or a missing tracker is
     * created without recreating the other; appContext must already be set.
     */
    public void initAnalytics() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
        }
        if (googleAnalytics == null) {
            GoogleAnalytics instance = GoogleAnalytics.getInstance(appContext);
            googleAnalytics = instance;
            tracker = instance.newTracker(R.xml.global_tracker);
        }
    }

    public void setUserId(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        if (this.initialized) {
            initAnalytics();
            // IDs shorter than 36 characters are not sent, and longer ones are cut to their first
            // 36, so a 40-character ID sends only its first 36 characters.
            if (!TextUtils.isEmpty(str) && str.length() >= 36) {
                firebaseAnalytics.setUserId(str.substring(0, 36));
                Timber.tag("FirebaseHelper").d(new StringBuilder("setUserId :").append(str.substring(0, 36)).toString());
            }
        } else {
            this.pendingUserId = str;
        }
    }

    public void trackEvent(String str, Map<String, String> map) {
        Bundle bundle = new Bundle();
        // Every map entry becomes a string extra in the bundle, while the same map goes unchanged
        // to the tracker.
        for (String value : map.keySet()) {
            bundle.putString(value, map.get(value));
        }
        if (this.initialized) {
            initAnalytics();
            Timber.tag("FirebaseHelper").d("track " + str + ", " + bundle);
            firebaseAnalytics.logEvent(str, bundle);
            tracker.send(map);
        }
    }
}
