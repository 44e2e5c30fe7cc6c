// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics is not served here): hands out trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        // Keeps the id; the library reads configuration from it.
        return new Tracker(configResId);
    }
}
