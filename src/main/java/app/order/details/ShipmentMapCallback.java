/*
 * Marker click listener that ignores the helper passed in and returns true for every marker, which
 * tells the map the click is handled.
 */
package app.order.details;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.welsavik.ui.details.ShipmentDetailsMapHelper;

public class ShipmentMapCallback implements MapboxMap.OnMarkerClickListener {
    public ShipmentMapCallback(final ShipmentDetailsMapHelper helper) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }
}
