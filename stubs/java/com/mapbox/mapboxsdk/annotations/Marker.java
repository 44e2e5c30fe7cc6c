// Stand-in for a Mapbox marker (com.mapbox.mapboxsdk:mapbox-android-sdk).
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public Icon getIcon() {
        return options.getIcon();
    }
}
