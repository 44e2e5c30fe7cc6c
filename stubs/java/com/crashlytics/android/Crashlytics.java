// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics/Fabric SDK is not served): keeps keys and user id in memory.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Crashlytics extends Kit {
    public static final Map<String, String> keys = new ConcurrentHashMap<>();
    public static volatile String userIdentifier;

    public static void setString(String key, String value) {
        if (key != null) {
            if (value == null) {
                keys.remove(key);
            } else {
                keys.put(key, value);
            }
        }
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}
