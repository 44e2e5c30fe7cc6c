// Stand-in for the Mapbox Android geocoder (com.mapbox.mapboxsdk:mapbox-android-geocoder), which calls Mapbox's servers:
// looks names up through the platform android.location.Geocoder instead.
package com.mapbox.geocoder.android;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AndroidGeocoder {
    private final Geocoder geocoder;
    private String accessToken;

    public AndroidGeocoder(Context context, Locale locale) {
        geocoder = new Geocoder(context, locale);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        return geocoder.getFromLocationName(locationName, maxResults);
    }
}
