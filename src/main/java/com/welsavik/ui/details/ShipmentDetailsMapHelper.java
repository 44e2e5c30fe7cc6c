/*
 * Places up to two markers on a Mapbox map for one shipment: a current-location marker taken from
 * the tracking history, and a destination marker. It also keeps a status line beside the map.
 * showMap picks what to show from the shipment status, history and destination, keeps each choice
 * in a MarkerState, and passes it to geocodeMarker, which resolves the address on a background
 * GeocodeTask from a database cache or the geocoder. Each finished lookup calls updateMap, which
 * adds the marker, fits the camera around every located marker and writes the status text. When
 * nothing can be placed, showEmptyMap locks gestures and shows a fixed wide view. Only the address
 * lookup runs off the main thread, and AsyncTask applies its result on the main thread.
 */
package com.welsavik.ui.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.LongSparseArray;

import app.dao.ShipperDao;
import app.order.details.ShipmentMapCallback;

import com.mapbox.geocoder.android.AndroidGeocoder;
import app.slice.order.AppConfig;

import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.welsavik.R;
import com.welsavik.SliceAppConfig;
import com.welsavik.SliceApplication;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.model.Shipper;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class ShipmentDetailsMapHelper {

    /**
     * Null until showMap first needs a current-location marker; clear sets it back to null.
     */
    public MarkerState currentMarker;
    /**
     * Null until the shipment has a destination address; clear sets it back to null.
     */
    public MarkerState destinationMarker;
    public MapboxMap mapView;
    public Context context;

    public Shipment shipment;
    public List<Shipment.History> history;
    public SliceDB database;

    /**
     * Inner (non-static) class, so each instance holds its helper. A null markerOptions means the
     * marker is not on the map; event is the location last asked for, and GeocodeTask compares it
     * by identity to drop stale results.
     */
    public class MarkerState {
        public Event event;
        public MarkerOptions markerOptions;
        /**
         * Drawable resource used for the marker icon when updateMap draws it.
         */
        public int iconRes;
    }

    public static class Event {
        public String displayText;
        /**
         * A value of 0 in latitude or longitude means the event has not been located yet:
         * geocodeMarker checks longitude and addPosition checks latitude.
         */
        public transient double latitude;
        public transient double longitude;
        public String address;
        public transient String label;

        @Override
        public Object clone() throws CloneNotSupportedException {
            Event event = new Event();
            event.displayText = displayText;
            event.latitude = latitude;
            event.longitude = longitude;
            event.address = address;
            event.label = label;

            return event;
        }
    }

    /**
     * Carries the lookup outcome from the background thread to onPostExecute; either field may be
     * null.
     */
    public static class AddressResult {
        public Address address;
        public Exception exception;

        public AddressResult(Address address, Exception exception) {
            this.address = address;
            this.exception = exception;
        }
    }

    public View mapContainer;
    public TextView statusText;

    /**
     * The map starts locked and centred by showEmptyMap; markers appear only after showMap and the
     * geocode lookups that follow it.
     */
    public ShipmentDetailsMapHelper(Context context, SliceDB database, AmplitudeHelper amplitudeHelper, MapboxMap mapView,
                                    View mapContainer, TextView statusText,
                                    Shipment shipment, List<Shipment.History> history) {
        this.context = context;
        this.database = database;
        this.mapView = mapView;
        this.mapContainer = mapContainer;
        this.statusText = statusText;
        this.shipment = shipment;
        this.history = history;

        Timber.tag("SDMHelper").v("set up map " + this.mapView);
        if (this.mapView != null) {
            // With rotation and the compass off, the map stays north-up.
            this.mapView.getUiSettings().setCompassEnabled(false);
            {
                MapboxMap map = this.mapView;
                UiSettings mSettings = map.getUiSettings();
                mSettings.setRotateGesturesEnabled(false);
                mSettings.setDoubleTapGesturesEnabled(false);
                // Marker taps are handed to ShipmentMapCallback, which is given this helper.
                map.setOnMarkerClickListener(new ShipmentMapCallback(this));
            }
            showEmptyMap();
        }
    }

    /**
     * Adds the marker's point only if it is on the map and has a non-zero latitude, and skips a
     * point already in the list (LatLng equality). For example, two markers geocoded to the same
     * point give one entry, so updateMap takes its single-point path.
     */
    public final void addPosition(List<LatLng> positions, MarkerState markerState) {
        if (markerState.markerOptions != null) {
            Event event = markerState.event;
            Timber.tag("SDMHelper").v("marker event " + event);

            //check gps did not fail, if it failed, then do nothing for the marker
            if (event.latitude == 0) {
                return;
            }

            LatLng pos = new LatLng(event.latitude, event.longitude);
            if (!positions.contains(pos)) {
                positions.add(pos);
            }
        }
    }

    /**
     * Takes both markers off the map and drops their states. The next showMap therefore builds new
     * MarkerStates and geocodes both addresses again.
     */
    public void clear() {
        if (mapView != null) {
            mapView.deselectMarkers();
        }

        if (destinationMarker != null) {
            if (destinationMarker.markerOptions != null) {
                removeMarker(destinationMarker.markerOptions);
                destinationMarker.markerOptions = null;
            }
        }

        destinationMarker = null;

        if (currentMarker != null) {
            if (currentMarker.markerOptions != null) {
                removeMarker(currentMarker.markerOptions);
                currentMarker.markerOptions = null;
            }
        }

        currentMarker = null;

        statusText.setText("");
        statusText.setVisibility(View.GONE);
    }

    /**
     * Call again whenever shipment or history changes. Unchanged addresses keep their markers, and
     * changed ones are removed and looked up again.
     */
    public void showMap(final SliceAppConfig appConfig) {
        Timber.tag("SDMHelper").v("show map");
        if (shipment == null) {
            Timber.tag("SDMHelper").v("shipment is null, show empty map");
            showEmptyMap();
            return;
        } else {
            Timber.tag("SDMHelper").v("show map for shipment: " + shipment.getHref());
        }

        // Set when the map should stay in its locked, empty state. A later destination address
        // turns it off again.
        boolean shouldShowEmptyMap = false;

        // Shipments in error get no markers. When the shipper is found by name in the database,
        // the status line shows the error string with the shipper's name and the name idToName
        // maps to its key.
        if (shipment.getStatus().getCode() == Shipment.ShipmentStatus.ERROR.getValue()) {
            shouldShowEmptyMap = true;

            Shipper shipper = null;
            {
                String shipperName = shipment.getShipper().getName();
                if (shipperName != null) {
                    shipper = database.shipperDao.findShipperByName(shipperName);
                }
            }
            if (shipper != null) {
                statusText.setVisibility(View.VISIBLE);
                ShipperDao shipperDao = database.shipperDao;
                String name = shipperDao.idToName.get(shipper.getKey());

                statusText.setText(String.format(SliceApplication.instance.getString(R.string.tracking_error_exception),
                        shipper.getName(), name));
            }
        } else {
            // False only for a delivered shipment that has a destination address, since the
            // destination marker already covers that case.
            boolean showCurrentLocation = !(shipment.getStatus().getCode() == Shipment.ShipmentStatus.DELIVERED.getValue() &&
                    !TextUtils.isEmpty(shipment.getDestinationAddress().getLocationString()));

            String currentAddress = "";

            //check current position in the history
            if (TextUtils.isEmpty(currentAddress)) {
                // Takes the first history entry whose location is non-null and not "usa" (any
                // case). For example, ["USA", null, "Memphis, TN"] gives "Memphis, TN".
                int i = 0;
                // With no entries the loop does not run, currentAddress stays empty, and no
                // current marker is drawn. If the loop
                // ends without a break, currentAddress keeps the last value read, which may be
                // "usa" or null.
                while (i < history.size()) {
                    currentAddress = history.get(i).getLocationString();

                    if (currentAddress == null) {
                        i++;
                        continue;
                    }

                    //assume we don't want to show USA
                    if (currentAddress.toLowerCase().equals("usa")) {
                        i++;
                    } else {
                        break;
                    }
                }
            }

            Timber.tag("SDMHelper").v("marker currentAddress " + currentAddress);

            // With no usable address, an existing current marker is removed but its state and
            // event are kept.
            if (!showCurrentLocation || TextUtils.isEmpty(currentAddress)) {
                if (currentMarker != null) {
                    if (currentMarker.markerOptions != null) {
                        removeMarker(currentMarker.markerOptions);
                        currentMarker.markerOptions = null;
                    }
                }
                shouldShowEmptyMap = true;
            } else {
                shouldShowEmptyMap = false;
                // A fresh Event has zero coordinates, so geocodeMarker will start a lookup for it
                // rather than draw it straight away.
                Event event = new Event();

                String timeStr = null;

                //Use the most recent history time information for current location
                if (history.size() > 0) {
                    timeStr = history.get(0).getTimestamp();
                    event.address = currentAddress;
                }

                String displayText = event.address;
                if (TextUtils.isEmpty(displayText)) {
                    displayText = "";
                }

                if (timeStr != null) {
                    try {
                        // A timestamp that fails to parse is ignored, and the text keeps only the
                        // address.
                        displayText += "\n" + DateUtils.getLongDate(context, DateUtils.parse(timeStr), false);
                    } catch (ParseException e) {}
                }

                event.address = currentAddress;
                event.displayText = displayText;
                // The current marker's label is the same text as its displayText. The destination
                // marker uses a fixed string instead.
                event.label = event.displayText;

                if (currentMarker == null) {
                    currentMarker = new MarkerState();
                }

                currentMarker.iconRes = R.drawable.in_transit;

                // Same address as before: the old event and its coordinates (or its pending
                // lookup) stay, and nothing is redrawn.
                if (currentMarker.event != null && currentAddress.equals(currentMarker.event.address)) {
                    Timber.tag("SDMHelper").v("avoid removing existing current marker if no address changes");
                } else {
                    if (currentMarker.markerOptions != null &&
                            currentMarker.event != null) {
                        Timber.tag("SDMHelper").v("removing existing current marker " + currentMarker.event.address + "/" + event.address);
                    }

                    // Replacing the event makes any GeocodeTask still running for the old event
                    // discard its result in onPostExecute.
                    currentMarker.event = event;
                    if (currentMarker.markerOptions != null) {
                        Timber.tag("SDMHelper").v("removing existing current marker " + event.address);
                        removeMarker(currentMarker.markerOptions);
                        currentMarker.markerOptions = null;
                    }
                    geocodeMarker(currentMarker, appConfig);
                }
            }

            //check destination is set
            String destinationAddress = shipment.getDestinationAddress().getLocationString();
            Timber.tag("SDMHelper").v("marker destinationAddress " + destinationAddress);
            if (TextUtils.isEmpty(destinationAddress)) {
                if (destinationMarker != null && destinationMarker.markerOptions != null) {
                    removeMarker(destinationMarker.markerOptions);
                    destinationMarker.markerOptions = null;
                }
            } else {
                // A destination address alone is enough to leave the empty state, even when no
                // current marker exists.
                shouldShowEmptyMap = false;
                Event event = new Event();

                String displayText = destinationAddress;

                if (shipment.getReceivedDate() != null) {
                    try {
                        // Appends the received date when it parses; a ParseException leaves the
                        // address alone.
                        displayText += "\n" + DateUtils.getLongDate(context, DateUtils.parse(shipment.getReceivedDate()), false);
                    } catch (ParseException e) {}
                }

                event.displayText = displayText;
                event.address = destinationAddress;
                event.label = SliceApplication.instance.getString(R.string.shipment_details_destination);

                if (destinationMarker == null) {
                    destinationMarker = new MarkerState();
                }

                destinationMarker.iconRes = R.drawable.delivered;
                // An unchanged destination address keeps the existing marker and skips geocoding.
                if (destinationMarker.event != null && destinationAddress.equals(destinationMarker.event.address)) {
                    Timber.tag("SDMHelper").v("avoid removing existing destination marker if no address changes");
                } else {
                    if (destinationMarker.markerOptions != null &&
                            destinationMarker.event != null) {
                        Timber.tag("SDMHelper").v("removing existing destination marker " + destinationMarker.event.address + "/" + event.address);
                    }

                    destinationMarker.event = event;
                    if (destinationMarker.markerOptions != null) {
                        Timber.tag("SDMHelper").v("removing existing destination marker " + event.address);
                        removeMarker(destinationMarker.markerOptions);
                        destinationMarker.markerOptions = null;
                    }

                    geocodeMarker(destinationMarker, appConfig);
                }
            }
        }

        Timber.tag("SDMHelper").v("disableMap " + shouldShowEmptyMap);
        // Both the empty view and the status text are applied now. In the other branch the status
        // text waits for updateMap, after a lookup finishes.
        if (shouldShowEmptyMap) {
            showEmptyMap();
            showStatusText();
        } else {
            if (mapView != null) {
                // Turns back on the gestures that showEmptyMap turned off.
                UiSettings mSettings = mapView.getUiSettings();
                mSettings.setScrollGesturesEnabled(true);
                mSettings.setRotateGesturesEnabled(true);
                mSettings.setTiltGesturesEnabled(true);
                mSettings.setZoomGesturesEnabled(true);
                mSettings.setQuickZoomGesturesEnabled(true);
            }

            // mapContainer is made visible only by showEmptyMap and is hidden whenever markers are
            // expected.
            mapContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Called with a located markerState to draw it, or with null after a failed lookup. Either way
     * it then refits the view to every marker already located.
     */
    public void updateMap(MarkerState markerState, Exception exception, SliceAppConfig appConfig) {
        Timber.tag("SDMHelper").v("set marker " + markerState + ", mMap" + mapView);
        if (markerState != null && mapView != null) {
            Event event = markerState.event;
            LatLng latLng = new LatLng(event.latitude, event.longitude);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);

            // The icon is built from the resource set by showMap: in_transit for the current
            // marker, delivered for the destination.
            markerOptions.icon(IconFactory.getInstance(context).fromResource(markerState.iconRes));

            // Stored before adding so removeMarker can later find this marker by its position.
            markerState.markerOptions = markerOptions;

            if (mapView != null) {
                mapView.addMarker(markerState.markerOptions);
            }
        }

        List<LatLng> positions = new ArrayList<>();
        if (currentMarker != null) {
            addPosition(positions, currentMarker);
        }
        if (destinationMarker != null) {
            addPosition(positions, destinationMarker);
        }

        Timber.tag("SDMHelper").v("center marker, position count  " + positions.size());

        // No located marker: the map is shown empty, with a map error message when a lookup threw,
        // otherwise the normal status text.
        if (positions.size() == 0) {
            showEmptyMap();
            if (exception != null) {
                statusText.setText(SliceApplication.instance.getString(R.string.shipment_map_exception));
                statusText.setVisibility(View.VISIBLE);
                // appConfig.isDebug works as a once-only flag here: the error dialog is shown only
                // the first time a map error occurs while it is false.
                if (!appConfig.isDebug) {
                    appConfig.isDebug = true;
                    Bundle args = new Bundle();
                    args.putString("key_title",
                            SliceApplication.instance.getString(R.string.error_title));
                    args.putString("key_message",
                            SliceApplication.instance.getString(R.string.error_map));
                    args.putString("key_button_message_positive",
                            SliceApplication.instance.getString(android.R.string.ok));
                    // The context must be an AppCompatActivity, or this cast throws
                    // ClassCastException.
                    DialogFragmentManager.showDialogFragment((AppCompatActivity) context,
                            DialogFragmentManager.DialogType.ALERT, args);
                }
            } else {
                showStatusText();
            }
        } else {
            mapContainer.setVisibility(View.GONE);

            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            boundsBuilder.includes(positions);

            // A single point gives zero-size bounds, so it is padded by 0.2 degrees in each
            // direction. For example, (40.0, -75.0) gives bounds from 39.8 to 40.2 latitude and
            // -75.2 to -74.8 longitude.
            if (positions.size() == 1) {
                LatLng position = positions.get(0);
                LatLng south = new LatLng(position.getLatitude() - 0.2, position.getLongitude());
                LatLng north = new LatLng(position.getLatitude() + 0.2, position.getLongitude());
                LatLng east = new LatLng(position.getLatitude(), position.getLongitude() + 0.2);
                LatLng west = new LatLng(position.getLatitude(), position.getLongitude() - 0.2);
                boundsBuilder.include(south);
                boundsBuilder.include(north);
                boundsBuilder.include(east);
                boundsBuilder.include(west);
            }

            LatLngBounds bounds = boundsBuilder.build();

            if (mapView != null) {
                try {
                    Timber.tag("SDMHelper").v("bounds " + bounds);
                    // Fits the bounds with 50 pixels of padding on every side. An
                    // IllegalStateException from the move is swallowed and leaves the camera where
                    // it was.
                    mapView.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50, 50, 50, 50));
                } catch (IllegalStateException e) {
                }
            }

            if (history.size() > 0) {
                // Entry 0 is used as the most recent event: its activity and location fill the
                // status line.
                String status = history.get(0).getActivity();

                String location = history.get(0).getLocationString();
                if (location == null) {
                    location = "";
                }

                statusText.setText(status + "\n" + location);
                statusText.setVisibility(View.VISIBLE);
            } else {
                showStatusText();
            }
        }
    }


    /**
     * Status for the non-map cases. A delivered shipment shows its destination, or hides the line
     * when there is none. Other shipments show a waiting message, chosen by whether a tracking
     * number exists.
     */
    public void showStatusText() {
        if (shipment == null) {
            showEmptyMap();
        } else if (shipment.getStatus().getCode() == Shipment.ShipmentStatus.DELIVERED.getValue()) {
            String location = shipment.getDestinationAddress().getLocationString();
            if (TextUtils.isEmpty(location)) {
                statusText.setText("");
                statusText.setVisibility(View.GONE);
            } else {
                statusText.setText(location);
                statusText.setVisibility(View.VISIBLE);
            }
        } else {
            if (TextUtils.isEmpty(shipment.getTrackingNumber())) {
                statusText.setText(SliceApplication.instance.getString(R.string.shipment_waiting_for_tracking_and_carrier));
            } else {
                statusText.setText(SliceApplication.instance.getString(R.string.shipment_waiting_for_carrier));
            }

            statusText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when there is no map. The container view changes only here, when a map exists.
     */
    public void showEmptyMap() {
        if (null != mapView) {

            UiSettings mSettings = mapView.getUiSettings();
            mSettings.setScrollGesturesEnabled(false);
            mSettings.setRotateGesturesEnabled(false);
            mSettings.setTiltGesturesEnabled(false);
            mSettings.setZoomGesturesEnabled(false);
            mSettings.setQuickZoomGesturesEnabled(false);
            mapContainer.setVisibility(View.VISIBLE);

            // Center the map on the united states
            LatLng centralUSALatLng = new LatLng(38.1, -99.9); // Kansas :)
            CameraPosition initialPosition = new CameraPosition(centralUSALatLng, 2, -1, -1);
            mapView.moveCamera(CameraUpdateFactory.newCameraPosition(initialPosition));
        }
    }

    @SuppressLint("NewApi")
    public void geocodeMarker(MarkerState markerState, SliceAppConfig appConfig) {
        Event event = markerState.event;
        if (!TextUtils.isEmpty(event.address)) {
            if (event.longitude == 0) {
                new GeocodeTask(markerState, appConfig).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            } else {
                updateMap(markerState, null, appConfig);
            }
        }
    }

    /**
     * The event is captured at construction so onPostExecute can tell whether the marker has since
     * moved on to a different event.
     */
    public class GeocodeTask extends AsyncTask<Void, Void, AddressResult> {

        public MarkerState marker;
        public SliceAppConfig config;
        private final Event event;

        public GeocodeTask(MarkerState marker, SliceAppConfig config) {
            this.marker = marker;
            this.config = config;
            this.event = marker.event;
        }

        @Override
        public AddressResult doInBackground(Void... voids) {
            Address address = null;
            Exception exception = null;

            AndroidGeocoder geocoder = new AndroidGeocoder(context, Locale.US);
            geocoder.setAccessToken(AppConfig.mapboxAccessToken);
            try {
                // The database is checked first by the exact address string. A stored entry with
                // both coordinates is used as is, and the geocoder is not called.
                address = database.addressGeoDataDao.getAddress(event.address);

                Timber.tag("SDMHelper").v("found address from db");

                if (address == null || !address.hasLatitude() || !address.hasLongitude()) {
                    // Asks the geocoder for at most one match.
                    List<Address> locations = geocoder.getFromLocationName(event.address, 1);
                    Timber.tag("SDMHelper").v("getFromLocationName " + event.address + " : " + locations);

                    if (locations != null) {
                        for (Address item : locations) {
                            if (item.hasLatitude() && item.hasLongitude()) {
                                address = item;
                                // Only a match with both coordinates is used and saved, under the
                                // same address string, so the next lookup for it is served from
                                // the database.
                                database.addressGeoDataDao.saveAddress(event.address, address);

                                Timber.tag("SDMHelper").v("store address to db");
                                break;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                exception = e;
                e.printStackTrace();
            } catch (Exception e) {
                exception = e;
                e.printStackTrace();
            }

            //Note: this doesn't indicate a failure if null address is returned

            return new AddressResult(address, exception);
        }

        @Override
        public void onPostExecute(AddressResult result) {
            // A newer showMap has replaced this marker's event since the lookup started, so this
            // result is dropped.
            if (marker.event != event) {
                return;
            }
            // A result without both coordinates, or a shipment cleared to null, counts as failure.
            // updateMap is still called with null so the view is refitted to any other marker.
            if (result.address != null &&
                    result.address.hasLatitude() && result.address.hasLongitude() && shipment != null) {
                Timber.tag("SDMHelper").v("addressWrapper.location %s, %s", result.address.getLatitude(), result.address.getLongitude());

                // Writing the coordinates into the shared event means later showMap calls with the
                // same address reuse them, with no new lookup.
                marker.event.latitude = result.address.getLatitude();
                marker.event.longitude = result.address.getLongitude();
                updateMap(marker, null, config);
            } else {
                Timber.tag("SDMHelper").v("null location or shipment");
                updateMap(null, result.exception, config);
            }
        }
    }

    /**
     * Removes every map marker whose position equals the options' position, so current and
     * destination markers at the same point are both removed.
     */
    public final void removeMarker(MarkerOptions markerOptions) {
        if (markerOptions != null) {
            // collect the markers currently on the map, then remove those placed at the options' position
            // Markers are copied out first so removal does not change the list being walked.
            List<Marker> markers = new ArrayList<>(mapView.getMarkers());
            for (Marker marker : markers) {
                if (marker.getPosition().equals(markerOptions.getPosition())) {
                    mapView.removeMarker(marker);
                }
            }
        }
    }
}
