// Stand-in for the Mapbox marker options (com.mapbox.mapboxsdk:mapbox-android-sdk).
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerOptions {
    private LatLng position;
    private Icon icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public Icon getIcon() {
        return icon;
    }
}
