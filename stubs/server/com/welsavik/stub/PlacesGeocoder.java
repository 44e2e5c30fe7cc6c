// Stands in for the device's geocoding service behind android.location.Geocoder.getFromLocationName(String, int), which
// Robolectric serves only in its listener form: a Robolectric shadow (robolectric.properties shadows=) that looks the name up in a small table of places.
package com.welsavik.stub;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A name is found when it is, letter case and spaces aside, "City, ST" of a place in the table; any other name finds nothing. */
@Implements(Geocoder.class)
public class PlacesGeocoder {
    private static final Object[][] PLACES = {
            {"New York", "NY", 40.7128, -74.0060}, {"Los Angeles", "CA", 34.0522, -118.2437},
            {"Chicago", "IL", 41.8781, -87.6298}, {"Houston", "TX", 29.7604, -95.3698},
            {"Memphis", "TN", 35.1495, -90.0490}, {"Louisville", "KY", 38.2527, -85.7585},
            {"Denver", "CO", 39.7392, -104.9903}, {"Seattle", "WA", 47.6062, -122.3321},
            {"Atlanta", "GA", 33.7490, -84.3880}, {"Boston", "MA", 42.3601, -71.0589}};

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        if (locationName == null) throw new IllegalArgumentException("locationName == null");
        List<Address> found = new ArrayList<>();
        String name = locationName.trim().replaceAll("\\s*,\\s*", ", ");
        for (Object[] place : PLACES) {
            if (found.size() < maxResults && name.equalsIgnoreCase(place[0] + ", " + place[1])) {
                Address address = new Address(Locale.US);
                address.setFeatureName((String) place[0]);
                address.setLocality((String) place[0]);
                address.setAdminArea((String) place[1]);
                address.setCountryCode("US");
                address.setAddressLine(0, place[0] + ", " + place[1]);
                address.setLatitude((Double) place[2]);
                address.setLongitude((Double) place[3]);
                found.add(address);
            }
        }
        return found;
    }
}
