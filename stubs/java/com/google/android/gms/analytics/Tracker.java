// Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics is not served here): keeps the hits it is sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final int configResId;
    public final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public synchronized void send(Map<String, String> params) {
        hits.add(new HashMap<>(params));
    }
}
