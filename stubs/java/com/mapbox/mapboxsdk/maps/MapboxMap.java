// Stand-in for the Mapbox map (com.mapbox.mapboxsdk:mapbox-android-sdk): renders nothing, keeps its markers and camera.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;

import java.util.ArrayList;
import java.util.List;

public class MapboxMap {
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera;
    private OnMarkerClickListener onMarkerClickListener;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    public void clear() {
        markers.clear();
    }

    public void deselectMarkers() {
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }
}
