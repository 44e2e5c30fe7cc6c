/*
 * Drives the shipments map screen: it loads the shipment result off the calling thread, turns each
 * shipment with a known merchant into a marker candidate, geocodes those candidates in a
 * background task, and draws them on the map. The result field is shared between loading, marker
 * building and the empty-state messages for the two pager pages. Markers can only be drawn once
 * onMapReady() has supplied the map; an earlier updateMarkers call is remembered in
 * mapReadyPending and replayed there. Registered on the EventBus at construction, the presenter
 * reloads whenever a shipment, order, item, mailbox or preference change event qualifies.
 */
package app.shipments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.welsavik.R;
import com.welsavik.SliceApplication;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.rx.RxUtils;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.controller.RefreshController;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.item.CreateItemJob;
import com.welsavik.network.job.item.DeleteItemJob;
import com.welsavik.network.job.item.UpdateItemJob;
import com.welsavik.network.job.mailbox.DeleteMailboxJob;
import com.welsavik.network.job.order.CreateOrderJob;
import com.welsavik.network.job.order.DeleteOrderJob;
import com.welsavik.network.job.order.UpdateOrderJob;
import com.welsavik.network.job.shipment.CreateShipmentJob;
import com.welsavik.network.job.shipment.DeleteShipmentJob;
import com.welsavik.network.job.shipment.FetchShipmentJob;
import com.welsavik.network.job.shipment.UpdateShipmentJob;
import com.welsavik.network.job.shipment.UpdateShipmentStatusJob;
import com.welsavik.ui.event.UpdatedPreferencesUIEvent;

import app.slice.order.OrderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter for the shipments map. It loads active shipments, geocodes one marker per shipment
 * with a known merchant, and toggles the empty-state messages for each pager page. It is also the
 * map-ready callback through onMapReady().
 */
public class ShipmentsMapPresenter implements OnMapReadyCallback {

    public Context context;
    public View emptyContainer;
    public View emptyActiveMessage;
    public View emptyPastMessage;
    public ViewPager viewPager;
    public RefreshController refreshController;
    public SliceDB database;
    public EventBus eventBus;
    public IconFactory iconFactory;
    public MapboxMap map;
    /**
     * Starts as an empty list with count 0, so showEmptyShipmentMessage and updateMarkers can run
     * before the first load completes.
     */
    public ActiveShipmentsLoader.Result result = new ActiveShipmentsLoader.Result(Collections.emptyList(), 0);
    /**
     * Set when updateMarkers runs before a map exists. onMapReady() clears it and replays the update.
     */
    public boolean mapReadyPending = false;
    public Handler handler = new Handler();

    public ShipmentsMapPresenter(Context context,
                                 View emptyContainer,
                                 ViewPager viewPager,
                                 RefreshController refreshController,
                                 SliceDB database,
                                 EventBus eventBus,
                                 AmplitudeHelper amplitudeHelper) {
        this.context = context;
        this.emptyContainer = emptyContainer;
        // Both message views are looked up inside emptyContainer, so that container must contain
        // the two ids.
        emptyActiveMessage = emptyContainer.findViewById(R.id.empty_active_shipment_message);
        emptyPastMessage = emptyContainer.findViewById(R.id.empty_past_shipment_message);
        this.viewPager = viewPager;
        this.refreshController = refreshController;
        this.database = database;
        this.eventBus = eventBus;

        this.iconFactory = IconFactory.getInstance(context);

        // Registration comes before the first load so that change events fired while loading still
        // trigger a reload.
        eventBus.register(this);

        loadShipments();
    }

    /**
     * Converts degrees, minutes and seconds to decimal degrees, taking the sign from degrees
     * alone: (-10, 30, 0) gives -(10 + 0.5) = -10.5. When degrees is 0, signum is 0, so the result
     * is 0 whatever minutes and seconds are.
     */
    public double dmsToDecimal(int degrees, int minutes, int seconds) {

        double result = 0;

        result += Math.abs(degrees);
        result += minutes / 60.0;
        result += seconds / 3600.0;
        result *= Math.signum(degrees);

        return result;
    }

