// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics is not served): keeps the user id and logged events in memory.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public final List<String> eventNames = new ArrayList<>();
    public final List<Bundle> eventParams = new ArrayList<>();
    public String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        eventNames.add(name);
        eventParams.add(params);
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }
}
