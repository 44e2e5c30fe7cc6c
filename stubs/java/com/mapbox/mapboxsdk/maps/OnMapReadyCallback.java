// Stand-in for the Mapbox map-ready callback (com.mapbox.mapboxsdk:mapbox-android-sdk).
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