    public final void loadShipments() {
        timber.log.Timber.tag("ShipmentsMapPresenter").v("loadShipments");
        ActiveShipmentsLoader shipmentsQuery = new ActiveShipmentsLoader(database);

        MapShipmentsLoader mapShipmentsLoader = new MapShipmentsLoader(shipmentsQuery);
        // Each call starts a separate load of MapShipmentsLoader, whose blocking call() runs under
        // the schedulers from RxUtils.applySchedulers(). Earlier loads are not cancelled here, and
        // the loaded result goes to ShipmentsMapLoadConsumer.
        io.reactivex.Observable.fromCallable(mapShipmentsLoader)
                .compose(RxUtils.applySchedulers())
                .subscribe(new ShipmentsMapLoadConsumer(this));
    }

    /**
     * One marker candidate per shipment; latitude and longitude of 0 mean the address has not been
     * geocoded, and markerOptions is set only for candidates that actually get drawn.
     */
    public class MarkerWrapper {
        public long id;
        public MarkerOptions markerOptions;
        public String merchantInitial;
        public String address;
        public int backgroundResId;

        public transient double latitude;
        public transient double longitude;
    }

    /**
     * Resolves each candidate's address to coordinates off the main thread, then hands the whole
     * list to setMarkerList on the main thread in onPostExecute.
     */
    public class GeocodeMarkersTask extends AsyncTask<Void, Void, Void> {

        public List<MarkerWrapper> markers;

        public GeocodeMarkersTask(List<MarkerWrapper> markers) {
            this.markers = markers;
        }

