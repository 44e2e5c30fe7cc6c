// Stand-in for the Mapbox map UI settings (com.mapbox.mapboxsdk:mapbox-android-sdk): keeps the values it is given.
package com.mapbox.mapboxsdk.maps;

public class UiSettings {
    public boolean compassEnabled = true;
    public boolean rotateGesturesEnabled = true;
    public boolean doubleTapGesturesEnabled = true;
    public boolean zoomGesturesEnabled = true;
    public boolean logoEnabled = true;
    public int logoGravity;

    public boolean scrollGesturesEnabled = true;
    public boolean tiltGesturesEnabled = true;
    public boolean quickZoomGesturesEnabled = true;
    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }
    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }
    public void setQuickZoomGesturesEnabled(boolean enabled) {
        quickZoomGesturesEnabled = enabled;
    }
    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setDoubleTapGesturesEnabled(boolean enabled) {
        doubleTapGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setLogoEnabled(boolean enabled) {
        logoEnabled = enabled;
    }

    public void setLogoGravity(int gravity) {
        logoGravity = gravity;
    }
}
