// Stand-in for a Mapbox camera update (com.mapbox.mapboxsdk:mapbox-android-sdk): keeps the target it was made from.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public final class CameraUpdate {
    public final CameraPosition position;
    public final LatLngBounds bounds;

    CameraUpdate(CameraPosition position, LatLngBounds bounds) {
        this.position = position;
        this.bounds = bounds;
    }
}