        @Override
        public Void doInBackground(Void... voids) {

            Address address;

            Geocoder geocoder = new Geocoder(SliceApplication.instance);

            for (MarkerWrapper markerWrapper : markers) {

                if (markerWrapper.address != null) {

                    address = null;

                    try {

                        // The local address cache is checked first; the platform Geocoder is asked
                        // only when the cache has no entry or the entry lacks either coordinate.
                        address = SliceDB.addressGeoDataDao.getAddress(markerWrapper.address);

                        timber.log.Timber.tag("ShipmentsMapPresenter").v("found address from db");

                        if (address == null || !address.hasLatitude() || !address.hasLongitude()) {

                            // Asks for at most one match, and the loop below takes the first
                            // result that has both latitude and longitude.
                            List<Address> addresses = geocoder.getFromLocationName(markerWrapper.address, 1);
                            if (addresses != null) {

                                for (Address geocodedAddress : addresses) {
                                    if (geocodedAddress.hasLatitude()
                                            && geocodedAddress.hasLongitude()) {
                                        address = geocodedAddress;

                                        // a failed save still keeps the geocoded address
                                        try {
                                            // A successful geocode is written to the cache under
                                            // the original address string, so later runs find it
                                            // without the Geocoder.
                                            SliceDB.addressGeoDataDao.saveAddress(markerWrapper.address, geocodedAddress);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any lookup failure is logged and the candidate keeps latitude and
                        // longitude 0, so setMarkerList leaves it off the map.
                        e.printStackTrace();
                    }

                    // Coordinates are copied only when both are present; otherwise the 0
                    // placeholders set in updateMarkers remain.
                    if (address != null && address.hasLongitude() && address.hasLatitude()) {
                        markerWrapper.latitude = address.getLatitude();
                        markerWrapper.longitude = address.getLongitude();
                    }
                }

            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            setMarkerList(markers);
        }
    }

    /**
     * Rebuilds marker candidates from result.shipments. With no map yet it only sets
     * mapReadyPending, and onMapReady() calls back here later.
     */
    public void updateMarkers() {

        // With a map, the old markers are cleared and a new candidate list is built; without one,
        // the update is only flagged for onMapReady().
        if (map != null) {

            if (map != null) {
                map.clear();
            }


            GeocodeMarkersTask geocodeMarkersTask;

            List<MarkerWrapper> markers = new ArrayList<>();
            MarkerWrapper marker;

            String merchant;

            String merchantAddress = null;

            boolean outForDelivery = false;
            boolean delivered = false;

            for (Shipment shipment : result.shipments) {

                merchant = null;

                if (context != null) {
                    // getOrder() is dereferenced without a null check; shipments reach here from
                    // MapShipmentsLoader, which drops those without an order.
                    merchant = OrderHelper.getMerchantName(context, shipment.getOrder(), shipment.getOrder().getMerchant());
                }

                // Shipments for which no merchant name resolves get no marker at all.
                if (merchant != null) {

                    outForDelivery = false;
                    delivered = false;

                    marker = new MarkerWrapper();
                    marker.id = shipment.getKey();

                    merchantAddress = null;

                    if (shipment.getHistory() != null) {
                        // Scans the history entries except the last, stopping at the first
                        // non-null location that isn't "usa" in any letter case. If none
                        // qualifies, merchantAddress holds the last entry examined, so it can be
                        // null or "usa"; with fewer than two entries it stays null.
                        for (int i = 0; i < shipment.getHistory().size() - 1; i++) {
                            merchantAddress = shipment.getHistory().get(i).getLocationString();
                            if (merchantAddress != null
                                    && !merchantAddress.toLowerCase().equals("usa")) {
                                break;
                            }
                        }
                    }

                    // The status is checked only when the history gave no address, so a shipment
                    // with a history location never falls through to its destination.
                    if (merchantAddress == null) {

                        outForDelivery = (shipment.getStatus().getCode() == Shipment.ShipmentStatus.OUT_FOR_DELIVERY.getValue());
                        delivered = (shipment.getStatus().getCode() == Shipment.ShipmentStatus.DELIVERED.getValue());
                    }

                    // Only out-for-delivery and delivered shipments use the destination address;
                    // other shipments without a history location keep a null address and are not
                    // geocoded.
                    if (outForDelivery
                            || delivered) {

                        String destinationAddressString = shipment.getDestinationAddress().getLocationString();

                        timber.log.Timber.tag("ShipmentsMapPresenter").v("destinationAddress " + destinationAddressString);

                        if (!TextUtils.isEmpty(destinationAddressString)) {

                            // A stored address matching the destination text replaces it when one
                            // is found; otherwise the raw destination text is used.
                            Shipment.Address mostDetailedMatchedAddress = SliceDB.addressDao.findAddressByLocation(destinationAddressString);

                            if (mostDetailedMatchedAddress != null) {
                                merchantAddress = mostDetailedMatchedAddress.getLocationString();
                                timber.log.Timber.tag("ShipmentsMapPresenter").v("mostDetailedMatchedAddress " + merchantAddress);
                            } else {
                                merchantAddress = destinationAddressString;
                            }
                        }
                    }

                    marker.address = merchantAddress;

                    // substring(0, 1) needs a merchant name of at least one character.
                    marker.merchantInitial = merchant.substring(0, 1)
                            .toUpperCase();

                    marker.backgroundResId = getMarkerBackgroundResId(merchant);
                    // Resets to the 0 placeholder that GeocodeMarkersTask overwrites on success
                    // and setMarkerList treats as not found.
                    marker.latitude = 0f;
                    marker.longitude = 0f;

                    markers.add(marker);

                }
            }

            if (markers.size() > 0) {
                geocodeMarkersTask = new GeocodeMarkersTask(markers);
                // THREAD_POOL_EXECUTOR lets tasks from successive updates run in parallel, and
                // each draws its markers when it finishes. With no candidates no task starts and
                // the map stays cleared.
                geocodeMarkersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            }

        } else {
            mapReadyPending = true;
        }

    }

    private void setMarkerList(List<MarkerWrapper> markers) {

        // Both context and map are needed: context is cast to AppCompatActivity to inflate marker
        // views, and map receives the markers.
        if (context != null
                && map != null) {

            timber.log.Timber.tag("ShipmentsMapPresenter").v("set marker list size " + markers.size());

            // remove markers that are close to one another

            HashMap<String, MarkerWrapper> markerWrapperMap = new HashMap<>();
            int latitude;
            int longitude;
            String key;

            for (MarkerWrapper markerWrapper : markers) {

                timber.log.Timber.tag("ShipmentsMapPresenter").v(" wrapper.latitude " + markerWrapper.latitude + ", longitude " + markerWrapper.longitude);
                // Candidates with either coordinate exactly 0 count as not geocoded and are
                // skipped.
                if (markerWrapper.latitude != 0
                        && markerWrapper.longitude != 0) {
                    // Coordinates are floored to 0.1 degree cells to form the key; 40.78 and
                    // -73.96 become 407 and -740, key "407/-740". Only the first candidate in list
                    // order is kept in each cell; the rest are not drawn.
                    latitude = (int) Math.floor(markerWrapper.latitude * 10d);
                    longitude = (int) Math.floor(markerWrapper.longitude * 10d);

                    key = String.valueOf(latitude) + "/" + String.valueOf(longitude);

                    if (!markerWrapperMap.containsKey(key)) {
                        markerWrapperMap.put(key, markerWrapper);
                    }
                }
            }

            timber.log.Timber.tag("ShipmentsMapPresenter").v("consolidated marker list size " + markerWrapperMap.values().size());

            AppCompatActivity activity;
            TextView markerTextView;
            LatLng location;
            MarkerOptions markerOption;

            // HashMap values come back in no set order, so markers are added in an order unrelated
            // to the shipment list.
            for (MarkerWrapper markerWrapper : markerWrapperMap.values()) {

                timber.log.Timber.tag("ShipmentsMapPresenter").v("set marker, id " + markerWrapper.id + ", merchant" + markerWrapper.merchantInitial + ", address " + markerWrapper.address + ", location " + markerWrapper.longitude + "/" + markerWrapper.latitude);

                activity = (AppCompatActivity) context;
                markerTextView = (TextView) activity.getLayoutInflater().inflate(R.layout.shipments_map_marker, null);

                timber.log.Timber.tag("ShipmentsMapPresenter").v("markerWrapper.text " + markerWrapper.merchantInitial + ", markerWrapper.backgroundResId" + markerWrapper.backgroundResId);

                markerTextView.setBackgroundResource(markerWrapper.backgroundResId);
                markerTextView.setText(markerWrapper.merchantInitial);

                location = new LatLng(markerWrapper.latitude, markerWrapper.longitude);

                markerOption = new MarkerOptions();
                markerOption.position(location);

                // render the marker view into a bitmap for the marker icon
                int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                // The marker view is measured with UNSPECIFIED so it takes its natural size, laid
                // out at that size, and drawn onto a transparent ARGB_8888 bitmap used as the
                // icon.
                markerTextView.measure(measureSpec, measureSpec);
                int measuredWidth = markerTextView.getMeasuredWidth();
                int measuredHeight = markerTextView.getMeasuredHeight();
                markerTextView.layout(0, 0, measuredWidth, measuredHeight);
                Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.TRANSPARENT);
                markerTextView.draw(new Canvas(bitmap));

                markerOption.icon(iconFactory.fromBitmap(bitmap));
                markerWrapper.markerOptions = markerOption;

                if (map != null) {
                    map.addMarker(markerOption);
                }
            }

            // Zoom the Map to include US
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            // These four fixed points are always included, so the camera always covers at least
            // that area however few markers there are.
            LatLng bottomLeft = new LatLng(dmsToDecimal(49, 23, 4), dmsToDecimal(-95, 9, 12));
            LatLng bottomRight = new LatLng(dmsToDecimal(24, 31, 15), dmsToDecimal(-81, 57, 49));
            LatLng topRight = new LatLng(dmsToDecimal(44, 48, 45), dmsToDecimal(-66, 56, 49));
            LatLng topLeft = new LatLng(dmsToDecimal(48, 10, 42), dmsToDecimal(-124, 46, 18));

            builder.include(bottomLeft);
            builder.include(bottomRight);
            builder.include(topRight);
            builder.include(topLeft);

            // markerOptions is non-null only for candidates drawn in the loop above, so duplicates
            // dropped by the cell check don't widen the bounds.
            for (MarkerWrapper markerWrapper : markers) {
                if (markerWrapper.markerOptions != null
                        && markerWrapper.latitude != 0) {
                    location = new LatLng(markerWrapper.latitude, markerWrapper.longitude);
                    builder.include(location);
                }
            }

            LatLngBounds challengeZoneBounds = builder.build();

            if (map != null) {
                try {
                    // Fits the bounds with 10 pixels of padding on each side; if the map throws
                    // IllegalStateException, the camera stays where it was.
                    CameraUpdate update = CameraUpdateFactory.newLatLngBounds(challengeZoneBounds, 10, 10, 10, 10);
                    map.moveCamera(update);
                } catch (IllegalStateException e) {
                }
            }
        }
    }

    /**
     * Picks one of four backgrounds from the merchant name's hash, so a given name always gets the
     * same colour.
     */
    private int getMarkerBackgroundResId(String merchantName) {

        int[] markerBackgrounds = {
                R.drawable.merchant_avata_blue,
                R.drawable.merchant_avata_orange,
                R.drawable.merchant_avata_yellow,
                R.drawable.merchant_avata_grey
        };

        // Java's % keeps the dividend's sign, so a hash of -7 gives -3, which the next step shifts
        // to 1 to stay a valid index 0 to 3.
        int mod = merchantName.hashCode() % 4;
        if (mod < 0) {
            mod = mod + 4;
        }

        timber.log.Timber.tag("ShipmentsMapPresenter").v("getMarkerBackgroundResId, merchant " + merchantName + ", hashCode " + merchantName.hashCode() + ", mod " + mod);

        return markerBackgrounds[mod];
    }

    @Override
    public void onMapReady(MapboxMap googleMap) {

        // The map arrives through the OnMapReadyCallback this presenter implements, and every
        // later marker update uses it.
        this.map = googleMap;

        timber.log.Timber.tag("ShipmentsMapPresenter").v("setupMap " + map);

        if (map != null) {
            UiSettings settings = map.getUiSettings();
            settings.setCompassEnabled(false);
            settings.setRotateGesturesEnabled(false);
            settings.setDoubleTapGesturesEnabled(false);
            settings.setZoomGesturesEnabled(true);
            settings.setLogoEnabled(true);
            settings.setLogoGravity(Gravity.TOP | Gravity.RIGHT);
        }


        timber.log.Timber.tag("ShipmentsMapPresenter").v("onMapReady " + mapReadyPending);

        // Replays an updateMarkers call that arrived before the map existed; the flag is cleared
        // first so the replay runs once.
        if (mapReadyPending) {
            mapReadyPending = false;
            this.updateMarkers();
        }

    }

    /**
     * Position 0 is the active page and checks the loaded list; any other position is the past
     * page, whose size is count minus the active list size.
     */
    public void showEmptyShipmentMessage(int position) {
        timber.log.Timber.tag("ShipmentsMapPresenter").v("showEmptyShipmentMessage, pos " + position);

        if (position == 0) {
            if (result.shipments.size() == 0) {
                emptyContainer.setVisibility(View.VISIBLE);
                emptyActiveMessage.setVisibility(View.VISIBLE);
                emptyPastMessage.setVisibility(View.GONE);
            } else {
                emptyContainer.setVisibility(View.GONE);
            }

        } else {

            // With count 5 and 5 active shipments, 5 - 5 = 0 past shipments, so the past empty
            // message shows.
            if (result.count - result.shipments.size() <= 0) {
                emptyContainer.setVisibility(View.VISIBLE);
                emptyActiveMessage.setVisibility(View.GONE);
                emptyPastMessage.setVisibility(View.VISIBLE);
            } else {
                emptyContainer.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Only successful fetches flagged as recent reload the map; other fetch results leave the
     * current markers in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FetchShipmentJob.FetchedShipmentsEvent event) {

        timber.log.Timber.tag("ShipmentsMapPresenter").v("on FetchedShipmentsEvent " + event.isSuccess());

        if (event.isSuccess()) {
            if (event.isRecent()) {
                loadShipments();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteMailboxJob.DeletedMailboxEvent event) {
        timber.log.Timber.tag("ShipmentsMapPresenter").v("onDeleteMailboxJob.DeletedMailboxEvent");

        if (event.isSuccess()) {
            loadShipments();
        }
    }

    /**
     * A preference change always reloads, with no success or status check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatedPreferencesUIEvent event) {
        timber.log.Timber.tag("ShipmentsMapPresenter").v("on UpdatedPreferencesUIEvent");
        loadShipments();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteItemJob.DeletedItemEvent event) {
        // This and the other job handlers that check getStatus() reload only when the event's
        // status is BaseJob.Status.Run.
        if (event.getStatus() == BaseJob.Status.Run) {
            loadShipments();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemJob.UpdatedItemEvent event) {

        if (event.isSuccess()) {
            loadShipments();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateItemJob.CreatedItemEvent event) {

        if (event.isSuccess()) {
            loadShipments();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateShipmentStatusJob.UpdatedShipmentStatusEvent event) {

        if (event.getStatus() == BaseJob.Status.Run) {
            loadShipments();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateShipmentJob.UpdatedShipmentEvent event) {

        if (event.getStatus() == BaseJob.Status.Run) {
            loadShipments();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateShipmentJob.CreatedShipmentEvent event) {

        if (event.getStatus() == BaseJob.Status.Run) {
            loadShipments();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteShipmentJob.DeletedShipmentEvent event) {

        if (event.getStatus() == BaseJob.Status.Run) {
            loadShipments();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateOrderJob.CreatedOrderEvent event) {

        if (event.getStatus() == BaseJob.Status.Run) {
            loadShipments();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateOrderJob.UpdatedOrderEvent event) {

        if (event.getStatus() == BaseJob.Status.Run) {
            loadShipments();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteOrderJob.DeletedOrderEvent event) {

        if (event.getStatus() == BaseJob.Status.Run) {
            loadShipments();
        }

    }
}
