// Stand-in for the Mapbox coordinate bounds (com.mapbox.mapboxsdk:mapbox-android-sdk).
package com.mapbox.mapboxsdk.geometry;

public class LatLngBounds {
    public final double latitudeNorth;
    public final double longitudeEast;
    public final double latitudeSouth;
    public final double longitudeWest;

    LatLngBounds(double north, double east, double south, double west) {
        latitudeNorth = north;
        longitudeEast = east;
        latitudeSouth = south;
        longitudeWest = west;
    }

    public static final class Builder {
        private double north = -90, east = -180, south = 90, west = 180;
        private int count;

        public Builder include(LatLng latLng) {
            north = Math.max(north, latLng.getLatitude());
            south = Math.min(south, latLng.getLatitude());
            east = Math.max(east, latLng.getLongitude());
            west = Math.min(west, latLng.getLongitude());
            count++;
            return this;
        }

        public Builder includes(java.util.List<LatLng> latLngs) {
            for (LatLng latLng : latLngs) {
                include(latLng);
            }
            return this;
        }

        public LatLngBounds build() {
            if (count < 2) {
                throw new IllegalStateException("Cannot create a LatLngBounds from fewer than 2 points");
            }
            return new LatLngBounds(north, east, south, west);
        }
    }
}
