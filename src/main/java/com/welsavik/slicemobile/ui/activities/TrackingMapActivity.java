/*
 * Shows the tracking of one order package: a map with labelled pins in three overlays (origin,
 * current, destination), a sorted list of tracking events, and header texts for the tracking
 * number, service, delivery estimate and shipper logo. onResume reads the OrderPackage from the
 * intent extra "key_data", fills the list, and for each usable address calls locateAndAddOverlay.
 * That method either pins stored coordinates at once or starts a GeocodeTask, whose onPostExecute
 * saves the coordinates and pins them later; every pin added through addPointAndZoom refits the
 * map around the pins. The pinsPlaced flag keeps later resumes from adding the same pins again.
 * Pin taps and reported errors open dialogs built in onCreateDialog. State changes are received
 * only between onResume and onPause, and a logout started from the menu ends on the login screen.
 */
package com.welsavik.slicemobile.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.dao.OrderPackage;
import com.welsavik.slicemobile.core.dao.tracking.TrackingEvent;
import com.welsavik.slicemobile.ui.adapters.TrackingEventAdapter;
import com.welsavik.slicemobile.ui.views.RemoteImageView;
import com.welsavik.slicemobile.utils.Constants;
import com.welsavik.slicemobile.utils.DayCounter;
import com.welsavik.slicemobile.utils.MerchantComparators;
import com.welsavik.slicemobile.utils.RequestType;
import com.welsavik.slicemobile.utils.ServiceError;
import com.welsavik.slicemobile.utils.StateListener;
import com.welsavik.slicemobile.utils.StringUtils;
import com.welsavik.slicemobile.utils.state.ActionState;
import com.welsavik.slicemobile.utils.state.ActionType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackingMapActivity extends MapActivityWithAnalytics implements StateListener {

    /**
     * Applies showingMap to the screen: true shows the map layout with the up-arrow image, false
     * hides it (GONE, so the list takes its space) with the down-arrow image. It is called from
     * onResume, so a value restored from saved state takes effect, and from the toggle button
     * after each flip.
     */
    final void updateToggleView() {
        if (!showingMap) {
            toggleMapButton.setImageResource(R.drawable.down_arrow_button);
            mapLayout.setVisibility(View.GONE);
        } else {
            toggleMapButton.setImageResource(R.drawable.up_arrow_button);
            mapLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the point to an overlay and locates it
     *
     * @param trackingItem
     * @param pointerOverlay
     */
    private void locateAndAddOverlay(TrackingEvent trackingItem, PointerOverlay pointerOverlay) {
        // An event without location text cannot be geocoded or labelled, so it gets no pin at all.
        if (trackingItem.getLocation() == null || trackingItem.getLocation().length() == 0) {
            return;
        }

        // A longitude of exactly 0 is taken to mean the event has no coordinates yet, so the
        // address is geocoded off the UI thread and pinned later in onPostExecute; any other value
        // is pinned at once.
        if (trackingItem.getLongitudeE6() == 0) {
            GeocodeTask geocodeTask = new GeocodeTask(trackingItem, pointerOverlay);
            SliceApplication.logger.debug("DESDE INTERNET");
            geocodeTask.execute();
        } else {
            SliceApplication.logger.debug("Ya lo tengo");
            addPointAndZoom(trackingItem, pointerOverlay);
        }
    }

    /**
     * Reloads the event list from the order package, sorted with comparatorItemTitle, and tells
     * the adapter to redraw. It returns early, leaving the old items in place, when the package
     * has no tracking info or no events.
     */
    private void updateItemsList() {
        if (trackingData.getTrackingInfo() == null) return;
        if (trackingData.getTrackingInfo().getEvents() == null) return;
        items.clear();
        items.addAll(trackingData.getTrackingInfo().getEvents());
        Collections.sort(items, MerchantComparators.comparatorItemTitle);
        ((TrackingEventAdapter) itemsListView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Adds one pin and then fits the map to the first pin of each of the three overlays; further
     * pins in an overlay do not affect the fit.
     */
    private void addPointAndZoom(TrackingEvent trackingItem, PointerOverlay pointerOverlay) {
        // Coordinates are in microdegrees (degrees times 1,000,000), the unit GeoPoint takes.
        GeoPoint point = new GeoPoint(trackingItem.getLatitudeE6(), trackingItem.getLongitudeE6());
        String title = trackingItem.getLocation();
        String snippet = trackingItem.getDescription();
        // The snippet becomes the dialog message when the pin is tapped (see onTap), so the label
        // is appended on its own line below the description.
        if (trackingItem.getLabel() != null) snippet += "\n" + trackingItem.getLabel();
        pointerOverlay.addItem(new OverlayItem(point, title, snippet));
        // Starting extremes for the bounding box: the min values start high and the max values
        // start low, so the first real point replaces both sides of each pair.
        int minlat = 81000000;
        int minlon = 181000000;
        int maxlat = -81000000;
        int maxlon = -181000000;

        // With only one pin placed, min and max are equal, so the span is zero and the map centers
        // on that pin.
        if (currentOverlay.size() > 0) {
            point = currentOverlay.getItem(0).getPoint();
            minlat = (minlat > point.getLatitudeE6()) ? point.getLatitudeE6() : minlat;
            maxlat = (maxlat < point.getLatitudeE6()) ? point.getLatitudeE6() : maxlat;
            minlon = (minlon > point.getLongitudeE6()) ? point.getLongitudeE6() : minlon;
            maxlon = (maxlon < point.getLongitudeE6()) ? point.getLongitudeE6() : maxlon;
        }

        if (endOverlay.size() > 0) {
            point = endOverlay.getItem(0).getPoint();
            minlat = (minlat > point.getLatitudeE6()) ? point.getLatitudeE6() : minlat;
            maxlat = (maxlat < point.getLatitudeE6()) ? point.getLatitudeE6() : maxlat;
            minlon = (minlon > point.getLongitudeE6()) ? point.getLongitudeE6() : minlon;
            maxlon = (maxlon < point.getLongitudeE6()) ? point.getLongitudeE6() : maxlon;
        }

        if (startOverlay.size() > 0) {
            point = startOverlay.getItem(0).getPoint();
            minlat = (minlat > point.getLatitudeE6()) ? point.getLatitudeE6() : minlat;
            maxlat = (maxlat < point.getLatitudeE6()) ? point.getLatitudeE6() : maxlat;
            minlon = (minlon > point.getLongitudeE6()) ? point.getLongitudeE6() : minlon;
            maxlon = (maxlon < point.getLongitudeE6()) ? point.getLongitudeE6() : maxlon;
        }

        // zoomToSpan fits the latitude and longitude ranges, then the map animates to the box
        // center. For example, pins at latitudes 40,000,000 and 42,000,000 give a span of
        // 2,000,000 and a center latitude of 41,000,000.
        mapView.getController().zoomToSpan(maxlat - minlat, maxlon - minlon);
        mapView.getController().animateTo(new GeoPoint((maxlat + minlat) / 2, (maxlon + minlon) / 2));
        // Forces a redraw so a pin added from the geocoding callback shows up without waiting for
        // the user to touch the map.
        mapView.invalidate();
    }

    /**
     * Fills the list, the pins and the header texts from trackingData, following the same steps as
     * onResume. It does not check pinsPlaced or clear the origin coordinates, so each call adds
     * pins again.
     */
    private void updateView() {
        if (trackingData.getTrackingInfo() != null && trackingData.getTrackingInfo().getEvents() != null) {
            items.clear();
            items.addAll(trackingData.getTrackingInfo().getEvents());
            Collections.sort(items, MerchantComparators.comparatorItemTitle);
            ((TrackingEventAdapter) itemsListView.getAdapter()).notifyDataSetChanged();
        }

        // Stays true only if none of the origin, current or destination addresses is usable; it
        // then selects the no-information layout below.
        boolean andowheremysliceguy = true;
        // An address counts only if it is non-null, non-empty and not the literal text "null",
        // compared without regard to case.
        if (trackingData.getOriginAddress() != null && trackingData.getOriginAddress().length() > 0 &&
                !trackingData.getOriginAddress().equalsIgnoreCase("null")) {
            SliceApplication.logger.debug("O: " + trackingData.getOriginAddress());
            TrackingEvent trackingItem = null;
            if (items != null && items.size() > 0) {
                // The origin pin borrows its description from the last event in the sorted list,
                // copied through clone so the list entry itself is not changed.
                trackingItem = items.get(items.size() - 1).clone();
            } else {
                trackingItem = new TrackingEvent();
            }

            trackingItem.setLabel(getString(R.string.original_address) + "\n" + trackingItem.getDescription());
            trackingItem.setLocation(trackingData.getOriginAddress());
            locateAndAddOverlay(trackingItem, startOverlay);
            andowheremysliceguy = false;
        }

        if (trackingData.getCurrentAddress() != null && trackingData.getCurrentAddress().length() > 0 &&
                !trackingData.getCurrentAddress().equalsIgnoreCase("null")) {
            SliceApplication.logger.debug("C: " + trackingData.getCurrentAddress());
            TrackingEvent trackingItem = null;
            if (items != null && items.size() > 0) {
                // The current pin is copied from the first sorted event and keeps that event's own
                // location and coordinates; the current address text is only checked and logged,
                // not used as the location.
                trackingItem = items.get(0).clone();
            } else {
                trackingItem = new TrackingEvent();
            }
            trackingItem.setLabel(getString(R.string.current_address) + "\n" + trackingItem.getDescription());
            locateAndAddOverlay(trackingItem, currentOverlay);
            andowheremysliceguy = false;
        }
        if (trackingData.getDestinationAddress() != null && trackingData.getDestinationAddress().length() > 0 &&
                !trackingData.getDestinationAddress().equalsIgnoreCase("null")) {
            SliceApplication.logger.debug("D: " + trackingData.getDestinationAddress());
            TrackingEvent trackingItem = new TrackingEvent();
            trackingItem.setLabel(getString(R.string.destination_address));
            // The location text, which is also what gets geocoded, is the destination address
            // followed by the localized destination label in parentheses.
            trackingItem.setLocation(trackingData.getDestinationAddress() + " (" + getString(R.string.destination_address) + ")");
            locateAndAddOverlay(trackingItem, endOverlay);
            andowheremysliceguy = false;
        }
        LinearLayout opaqueLayout = (LinearLayout) findViewById(R.id.layoutOpaque);
        // With no address, a grey layer covers a fixed, disabled map at zoom level 4, and the
        // no-info panel replaces the event list.
        if (andowheremysliceguy) {
            opaqueLayout.setVisibility(View.VISIBLE);
            mapView.getController().setCenter(new GeoPoint(38100000, -99900000));
            mapView.getController().setZoom(4);
            mapView.setEnabled(false);
            noInfoLayout.setVisibility(View.VISIBLE);
            itemsListView.setVisibility(View.GONE);
        } else {
            opaqueLayout.setVisibility(View.GONE);
            noInfoLayout.setVisibility(View.GONE);
            itemsListView.setVisibility(View.VISIBLE);
        }
        trackingNumberView.setText(trackingData.getTrackingNumber());

        if (trackingData.getService() != null) {
            DayCounter.setServiceText(orderServiceView, trackingData.getService().getName());
        }
        // Index 0 of the returned texts is the day count shown next to the days label, and index 2
        // is the delivery text.
        String[] daysUntil = DayCounter.getDeliveryTexts(trackingData.getStatus(), trackingData, false);
        deliverView.setText(daysUntil[2]);
        daysUntilView.setText(daysUntil[0]);
        // The exact string "1" selects the singular day text; every other value, null included,
        // selects the plural.
        if ("1".equals(daysUntil[0])) {
            daysAwayView.setText(getString(R.string.tracking_text_day, ""));
        } else {
            daysAwayView.setText(getString(R.string.tracking_text_days, ""));
        }

        // The day-count row shows only for status 1 or 2 and only when a count was produced.
        if ((trackingData.getStatus() == 1 || trackingData.getStatus() == 2) &&
                daysUntil[0] != null) {
            daysUntilLayout.setVisibility(View.VISIBLE);
        } else {
            daysUntilLayout.setVisibility(View.GONE);
        }

        if (trackingData.getShipperName() != null) {
            // The shipper name has its spaces replaced by underscores and is put into the logo
            // file name, so "Foo Bar" becomes logoFoo_Bar.png.
            String netUrl = String.format("http://www.parcel-tracker.example/images/shipper/70px/logo%1s.png",
                    trackingData.getShipperName().replace(" ", "_"));
            merchantImage.setImageUrl(netUrl);
        }

        // Both the tracking number and the site text become link-colored and clickable only when
        // the package has a tracking URL.
        if (trackingData.getTrackingUrl() != null) {
            trackingNumberView.setTextColor(getResources().getColor(R.color.link_color));
            trackingNumberView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent intent = IntentFactory.createBrowserIntent();

                        if (StringUtils.isValidUrl(trackingData.getTrackingUrl())) {
                            intent.setData(Uri.parse(trackingData.getTrackingUrl()));
                        } else {
                            intent.setData(Uri.parse("https://" + trackingData.getTrackingUrl()));
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        // Any exception from building or starting the browser intent is logged and
                        // the tap does nothing more.
                        SliceApplication.logger.error(e);
                    }

                }
            });
            trackingSiteView.setTextColor(getResources().getColor(R.color.link_color));
            trackingSiteView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent intent = IntentFactory.createBrowserIntent();

                        if (StringUtils.isValidUrl(trackingData.getTrackingUrl())) {
                            intent.setData(Uri.parse(trackingData.getTrackingUrl()));
                        } else {
                            intent.setData(Uri.parse("https://" + trackingData.getTrackingUrl()));
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        SliceApplication.logger.error(e);
                    }

                }
            });
        }

    }

    /**
     * Fits and centers the map on the first pin of each overlay, using the same bounding-box steps
     * as addPointAndZoom, but without adding a pin or forcing a redraw.
     */
    private void zoomToAllPoints() {
        int minlat = 81000000;
        int minlon = 181000000;
        int maxlat = -81000000;
        int maxlon = -181000000;
        GeoPoint point;
        if (currentOverlay.size() > 0) {
            point = currentOverlay.getItem(0).getPoint();
            minlat = (minlat > point.getLatitudeE6()) ? point.getLatitudeE6() : minlat;
            maxlat = (maxlat < point.getLatitudeE6()) ? point.getLatitudeE6() : maxlat;
            minlon = (minlon > point.getLongitudeE6()) ? point.getLongitudeE6() : minlon;
            maxlon = (maxlon < point.getLongitudeE6()) ? point.getLongitudeE6() : maxlon;
        }
        if (endOverlay.size() > 0) {
            point = endOverlay.getItem(0).getPoint();
            minlat = (minlat > point.getLatitudeE6()) ? point.getLatitudeE6() : minlat;
            maxlat = (maxlat < point.getLatitudeE6()) ? point.getLatitudeE6() : maxlat;
            minlon = (minlon > point.getLongitudeE6()) ? point.getLongitudeE6() : minlon;
            maxlon = (maxlon < point.getLongitudeE6()) ? point.getLongitudeE6() : maxlon;
        }
        if (startOverlay.size() > 0) {
            point = startOverlay.getItem(0).getPoint();
            minlat = (minlat > point.getLatitudeE6()) ? point.getLatitudeE6() : minlat;
            maxlat = (maxlat < point.getLatitudeE6()) ? point.getLatitudeE6() : maxlat;
            minlon = (minlon > point.getLongitudeE6()) ? point.getLongitudeE6() : minlon;
            maxlon = (maxlon < point.getLongitudeE6()) ? point.getLongitudeE6() : maxlon;
        }
        mapView.getController().zoomToSpan(maxlat - minlat, maxlon - minlon);
        mapView.getController().animateTo(new GeoPoint((maxlat + minlat) / 2, (maxlon + minlon) / 2));
    }

    /**
     * Map overlay that holds pins sharing one marker image and draws each pin's title in a black
     * rounded box above the marker. Tapping a pin shows its title and snippet in a dialog.
     */
    public final class PointerOverlay extends ItemizedOverlay<OverlayItem> {

        /**
         * Label text size and the space added around the text bounds on every side, both in
         * pixels.
         */
        private static final int TEXT_SIZE = 13;
        private static final int PADDING = 8;

        /**
         * Reference to the outer activity, used by onTap to show the pin dialog.
         */
        private TrackingMapActivity activity = TrackingMapActivity.this;

        /**
         * Backing list that createItem reads by index; it must only change through addItem so
         * populate stays in step with it.
         */
        private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

        /**
         * Height of the marker bitmap in pixels, used to lift the label just above the marker,
         * whose bottom center sits on the point (boundCenterBottom).
         */
        private int bitmapHeight;

        /**
         * Sets the marker bounds only; it does not call populate or read the bitmap height.
         */
        private PointerOverlay(Drawable defaultMarker) {
            super(ItemizedOverlay.boundCenterBottom(defaultMarker));
        }

        /**
         * The byte argument only picks this constructor. The marker must be a BitmapDrawable or
         * the cast throws; populate is called while the list is still empty so the overlay is in a
         * valid state before any pin arrives.
         */
        public PointerOverlay(Drawable defaultMarker, byte asdf) {
            super(ItemizedOverlay.boundCenterBottom(defaultMarker));
            BitmapDrawable drawable = (BitmapDrawable) defaultMarker;
            bitmapHeight = drawable.getBitmap().getHeight();
            populate();
        }

        /**
         * populate must follow every change to the list, because ItemizedOverlay rebuilds its
         * items through createItem and size only when populate is called.
         */
        public void addItem(OverlayItem item) {
            items.add(item);
            populate();
        }

        @Override
        protected OverlayItem createItem(int i) {
            return items.get(i);
        }

        @Override
        public void draw(Canvas canvas, MapView view, boolean shadow) {
            super.draw(canvas, view, shadow);
            for (OverlayItem overlayItem : items) {
                GeoPoint geopoint = overlayItem.getPoint();
                Point mappoint = new Point();
                // Converts the pin's microdegree position to screen pixels for the current pan and
                // zoom.
                view.getProjection().toPixels(geopoint, mappoint);

                TextPaint textPaint = new TextPaint();
                Paint backgroundPaint = new Paint();
                Rect textRect = new Rect();

                textPaint.setTextSize(TEXT_SIZE);
                // Measures the title first so the box can be sized around it.
                textPaint.getTextBounds(overlayItem.getTitle(), 0, overlayItem.getTitle().length(), textRect);
                // A negative inset grows the box: text bounds of 40 by 10 pixels become 56 by 26
                // with PADDING 8.
                textRect.inset(-PADDING, -PADDING);
                // Centers the box on the pin horizontally and places its bottom edge at the top of
                // the marker image.
                textRect.offsetTo(mappoint.x - textRect.width() / 2, mappoint.y - bitmapHeight
                        - textRect.height());

                textPaint.setTextAlign(Align.CENTER);
                textPaint.setTextSize(TEXT_SIZE);
                textPaint.setDither(true);
                textPaint.setARGB(255, 255, 255, 255);

                backgroundPaint.setARGB(255, 0, 0, 0);
                backgroundPaint.setDither(true);
                backgroundPaint.setShadowLayer(5, 2, 2, Color.GRAY);

                backgroundPaint.setAntiAlias(true);
                textPaint.setAntiAlias(true);

                canvas.drawRoundRect(new RectF(textRect), 3, 3, backgroundPaint);
                // With center alignment the x value is the box center, and the baseline sits
                // PADDING above the box bottom.
                canvas.drawText(overlayItem.getTitle(), textRect.left + textRect.width() / 2, textRect.bottom
                        - PADDING, textPaint);
            }
        }

        @Override
        protected boolean onTap(int i) {
            OverlayItem item = items.get(i);
            if (item != null) {
                Bundle bundle = new Bundle();
                bundle.putString("key_title", item.getTitle());
                bundle.putString("key_message", item.getSnippet());
                // Managed dialogs are created once per id and reused, so the old one is removed
                // first; otherwise every tap would show the first tapped pin's text.
                activity.removeDialog(DIALOG_CUSTOM_MESSAGE);
                activity.showDialog(DIALOG_CUSTOM_MESSAGE, bundle);
                return true;
            }

            return false;
        }

        /**
         * Count of pins, which ItemizedOverlay uses together with createItem during populate.
         */
        public int size() {
            return items.size();

        }
    }

    private MapView mapView;
    private ListView itemsListView;

    private TextView trackingNumberView;
    private TextView trackingSiteView;
    private TextView orderServiceView;
    private TextView deliverView;
    private TextView daysUntilView;
    private TextView daysAwayView;
    private LinearLayout daysUntilLayout;
    private LinearLayout noInfoLayout;
    private ImageView toggleMapButton;
    private LinearLayout mapLayout;

    /**
     * One overlay per pin kind, each with its own marker image; they are added to the map in
     * start, current, end order, and the map draws overlays in list order.
     */
    private PointerOverlay startOverlay;
    private PointerOverlay currentOverlay;
    private PointerOverlay endOverlay;

    private static final int DIALOG_NO_INTERNET = 1;
    private static final int DIALOG_CUSTOM_MESSAGE = 2;
    private static final int DIALOG_ERROR = 3;

    /**
     * Order package from the intent extra "key_data", read in each onResume. It is also saved
     * through the order DAO after geocoding fills in coordinates.
     */
    OrderPackage trackingData = null;

    private ArrayList<TrackingEvent> items = new ArrayList<TrackingEvent>();

    /**
     * Whether the map section is shown; kept across recreation under the key "mShowingMap".
     */
    boolean showingMap = true;

    private List<Overlay> overlays;
    private RemoteImageView merchantImage;
    /**
     * Progress dialog shown while a logout runs; onStateChanged dismisses it and clears this field
     * once the logout finishes or fails.
     */
    private ProgressDialog logoutDialog;
    /**
     * Set at the end of the first onResume so later resumes update the texts but do not add the
     * same pins again.
     */
    private boolean pinsPlaced = false;

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up views, the list adapter over items, and the three pin overlays. The data itself
        // is loaded in onResume, not here.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tracking_map);

        mapView = (MapView) findViewById(R.id.mapview);
        // Built-in zoom controls are turned off; the map is zoomed from code through zoomToSpan
        // and setZoom.
        mapView.setBuiltInZoomControls(false);

        itemsListView = (ListView) findViewById(R.id.itemsListView);
        // The adapter wraps the same items list that onResume refills, so notifyDataSetChanged is
        // enough to show new events.
        itemsListView.setAdapter(new TrackingEventAdapter(this, items));
        itemsListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                TrackingEventAdapter adapter = (TrackingEventAdapter) parent.getAdapter();
                // Tapping an event opens the detail screen with that event passed as the
                // KEY_TRACKING_INFO extra.
                TrackingEvent item = (TrackingEvent) adapter.getItem(pos);
                if (item != null) {
                    Intent intent = IntentFactory.createTrackingDetailIntent();
                    intent.putExtra(Constants.KEY_TRACKING_INFO, item);
                    startActivity(intent);
                }
            }
        });

        trackingNumberView = (TextView) findViewById(R.id.textTrackingNumber);
        trackingSiteView = (TextView) findViewById(R.id.textTrackingSite);
        orderServiceView = (TextView) findViewById(R.id.textOrderService);
        deliverView = (TextView) findViewById(R.id.textDeliver);
        daysUntilView = (TextView) findViewById(R.id.textDaysUntil);
        daysAwayView = (TextView) findViewById(R.id.textDaysAway);
        daysUntilLayout = (LinearLayout) findViewById(R.id.layoutDaysUntil);
        toggleMapButton = (ImageView) findViewById(R.id.btnToggleMap);
        mapLayout = (LinearLayout) findViewById(R.id.layoutMap);

        overlays = mapView.getOverlays();
        startOverlay = new PointerOverlay(getResources().getDrawable(R.drawable.mappointer_start), (byte) 0);
        overlays.add(startOverlay);
        currentOverlay = new PointerOverlay(getResources().getDrawable(R.drawable.mappointer_current), (byte) 0);
        overlays.add(currentOverlay);
        endOverlay = new PointerOverlay(getResources().getDrawable(R.drawable.mappointer_end), (byte) 0);
        overlays.add(endOverlay);

        noInfoLayout = (LinearLayout) findViewById(R.id.layoutNoInfo);

        toggleMapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the flag, then updates the arrow and map visibility to match.
                showingMap = !showingMap;
                updateToggleView();
            }
        });

        merchantImage = (RemoteImageView) findViewById(R.id.imageMerchant);

        View refreshButton = findViewById(R.id.btnHeaderReferesh);
        // The header's refresh and search buttons are hidden on this screen.
        refreshButton.setVisibility(View.GONE);
        View searchButton = findViewById(R.id.btnHeaderSearch);
        searchButton.setVisibility(View.GONE);

        if (savedInstanceState != null) {
            // Restores the map toggle state; updateToggleView in onResume applies it.
            showingMap = savedInstanceState.getBoolean("mShowingMap");
        }
        SliceApplication.instance.setReady(true);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        if (DIALOG_NO_INTERNET == id) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.error_title));
            builder.setMessage(getString(R.string.error_no_internet));
            dialog = builder.create();
        } else if (DIALOG_CUSTOM_MESSAGE == id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(args.getString("key_title"));
            builder.setMessage(args.getString("key_message"));
            dialog = builder.create();
        } else if (DIALOG_ERROR == id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.error_title));
            String errorDescription = args.getString("key_error_description");
            builder.setMessage(errorDescription);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removing the error dialog on OK forces a rebuild next time, so a later error
                    // shows its own description and not the cached one.
                    removeDialog(DIALOG_ERROR);
                }
            });

            dialog = builder.create();
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.no_refresh_menu, menu);
        return true;
    }

    /**
     * Settings opens the settings screen; logout shows a progress dialog and starts the logout,
     * whose outcome arrives in onStateChanged. Other items report not handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.mnuSettings:
            startActivity(IntentFactory.createSettingsIntent());
            break;
        case R.id.mnuLogout:
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setTitle(null);
            dialog.setMessage(getString(R.string.dialog_logout_message));
            dialog.show();
            // Kept so onStateChanged can dismiss it when the logout ends.
            logoutDialog = dialog;
            SliceApplication.logoutHelper.logout();
            break;
        default:
            handled = false;
            break;
        }
        return handled;
    }

    @Override
    public void onPause() {
        // Stops state callbacks while the activity is paused, matching addListener in onResume.
        SliceApplication.lifecycleTracker.removeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        SliceApplication.logger.debug("RESUME");
        super.onResume();
        SliceApplication.lifecycleTracker.addListener(this);

        // This should never be null. If somehow it is this
        // will simply crash the app.

        if (getIntent() != null) {
            trackingData = (OrderPackage) getIntent().getSerializableExtra("key_data");
        }

        if (trackingData.getTrackingInfo() != null && trackingData.getTrackingInfo().getEvents() != null) {
            items.clear();
            items.addAll(trackingData.getTrackingInfo().getEvents());
            Collections.sort(items, MerchantComparators.comparatorItemTitle);
            ((TrackingEventAdapter) itemsListView.getAdapter()).notifyDataSetChanged();
        }

        boolean andowheremysliceguy = true;
        if (trackingData.getOriginAddress() != null && trackingData.getOriginAddress().length() > 0 &&
                !trackingData.getOriginAddress().equalsIgnoreCase("null")) {
            SliceApplication.logger.debug("O: " + trackingData.getOriginAddress());
            TrackingEvent trackingItem = null;
            if (items != null && items.size() > 0) {
                // The origin pin borrows its description from the last event in the sorted list,
                // copied through clone so the list entry itself is not changed.
                trackingItem = items.get(items.size() - 1).clone();
            } else {
                trackingItem = new TrackingEvent();
            }

            trackingItem.setLabel(getString(R.string.original_address) + "\n" + trackingItem.getDescription());
            trackingItem.setLocation(trackingData.getOriginAddress());
            // Clears the copied coordinates so locateAndAddOverlay geocodes the origin address and
            // does not reuse the event's position.
            trackingItem.setLatitudeE6(0);
            trackingItem.setLongitudeE6(0);
            // Pins are added only on the first resume; without this check every return to the
            // screen would add another pin to each overlay.
            if (!pinsPlaced) locateAndAddOverlay(trackingItem, startOverlay);
            andowheremysliceguy = false;
        }

        if (trackingData.getCurrentAddress() != null && trackingData.getCurrentAddress().length() > 0 &&
                !trackingData.getCurrentAddress().equalsIgnoreCase("null")) {
            SliceApplication.logger.debug("C: " + trackingData.getCurrentAddress());
            TrackingEvent trackingItem = null;
            if (items != null && items.size() > 0) {
                // The current pin is copied from the first sorted event and keeps that event's own
                // location and coordinates.
                trackingItem = items.get(0).clone();
            } else {
                trackingItem = new TrackingEvent();
            }
            trackingItem.setLabel(getString(R.string.current_address) + "\n" + trackingItem.getDescription());
            if (!pinsPlaced) locateAndAddOverlay(trackingItem, currentOverlay);
            andowheremysliceguy = false;
        }
        if (trackingData.getDestinationAddress() != null && trackingData.getDestinationAddress().length() > 0 &&
                !trackingData.getDestinationAddress().equalsIgnoreCase("null")) {
            SliceApplication.logger.debug("D: " + trackingData.getDestinationAddress());
            TrackingEvent trackingItem = new TrackingEvent();
            trackingItem.setLabel(getString(R.string.destination_address));
            // The location text, which is also what gets geocoded, is the destination address
            // followed by the localized destination label in parentheses.
            trackingItem.setLocation(trackingData.getDestinationAddress() + " (" + getString(R.string.destination_address) + ")");
            if (!pinsPlaced) locateAndAddOverlay(trackingItem, endOverlay);
            andowheremysliceguy = false;
        }
        // Set even when no address was usable, so a later resume does not try to place pins again.
        pinsPlaced = true;
        LinearLayout opaqueLayout = (LinearLayout) findViewById(R.id.layoutOpaque);
        // With no address, a grey layer covers a fixed, disabled map at zoom level 4, and the
        // no-info panel replaces the event list.
        if (andowheremysliceguy) {
            opaqueLayout.setVisibility(View.VISIBLE);
            mapView.getController().setCenter(new GeoPoint(38100000, -99900000));
            mapView.getController().setZoom(4);
            mapView.setEnabled(false);
            noInfoLayout.setVisibility(View.VISIBLE);
            itemsListView.setVisibility(View.GONE);
        } else {
            opaqueLayout.setVisibility(View.GONE);
            noInfoLayout.setVisibility(View.GONE);
            itemsListView.setVisibility(View.VISIBLE);
        }
        trackingNumberView.setText(trackingData.getTrackingNumber());

        if (trackingData.getService() != null) {
            DayCounter.setServiceText(orderServiceView, trackingData.getService().getName());
        }
        String[] daysUntil = DayCounter.getDeliveryTexts(trackingData.getStatus(), trackingData, false);
        deliverView.setText(daysUntil[2]);
        daysUntilView.setText(daysUntil[0]);
        // The exact string "1" selects the singular day text; every other value, null included,
        // selects the plural.
        if ("1".equals(daysUntil[0])) {
            daysAwayView.setText(getString(R.string.tracking_text_day, ""));
        } else {
            daysAwayView.setText(getString(R.string.tracking_text_days, ""));
        }

        // The day-count row shows only for status 1 or 2 and only when a count was produced.
        if ((trackingData.getStatus() == 1 || trackingData.getStatus() == 2) &&
                daysUntil[0] != null) {
            daysUntilLayout.setVisibility(View.VISIBLE);
        } else {
            daysUntilLayout.setVisibility(View.GONE);
        }

        if (trackingData.getShipperName() != null) {
            // The shipper name has its spaces replaced by underscores and is put into the logo
            // file name.
            String netUrl = String.format("http://www.parcel-tracker.example/images/shipper/70px/logo%1s.png",
                    trackingData.getShipperName().replace(" ", "_"));
            merchantImage.setImageUrl(netUrl);
        }

        if (trackingData.getTrackingUrl() != null) {
            trackingNumberView.setTextColor(getResources().getColor(R.color.link_color));
            trackingNumberView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent intent = IntentFactory.createBrowserIntent();

                        if (StringUtils.isValidUrl(trackingData.getTrackingUrl())) {
                            intent.setData(Uri.parse(trackingData.getTrackingUrl()));
                        } else {
                            intent.setData(Uri.parse("https://" + trackingData.getTrackingUrl()));
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        SliceApplication.logger.error(e);
                    }

                }
            });
            trackingSiteView.setTextColor(getResources().getColor(R.color.link_color));
            trackingSiteView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent intent = IntentFactory.createBrowserIntent();

                        if (StringUtils.isValidUrl(trackingData.getTrackingUrl())) {
                            intent.setData(Uri.parse(trackingData.getTrackingUrl()));
                        } else {
                            intent.setData(Uri.parse("https://" + trackingData.getTrackingUrl()));
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        SliceApplication.logger.error(e);
                    }

                }
            });
        }

        // Applies showingMap, which may have been restored in onCreate.
        updateToggleView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putBoolean("mShowingMap", showingMap);
    }

    /**
     * Shows a dialog, with or without arguments. A BadTokenException, thrown when the activity's
     * window can no longer show dialogs, is caught and the dialog is dropped.
     */
    public final void showDialogSafely(int id, Bundle args) {
        try {
            if (args != null) {
                showDialog(id, args);
            } else {
                showDialog(id);
            }
        } catch (WindowManager.BadTokenException e) {
            // ignore.
        }
    }

    @Override
    public final void onStateChanged(ActionType actionType, ActionState actionState,
            final Bundle bundle) {
        if (RequestType.LOGOUT == actionType) {
            // The progress dialog closes on either outcome and the field is cleared so it is
            // dismissed only once.
            if (logoutDialog != null && (actionState == ActionState.STATE_DONE || actionState == ActionState.STATE_ERROR)) {
                logoutDialog.dismiss();
                logoutDialog = null;
            }
            if (actionState == ActionState.STATE_DONE) {
                startActivity(IntentFactory.createLoginIntent());
                finish();
            }
        }
        if (actionState == ActionState.STATE_ERROR) {
            // Dialog work is posted to the UI thread because the callback may arrive on another
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errorDescription = ServiceError.getDescription(bundle);
                    // Falls back to the generic error text when the bundle carries no description.
                    if (StringUtils.isEmpty(errorDescription)) {
                        errorDescription = getString(R.string.error_default_message);
                    }
                    // The description is put into the same bundle, which becomes the dialog args
                    // read by onCreateDialog.
                    bundle.putString("key_error_description", errorDescription);
                    showDialogSafely(DIALOG_ERROR, bundle);
                }
            });
        }

    }

    /**
     * Task to geocode an outside address
     *
     */
    protected final class GeocodeTask extends AsyncTask<Void, Void, GeoPoint> {

        private TrackingMapActivity activity = TrackingMapActivity.this;

        private TrackingEvent trackingItem;
        private PointerOverlay overlay;

        public GeocodeTask(TrackingEvent trackingItem, PointerOverlay overlay) {
            this.trackingItem = trackingItem;
            this.overlay = overlay;
        }

        /**
         * Asks for at most one match and converts its degrees to microdegrees by multiplying by
         * 1E6 and casting to int, which truncates: 40.7128 becomes 40712800. It returns null when
         * nothing matched or an IOException occurred.
         */
        private GeoPoint geocodeAddress() {
            Geocoder coder = new Geocoder(SliceApplication.instance);
            GeoPoint point = null;
            try {
                List<Address> locs = coder.getFromLocationName(trackingItem.getLocation(), 1);
                SliceApplication.logger.debug("LOC: " + locs);
                if (locs != null && locs.size() > 0) {
                    Address location = locs.get(0);
                    point = new GeoPoint((int) (location.getLatitude() * 1E6),
                            (int) (location.getLongitude() * 1E6));
                    SliceApplication.logger.debug("LOC: " + trackingItem.getLocation() + " " + point);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return point;
        }

        @Override
        protected GeoPoint doInBackground(Void... params) {
            // Runs off the UI thread, because the geocoder lookup can block on network access.
            return geocodeAddress();
        }

        @Override
        protected void onPostExecute(GeoPoint point) {
            // Runs on the UI thread. The coordinates are stored on the event first, the order
            // package is then saved through the order DAO, and finally the pin is added and the
            // map refit.
            if (point != null) {
                trackingItem.setLatitudeE6(point.getLatitudeE6());
                trackingItem.setLongitudeE6(point.getLongitudeE6());
                SliceApplication.dataStore.getOrderDao().update(activity.trackingData);
                // Each finished lookup refits the map, so the view grows to include pins as their
                // addresses resolve.
                activity.addPointAndZoom(trackingItem, overlay);
            }
        }

    }
}
