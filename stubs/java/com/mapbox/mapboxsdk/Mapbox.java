// Stand-in for the Mapbox Maps SDK entry point (com.mapbox.mapboxsdk:mapbox-android-sdk), which needs its native renderer.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static Mapbox instance;

    public final Context context;
    public final String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) {
            instance = new Mapbox(context.getApplicationContext(), accessToken);
        }
        return instance;
    }
}
