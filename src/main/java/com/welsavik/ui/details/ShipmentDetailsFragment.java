/*
 * Shows the details of one shipment from the local database and keeps that screen current.
 * loadShipmentData resolves the shipment id from the fragment arguments, or from a
 * push-notification resource href. It then fills the shipment, items, order, history and share
 * fields. refreshViews binds those fields to the views and the Mapbox map through
 * ShipmentDetailsMapHelper. Lifecycle callbacks forward to the MapView and open or close an
 * app-indexing action. EventBus subscribers for item and shipment job results call
 * refreshShipment, which reloads the data and rebinds the views, and the edit and delete menu
 * actions pass through handleMenuItem.
 */
package com.welsavik.ui.details;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.gdpr.ConditionCheck;
import app.order.details.ShipmentCheckTask;
import app.order.details.ShipmentImageCallback;
import app.order.details.TrackingImageCallback;
import app.order.details.MerchantTrackingCallback;
import app.order.details.AmazonTrackingClickListener;
import app.order.details.ShipmentMenuClickListener;
import app.order.details.DismissDialogListener;
import app.order.details.MarkDeliveredClickListener;
import app.order.details.ShipmentHistoryAdapter;
import app.order.details.ShipmentItemsAdapter;
import app.order.details.ShipmentEditClickListener;
import app.order.details.ShipmentTouchListener;
import app.auth.link.IntentFactory;
import app.db.ShoppingApplicationDao;
import app.di3.ActivityComponentImpl;
import app.slice.order.ShipmentHelper;
import app.slice.order.AppConfig;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mapbox.mapboxsdk.maps.MapView;
import com.welsavik.R;
import com.welsavik.SliceApplication;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.model.ShipmentShare;
import com.welsavik.common.ui.ScrollViewCallback;
import com.welsavik.common.ui.utils.ActivityHelper;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.common.utils.SortHelper;
import com.welsavik.common.utils.StringUtils;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.controller.ShipmentController;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.item.CreateItemJob;
import com.welsavik.network.job.item.DeleteItemJob;
import com.welsavik.network.job.item.UpdateItemImageJob;
import com.welsavik.network.job.item.UpdateItemJob;
import com.welsavik.network.job.item.UpdateItemReturnedStatusJob;
import com.welsavik.network.job.shipment.UpdateShipmentJob;
import com.welsavik.network.job.shipment.UpdateShipmentStatusJob;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;
import com.welsavik.ui.event.ChangeType;
import com.welsavik.ui.event.UpdatedShipmentUIEvent;

import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShipmentDetailsFragment 
extends BaseFragment 
implements PopupMenu.OnMenuItemClickListener, OnMapReadyCallback {

    /**
     * Built once when the class loads, from the application's package name; the shipment key is
     * appended as a final path segment, so key 42 gives ".../slice/shipment_details/42".
     */
    public static final Uri appIndexUri = Uri.parse("android-app://" + SliceApplication.instance.getPackageName() + "/slice/shipment_details/");
    /**
     * Static, so every instance shares it; refreshViews sets it and onStop reuses it to end the
     * same indexing action that was started.
     */
    public static String appIndexTitle = "";

    public TextView  infoText;
    public View  lastRowDivider;

    /**
     * Besides injection, onCreate assigns this field explicitly from the activity component.
     */
    @Inject
    public ShipmentController  shipmentController;
    public TextView  statusText;
    
    public TextView  statusDetailText;
    public ImageView  quickActionsButton;
    /**
     * Built in onCreateView around the fragment's own items list; refreshViews asks it for one row
     * view per entry of items.
     */
    public ShipmentItemsAdapter  itemsAdapter;
    public View  trackingInfoRow;
    /**
     * Re-read from the database on each loadShipmentData and onResume; stays null when no row
     * matches shipmentId, and every view binding checks for that.
     */
    public Shipment  shipment;
    
    public View  opaqueView;
    
    /**
     * Created lazily at the end of refreshViews when null, and set back to null in onDestroyView
     * so a recreated view gets a fresh helper.
     */
    public ShipmentDetailsMapHelper  mapHelper;
    /**
     * Refilled in place by loadShipmentData, then sorted with SortHelper.comparatorItems; an empty
     * result finishes the activity.
     */
    public List<Item>  items;
    public LinearLayout  itemsLayout;
    public ListView  historyListView;
    
    public View  noMapStatusLayout;
    
    public ShipmentHistoryAdapter  historyAdapter;
    public View  emailReceiptRow;
    public View  historyDivider;
    
    public GoogleApiClient  googleApiClient;
    public TextView  itemListHeader;
    public TextView  statusLabel;
    /**
     * The first share returned by getShares(id, true); it is used only when shipmentShares is
     * empty, to show the sender's email.
     */
    public ShipmentShare  shipmentShare;
    public ImageView  markDeliveredButton;
    public ImageView  toggleTrackingHistoryIcon;
    
    public ScrollView  scrollView;
    public Button  amazonTrackingButton;
    
    public View  returnItemRow;
    
    /**
     * Refilled in place from shipmentHistoryDao on each load; when it is empty, the history toggle
     * shows the no-history text.
     */
    public List<Shipment.History>  historyList;
    /**
     * Flipped by the toggle row's click listeners and saved in onSaveInstanceState; refreshViews
     * resets it to false when there is no history.
     */
    public boolean  historyOpened = false;
    
    public ImageView  shipperLogo;
    public View  shareWithRow;
    public TextView  shareWithText;
    public TextView  addressText;
    
    /**
     * True while a push-notification href was present but no shipment id could be parsed from it;
     * onResume then shows a progress dialog and checks again after a delay.
     */
    public boolean  waitingForNewData = false;
    /**
     * Shares this user made to others; when non-empty, their recipient emails fill the share row,
     * taking precedence over shipmentShare.
     */
    public List<ShipmentShare>  shipmentShares;
    
    public View  orderDetailsRow;
    public MapView  mapView;
    public View  toggleTrackingHistoryRow;
    public TextView  trackingInfoText;
    public View  fromToRow;
    
    public ImageView  merchantLogo;
    public TextView  toggleTrackingHistoryText;
    /**
     * A boxed Long, so null can mean "no id"; loadShipmentData turns an absent or zero argument
     * into null before trying the push href.
     */
    public Long  shipmentId;
    /**
     * Found through orderShipmentDao only when the shipment exists; when it is null, refreshViews
     * hides the order row, both logos and the last divider.
     */
    public Order  order;
    
    /**
     * Read from the arguments only when no shipment id was given; values 2 and 4 overwrite the
     * stored shipment status in loadShipmentData.
     */
    public int  pnMessageType = 0;
    
    /**
     * Holds the MapboxMap passed to onMapReady; it is cleared in onDestroyView, and a null value
     * means the map is not ready for drawing.
     */
    public MapboxMap  googleMap;
    public boolean  viewCreated = false; // set once the view is built; onResume then draws the map once
    
    /**
     * The resource reference from a push notification; StringUtils.parseHref turns it into the
     * shipment id.
     */
    public String  pnResourceHref = null;

    /**
     * The three lists are created once here; loadShipmentData clears and refills these same list
     * objects rather than replacing them.
     */
    public ShipmentDetailsFragment() {
        items = new ArrayList<Item>();
        historyList = new ArrayList<Shipment.History>();
        shipmentShares = new ArrayList<ShipmentShare>();
    }

    /**
     * Runs when getMapAsync delivers the map. It gives the map to the helper, clears it, and draws
     * the route unless hasTrackableShipper is true, in which case refreshViews shows the status
     * steps instead. The helper may be null when the map arrives after onDestroyView.
     */
    @Override
    public void onMapReady(MapboxMap map) {
        googleMap = map;
        if (mapHelper != null) {
            mapHelper.mapView = googleMap;
            mapHelper.clear();
            if (!hasTrackableShipper(shipment)) {
                mapHelper.showMap(appConfig);
            }
        }
    }

    /**
     * Besides the base behaviour, it finishes the whole host activity when the arguments carry
     * key_dismiss_activity_on_finish set to true.
     */
    @Override
    public void popBackStackIfNeeded() {
        super.popBackStackIfNeeded();
        
        Bundle args = getArguments();
        if (args != null) {
            if (args.getBoolean("key_dismiss_activity_on_finish", false)) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
    /**
     * Keeps the delayed not-found alert to one showing, even when several onResume calls each post
     * their own timeout check.
     */
    public boolean  notFoundDialogShown = false;

    /**
     * Pulls the dependencies from the activity's component, loads the shipment data before any
     * view exists, and registers with the EventBus; onDestroy is the matching unregister.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
 super.onCreate(savedInstanceState);
 ActivityComponentImpl component = ((BaseActivity)getActivity()).activityComponent;
 // Each getter result is checked so a null from the component throws NullPointerException with
 // this message at once, rather than failing later at first use.
 Objects.requireNonNull(component.appComponent.getApplication(), "Cannot return null from a non-@Nullable component method");
 this.eventBus = Objects.requireNonNull(component.appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method");
 this.amplitudeHelper = Objects.requireNonNull(component.appComponent.getAmplitudeHelper(), "Cannot return null from a non-@Nullable component method");
 Objects.requireNonNull(component.appComponent.getBranchHelper(), "Cannot return null from a non-@Nullable component method");
 Objects.requireNonNull(component.appComponent.getFirebaseHelper(), "Cannot return null from a non-@Nullable component method");
 this.appConfig = Objects.requireNonNull(component.appComponent.getAppConfig(), "Cannot return null from a non-@Nullable component method");
 this.database = Objects.requireNonNull(component.appComponent.getDatabase(), "Cannot return null from a non-@Nullable component method");
 this.picasso = Objects.requireNonNull(component.appComponent.getPicasso(), "Cannot return null from a non-@Nullable component method");
 this.preferences = Objects.requireNonNull(component.appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
 Objects.requireNonNull(component.appComponent.getScraperServiceFactory(), "Cannot return null from a non-@Nullable component method");
 this.webAuthListener = Objects.requireNonNull(component.appComponent.getWebAuthListener(), "Cannot return null from a non-@Nullable component method");
 this.shipmentController = Objects.requireNonNull(component.appComponent.getShipmentController(), "Cannot return null from a non-@Nullable component method");

        // The instance is retained across configuration changes only when the host activity's
        // check() returns false.
        setRetainInstance(!((ConditionCheck) getActivity()).check());
        
        // Must run before onCreateView: it initialises Mapbox, which has to happen before the
        // MapView in the layout is inflated, and it fills the lists that the adapters receive.
        loadShipmentData();

        // The options menu with edit and delete appears only when check() is false; with check()
        // true the quick actions button is used instead.
        if (!((ConditionCheck)getActivity()).check()) {
            setHasOptionsMenu(true);
        } else {
            setHasOptionsMenu(false);
        }
        
        // Connected in onStart and disconnected in onStop; refreshViews uses it to start the
        // app-indexing view action.
        googleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(AppIndex.API).build();

        // Registers this object's @Subscribe methods; the job result events below are then
        // delivered on the main thread.
        eventBus.register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.shipment_details, menu);
    }

    /**
     * Looks up every view, wires the MapView and the adapters, then runs refreshViews once so the
     * screen reflects data already loaded in onCreate. viewCreated is set last so that onResume
     * draws the map for this new view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout params of the root come from the layout alone and
        // the view is returned to the framework unattached.
        View view = inflater.inflate(R.layout.fragment_shipment_details,
                                     null,
                                     false);
        orderDetailsRow = view.findViewById(R.id.view_order_details);
        emailReceiptRow = view.findViewById(R.id.view_email_receipt);
        returnItemRow = view.findViewById(R.id.return_item);
        addressText = (TextView) view.findViewById(R.id.address);
        
        merchantLogo = (ImageView)view.findViewById(R.id.merchant_logo);
        fromToRow = view.findViewById(R.id.fromToRow);
        shipperLogo = (ImageView)view.findViewById(R.id.shipper);
        itemsLayout = (LinearLayout) view.findViewById(R.id.itemsListView);

        // The returned flag is read from the shipment as it is at view creation; with no shipment
        // it is false.
        itemsAdapter = new ShipmentItemsAdapter(getActivity(),
                                        R.layout.shipment_details_item,
                                        items,
                                        shipment != null ? shipment.isReturned() : false,
                                        picasso,
                                        database, 
                                        eventBus);
        itemListHeader = (TextView)view.findViewById(R.id.itemListHeader);
        statusText = (TextView) view.findViewById(R.id.statusText);
        statusDetailText = (TextView) view.findViewById(R.id.statusDetailText);
        statusLabel = (TextView) view.findViewById(R.id.status);
        opaqueView = view.findViewById(R.id.opaque);
        infoText = (TextView)view.findViewById(R.id.info);
        noMapStatusLayout = view.findViewById(R.id.layoutNoMapStatus);
        trackingInfoRow = view.findViewById(R.id.trackingInfoRow);
        lastRowDivider = view.findViewById(R.id.trackingInfoRowDivider);
        trackingInfoText = (TextView) trackingInfoRow.findViewById(R.id.trackingInfo);
        view.findViewById(R.id.statusRow);
        // The MapView needs each lifecycle call forwarded to it. onCreate is forwarded here, and
        // the fragment's onStart, onResume, onPause, onStop, onSaveInstanceState and onDestroyView
        // forward the rest.
        mapView = (MapView)view.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        mapView.setOnTouchListener(new ShipmentTouchListener(this));
        // The map arrives later through onMapReady; until then googleMap stays null and map
        // drawing in refreshShipment is skipped.
        mapView.getMapAsync(this);

        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);

        // When the layout has no scroll view of its own, the host activity's scroll view is used,
        // provided the activity implements ScrollViewCallback.
        if (scrollView == null) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity instanceof ScrollViewCallback) {
                scrollView = ((ScrollViewCallback) activity).getScrollView();
            }
        }

        toggleTrackingHistoryRow = view.findViewById(R.id.toggleTrackingHistoryRow);
        toggleTrackingHistoryText = (TextView) view.findViewById(R.id.toggleTrackingHistoryText);
        toggleTrackingHistoryIcon = (ImageView) view.findViewById(R.id.toggleTrackingHistoryIcon);
        historyListView = (ListView) view.findViewById(R.id.historyView);
        historyDivider = view.findViewById(R.id.historyViewDivider);
        // Receives the shipment loaded in onCreate together with the shared historyList;
        // setNotifyOnChange makes the adapter's own add and remove calls refresh the list.
        historyAdapter = new ShipmentHistoryAdapter(getActivity(),
                                                    shipment,
                                                    R.layout.shipment_details_history,
                                                    historyList);
        historyAdapter.setNotifyOnChange(true);
        historyListView.setAdapter(historyAdapter);

quickActionsButton = (ImageView) view.findViewById(R.id.quick_actions_button);
        // The opposite condition to the options menu: the quick actions button stays only when
        // check() is true.
        if (!(((ConditionCheck)getActivity()).check())) {
            quickActionsButton.setVisibility(View.GONE);
        }

        markDeliveredButton = (ImageView) view.findViewById(R.id.mark_delivered);
        
        // Gives the mark-delivered image a circular outline sized to the home floating button
        // dimension, converted from the dimension resource to whole pixels.
        ActivityHelper
           .setCircularOutline(markDeliveredButton, (int)getResources().getDimension(R.dimen.home_fab_size));
        
        emailReceiptRow = view.findViewById(R.id.view_email_receipt);

        amazonTrackingButton = (Button)view.findViewById(R.id.amazon_tracking);
        
        shareWithRow = view.findViewById(R.id.shareWith);
        shareWithText = (TextView) view.findViewById(R.id.shareWithText);
        // This lookup replaces the earlier trackingInfoRowDivider reference, so from here on
        // lastRowDivider points at the lastRowDividider view.
        lastRowDivider = view.findViewById(R.id.lastRowDividider);
        
        refreshViews();
        
        // Reset in onResume after the first map draw, so the draw happens once per created view.
        viewCreated = true;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Pairs with the register call in onCreate, so a retained instance stays subscribed until
        // the fragment is destroyed.
        eventBus.unregister(this);
    }

    /**
     * Besides destroying the MapView, it drops the helper and the map reference, because both are
     * tied to this view. The next onCreateView then builds a new helper, and onMapReady supplies a
     * new map.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mapView != null) {
            mapView.onDestroy();
        }
        
        mapHelper = null;
        googleMap = null;
    }

    /**
     * A successful change to an item's returned flag reloads the data and views but does not
     * redraw the map.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemReturnedStatusJob.UpdatedItemReturnedStatusEvent updateItemReturnedStatusEvent) {
        timber.log.Timber.tag("ShipmentDetailsFragment").v("onEvent UpdateItemReturnedStatusEvent " + updateItemReturnedStatusEvent.isSuccess());
        
        if (updateItemReturnedStatusEvent.isSuccess()) {
            refreshShipment(false);
        }
    }

    /**
     * Both the popup menu and the options menu go through handleMenuItem, so edit and delete
     * behave the same from either entry point.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return handleMenuItem(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleMenuItem(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * The edit action is hidden when no shipment is loaded or when the shipment is already
     * received; every other item keeps its inflated visibility.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        
        boolean hideMenu = false;
        if (shipment == null) {
            hideMenu = true;
        } else if (shipment.isReceived()) {
            hideMenu = true;
        }

        // hide the edit action
        if (hideMenu) {
            MenuItem item = menu.findItem(R.id.mnuEdit);
            item.setVisible(false);
        }
    }

    /**
     * Re-reads the shipment and decides among three cases. A known id shows the shipment, or pops
     * the back stack when the row is gone or marked deleted. A push-notification open without a
     * resolved id waits for the data. In every other case the fragment closes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mapView != null) {
            mapView.onResume();
        }
        
        if (shipmentId != null) {
            // Read fresh every resume, so edits made on the edit screen or deletions made
            // elsewhere are seen on return.
            shipment = database.shipmentDao.getShipmentByHref(shipmentId);
            if (shipment == null || shipment.isDeleted()) {
                timber.log.Timber.tag("ShipmentDetailsFragment").w("shipment not found for shipment id " + shipmentId);
                popBackStackIfNeeded();
                // Returns before refreshShipment, so nothing is bound to a missing or deleted
                // shipment.
                return;
            }
            timber.log.Timber.tag("ShipmentDetailsFragment").v("onResume, mMap is " + googleMap);
            // When the map is not ready, the helper is still asked to draw. When it is ready,
            // drawing happens only on the first resume after a new view, and later resumes leave
            // the map alone.
            if (googleMap == null) {
                if (!hasTrackableShipper(shipment)) {
                    mapHelper.showMap(appConfig);
                }
                viewCreated = false;
            } else {
                if (viewCreated) {
                    viewCreated = false;
                    if (!hasTrackableShipper(shipment)) {
                        mapHelper.showMap(appConfig);
                    }
                }
            }
        } else if (waitingForNewData) {
            if (shipmentId == null) {
                // the shipment from the push notification is not there yet, wait for it
                Bundle args = new Bundle();
                // Reached when a push href was given but no shipment id could be parsed from it; a
                // progress dialog covers the wait.
                args.putString("key_message", getString(R.string.dialog_loading_shipment));
                DialogFragmentManager.showDialogFragment(getActivity(),
                                                         DialogFragmentManager.DialogType.PROGRESS,
                                                         args);
                // Runs 20000 ms later, that is 20 seconds, and gives up quietly if the fragment
                // was detached or the wait already ended.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timber.log.Timber.tag("ShipmentDetailsFragment").v("checkForShipment after timeout " + 20000);
                        if (!isAdded()) {
                            return;
                        }

                        final ShipmentDetailsFragment fragment = ShipmentDetailsFragment.this;
                        if (!fragment.isAdded() || !waitingForNewData) {
                            return;
                        }

                        boolean found = false;
                        timber.log.Timber.tag("ShipmentDetailsFragment").v("checkForShipment " + fragment.shipmentId);
                        if (fragment.shipmentId != null) {
                            // Found only when shipmentId has become non-null and a matching row
                            // exists; the UI update then runs on the UI thread through
                            // ShipmentCheckTask.
                            fragment.shipment = fragment.database.shipmentDao.getShipmentByHref(fragment.shipmentId);
                            timber.log.Timber.tag("ShipmentDetailsFragment").v("checkForShipment " + fragment.shipment);
                            if (fragment.shipment != null) {
                                found = true;
                                waitingForNewData = false;
                                if (isAdded() && getActivity() != null) {
                                    getActivity().runOnUiThread(new ShipmentCheckTask(fragment));
                                }
                            }
                        }

                        // On a miss, the progress dialog is dismissed and a single error alert is
                        // shown; its OK result opens the home screen and leaves this page.
                        if (!found && isAdded() && getActivity() != null) {
                            DialogFragmentManager.dismissDialogFragment(getActivity(), DialogFragmentManager.DialogType.PROGRESS);
                            if (!notFoundDialogShown && isAdded()) {
                                notFoundDialogShown = true;
                                Bundle args = new Bundle();
                                args.putString("key_title", fragment.getString(R.string.error_title));
                                args.putString("key_message",
                                               fragment.getString(R.string.dialog_package_not_found));
                                args.putString("key_button_message_positive",
                                               fragment.getString(R.string.button_ok));
                                // The receiver is parcelled into the dialog arguments; its Handler
                                // is created on the thread running this Runnable, which is the one
                                // that built the outer Handler.
                                ResultReceiver resultReceiver =
                                        new ResultReceiver(new Handler()) {
                                    @Override
                                    public void onReceiveResult(int resultCode,
                                                                   Bundle resultData) {
                                        fragment.startActivity(IntentFactory.createHomeIntent(fragment.getActivity()));
                                        fragment.popBackStackIfNeeded();
                                    }
                                };
                                args.putParcelable("key_result_receiver", resultReceiver);
                                DialogFragmentManager.showDialogFragment(fragment.getActivity(),
                                                                         DialogFragmentManager.DialogType.ALERT,
                                                                         args);
                            }
                        }
                    }
                }, 20000);
            } else {
                waitingForNewData = false;
            }
        } else {
            // Reached when there is no id and nothing to wait for, such as arguments without
            // either key.
            timber.log.Timber.tag("ShipmentDetailsFragment").w("shipment not found because of null shipment id ");
            popBackStackIfNeeded();
        }
        
        // Still runs in the waiting case; it reloads and rebinds, and passes true so the map is
        // cleared and redrawn when it is ready.
        refreshShipment(true);
    }

    /**
     * Saves either the resolved shipment id or the push-notification state, never both, plus
     * whether the history list was open; the MapView saves its own state into the same bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
        
        if (shipmentId != null) {
            outState.putLong("key_shipment_id", shipmentId);
        } else {
            outState.putBoolean("waiting_for_new_data", waitingForNewData);
            outState.putInt("key_pn_message_type", pnMessageType);
            outState.putString("key_pn_resource_href", pnResourceHref);
        }
        outState.putBoolean("key_shipment_history_opened", historyOpened);
    }

    /**
     * The indexing client connects before any view action runs; the MapView gets its matching
     * start call.
     */
    @Override
    public void onStart() {

        super.onStart();
        
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
        
        if (mapView != null) {
            mapView.onStart();
        }
    }

    /**
     * Ends the indexing action for the current shipment, using the same URI form that refreshViews
     * starts it with, then disconnects; the MapView is stopped last.
     */
    @Override
    public void onStop() {
        super.onStop();
        
        if (googleApiClient != null) {
            if (shipment != null) {
                Uri uri = appIndexUri.buildUpon().appendPath("" + shipment.getKey()).build();
                Action action = Action.newAction(Action.TYPE_VIEW, appIndexTitle, uri);
                AppIndex.AppIndexApi.end(googleApiClient, action);
            }
            googleApiClient.disconnect();
        }
        
        if (mapView != null) {
            mapView.onStop();
        }
    }

    /**
     * Builds "shipper-tracking" for a known shipper. For example, shipper name "Acme" and tracking
     * "123" give "Acme-123", no name with tracking "123" gives "123", and nothing at all gives
     * emptyLabel when it is non-empty. For an unknown shipper it returns just the shipper name, or
     * "" when there is no shipper.
     */
    public final String shipperOrTrackingLabel(Shipment shipment, String emptyLabel) {
        String retval = shipment.getShipper() != null ? shipment.getShipper().getName() : "";
        if (!ShipmentHelper.isUnknownShipper(shipment.getShipper())) {
            if (!TextUtils.isEmpty(shipment.getTrackingNumber())) {
                if (!TextUtils.isEmpty(retval)) {
                    retval = retval + "-";
                }
                retval = retval + shipment.getTrackingNumber();
            }
            if (TextUtils.isEmpty(retval) && !TextUtils.isEmpty(emptyLabel)) {
                retval = emptyLabel;
            }
        }
        return retval;
    }

    /**
     * Returns true only for handled edit and delete items when a shipment is loaded; any other id,
     * or a null shipment, returns false so the caller can handle the event.
     */
    public final boolean handleMenuItem(MenuItem item) {
        boolean retval = false;
        if (shipment != null) {
            switch (item.getItemId()) {
                // The edit screen receives only the shipment key, under the same key_shipment_id
                // argument this fragment reads.
                case R.id.mnuEdit: {
                    Shipment shipment = this.shipment;

                    ((ConditionCheck) getActivity()).check();
                    Context context = getActivity();
                    
                    // open the edit page
                    long shipmentId = shipment.getKey();
                    Bundle args = new Bundle();
                    args.putLong("key_shipment_id", shipmentId);
                    
                    Intent intent = new Intent(context, EditShipmentActivity.class);
                    intent.putExtras(args);
                    context.startActivity(intent);
                    retval = true;
                } break;

                case R.id.mnuDelete: {
                    Shipment shipment = this.shipment;
                    // The shipment is marked deleted and saved locally before the list is told.
                    // Local reads then treat it as gone straight away; the list offers undo and
                    // deletes it on the server when its snackbar times out. With no list, it is
                    // deleted on the server here.
                    shipment.setDeleted(true);
                    
                    database.shipmentDao.addShipment(shipment);
                    
                    if (eventBus.hasSubscriberForEvent(UpdatedShipmentUIEvent.class)) {
                        eventBus.post(new UpdatedShipmentUIEvent(shipment, ChangeType.DELETE));
                    } else {
                        shipmentController.deleteShipment(shipment);
                    }
                    
                    // The host activity closes whichever path the delete took, so this screen
                    // never shows a deleted shipment.
                    getActivity().finish();
                    
                    retval = true;
                } break;

            }
        }
        return retval;
    }

    /**
     * Resolves the shipment id and reloads every data field from the database. It is called from
     * onCreate and again from each refreshShipment, so it must stay safe to repeat.
     */
    public final void loadShipmentData() {
        // Mapbox must be initialised with the access token before a MapView is created; repeating
        // the call on later reloads keeps the single instance.
        Mapbox.getInstance(getContext(),
                             AppConfig.mapboxAccessToken);

        Bundle args = getArguments();
        if (args != null) {
            // getLong returns 0 when the key is absent, which the next check maps to null.
            shipmentId = args.getLong("key_shipment_id");
        }
        
        // Compares the unboxed value, so an id of 0, whether stored or defaulted, counts as no id.
        if (shipmentId != null && shipmentId == 0) {
            shipmentId = null;
        }
        
        if (shipmentId == null) { // no shipment ID, means this fragment was opened via push notification
            if (args != null) {
                pnMessageType = args.getInt("key_pn_message_type");
                pnResourceHref = args.getString("key_pn_resource_href");
                if (!TextUtils.isEmpty(pnResourceHref)) {
                    timber.log.Timber.tag("ShipmentDetailsFragment").v("mPNResourceHref " + pnResourceHref);
                    
                    waitingForNewData = true;
                    
                    // For example, an href that parses to 57 sets shipmentId to 57 and clears the
                    // waiting flag; an href that cannot be parsed leaves shipmentId null and the
                    // waiting flag true.
                    shipmentId = StringUtils.parseHref(pnResourceHref);
                    timber.log.Timber.tag("ShipmentDetailsFragment").v("mShipmentId " + shipmentId);
                    
                    if (shipmentId != null) {
                        waitingForNewData = false;
                        // Writes the parsed id back into the arguments, so later reloads take the
                        // direct id path and skip this push handling, including the status
                        // overwrite below.
                        args.putLong("key_shipment_id", shipmentId);
                        Shipment shipment = database.shipmentDao.getShipmentByHref(shipmentId);
                        if (shipment != null) {
                            // The push type is written into the local status before the shipment
                            // is loaded for display: 2 stores DELIVERED and 4 stores
                            // OUT_FOR_DELIVERY, each with its display string. Other types leave
                            // the status unchanged.
                            if (pnMessageType == 2) { // delivery
                                shipment.setStatus(new Shipment.Status(Shipment.ShipmentStatus.DELIVERED.getValue(),
                                                                       getString(R.string.shipment_delivered)));
                                database.shipmentDao.addShipment(shipment);
                            } else if (pnMessageType == 4) { // out for delivery
                                shipment.setStatus(new Shipment.Status(Shipment.ShipmentStatus.OUT_FOR_DELIVERY.getValue(),
                                                                       getString(R.string.shipment_out_for_delivery)));
                                database.shipmentDao.addShipment(shipment);
                            }
                        }
                    }
                }
            }
        }

        if (shipmentId != null) {
            // May be null when the row does not exist yet; items, history and shares are still
            // loaded for the id.
            shipment = database.shipmentDao.getShipmentByHref(shipmentId);
            
            items.clear();
            // Items are gathered through the shipment-item link table, and the item, category and
            // order DAOs plus the default application query are passed along for the lookup.
            items.addAll(database.shipmentItemDao.getItemsByShipmentId(shipmentId,
                                                                                                  database.itemDao,
                                                                                                  database.categoryDao,
                                                                                                  database.orderDao,
                                                                                                  database.applicationDao.createDefaultQuery()));
            timber.log.Timber.tag("ShipmentDetailsFragment").v("mShipment " + shipment + " , item size " + items.size());
            Collections.sort(items, SortHelper.comparatorItems);
            
            if (shipment != null) {
                // Looked up only for an existing shipment; otherwise the order from the previous
                // load stays in the field.
                order = database.orderShipmentDao.findOrderByShipment(shipmentId, database.orderDao);
            }
            
            // load history
            historyList.clear();
            historyList.addAll(database.shipmentHistoryDao.getHistoryByShipmentId(shipmentId.longValue()));
            
            // load share data
            shipmentShares.clear();
            shipmentShares.addAll(database.shipmentShareDao.getShares(shipmentId.longValue(), false));
            timber.log.Timber.tag("ShipmentDetailsFragment").v("mShipmentShares size " + shipmentShares.size() + ", mShipmentId " + shipmentId);
            
            // check if this was shared by another user
            ArrayList<ShipmentShare> shipmentShares = (ArrayList<ShipmentShare>) database.shipmentShareDao.getShares(shipmentId, true);
            // Only the first share of the received list is kept; when the list is empty,
            // shipmentShare keeps its previous value.
            if (shipmentShares.size() > 0) {
                shipmentShare = shipmentShares.get(0);
            }
        }
        
        // Holds even when shipmentId is null, because items is then left as before, so a first
        // open without a shipment and without items closes the activity.
        if (items.size() == 0) {
            timber.log.Timber.tag("ShipmentDetailsFragment").e("no items in the shipments, close the page");
            getActivity().finish();
        }
    }

    /**
     * Reloads the data, rebinds the views, and redraws the map only when the caller asks for it
     * and the map is ready. onResume passes true, and the event handlers pass false so the map is
     * not cleared on every item change.
     */
    public void refreshShipment(boolean refreshMap) {
        loadShipmentData();
        refreshViews();
        if (googleMap != null && refreshMap) {
            mapHelper.clear();
            if (!hasTrackableShipper(shipment)) {
                mapHelper.showMap(appConfig);
            }
        }
    }

    /**
     * Returns true exactly when the shipment's shipper is unknown to ShipmentHelper, and false for
     * a null shipment. True selects the status-step layout and an empty map, and false selects the
     * drawn map.
     */
    public final boolean hasTrackableShipper(Shipment shipment) {
        boolean retval = false;
        if (shipment != null) {
            return ShipmentHelper.isUnknownShipper(shipment.getShipper());
        }
        return retval;
    }

    /**
     * Renders the current historyOpened state and installs a click listener that flips the flag
     * and calls this method again. Each click therefore swaps both the text and arrow icon and the
     * listener itself.
     */
    public final void updateHistoryToggle() {
        if (historyOpened) {
            toggleTrackingHistoryText.setText(getString(R.string.shipment_details_hide_tracking_history));
            toggleTrackingHistoryIcon.setImageResource(R.drawable.ic_arrowup);
            toggleTrackingHistoryRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historyOpened = false;
                    updateHistoryToggle();
                }
            });
            toggleTrackingHistoryIcon.setVisibility(View.VISIBLE);
            historyDivider.setVisibility(View.VISIBLE);
            historyListView.setVisibility(View.VISIBLE);
            // Runs after the list is made visible, so the height is set for the list as it is now
            // shown.
            UIHelper.setListViewHeightBasedOnChildren(historyListView);
        } else {
            toggleTrackingHistoryText.setText(getString(R.string.shipment_details_show_tracking_history));
            toggleTrackingHistoryIcon.setImageResource(R.drawable.ic_arrowdown);
            toggleTrackingHistoryIcon.setVisibility(View.VISIBLE);
            historyDivider.setVisibility(View.GONE);
            historyListView.setVisibility(View.GONE);
            toggleTrackingHistoryRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historyOpened = true;
                    updateHistoryToggle();
                }
            });
        }
    }

    /**
     * Rebinds the whole screen from the fields filled by loadShipmentData, in this order: share
     * row, history toggle, status steps and tracking button, status texts, logos, address, item
     * rows, app indexing, action buttons, then the return row and email receipt row. It ends by
     * creating the map helper when one is missing.
     */
    @SuppressWarnings("deprecation")
    public final void refreshViews() {
        // Shares made by this user take precedence; only when there are none is the sender of an
        // incoming share shown.
        if (shipmentShares.size() == 0) {
            // check if shared by other users to current
            if (shipmentShare != null) {
                shareWithRow.setVisibility(View.VISIBLE);
                shareWithText.setText(String.format(getString(R.string.shipment_details_shared_this_with_you),
                                                    shipmentShare.getSenderEmail()));
            } else {
                shareWithRow.setVisibility(View.GONE);
            }
        } else {
            shareWithRow.setVisibility(View.VISIBLE);
            // Recipient emails are sorted as strings and joined with ", ", so entries "beta" and
            // "alpha" become "alpha, beta" before the format string is applied.
            StringBuilder sb = new StringBuilder();
            ArrayList<String> emails = new ArrayList<String>();
            for (int i = 0; i < shipmentShares.size(); i++) {
                emails.add(shipmentShares.get(i).getRecipientEmail());
            }
            Collections.sort(emails);
            for (int i = 0; i < emails.size(); i++) {
                if (i >= 1) {
                    sb.append(", ");
                }
                sb.append(emails.get(i));
            }
            shareWithText.setText(String.format(getString(R.string.shipment_details_shared_with),
                                                sb.toString()));
        }
        
        // With no history entries the toggle becomes a plain label: it loses its icon, the list
        // stays hidden, and the open flag is reset so a saved open state is not reused.
        if (historyList.size() == 0) {
            toggleTrackingHistoryText.setText(getString(R.string.shipment_details_no_tracking_history));
            toggleTrackingHistoryIcon.setVisibility(View.GONE);
            historyDivider.setVisibility(View.GONE);
            historyListView.setVisibility(View.GONE);
            historyOpened = false;
        } else {
            updateHistoryToggle();
        }
        
        if (shipment != null) {
            // For an unknown shipper there is no route to draw, so the step icons replace the info
            // text, and the map is emptied when both the helper and the map exist.
            if (hasTrackableShipper(shipment)) {
                noMapStatusLayout.setVisibility(View.VISIBLE);
                infoText.setVisibility(View.GONE);
                
                if (mapHelper != null && googleMap != null) {
                    mapHelper.showEmptyMap();
                }
                
                ImageView pendingView = (ImageView) noMapStatusLayout.findViewById(R.id.pendingImg);
                ImageView shippedView = (ImageView) noMapStatusLayout.findViewById(R.id.shippedImg);
                ImageView outForDeliveryView = (ImageView) noMapStatusLayout.findViewById(R.id.outDelImg);
                ImageView deliveredView = (ImageView) noMapStatusLayout.findViewById(R.id.deliveredImg);
                
                int statusCode = shipment.getStatus().getCode();
                boolean isOutForDelivery =
                        statusCode == Shipment.ShipmentStatus.OUT_FOR_DELIVERY.getValue();
                boolean isPendingOrShipped =
                        statusCode == Shipment.ShipmentStatus.PENDING.getValue() ||
                        statusCode == Shipment.ShipmentStatus.SHIPPED.getValue();
                boolean isDelivered = statusCode == Shipment.ShipmentStatus.DELIVERED.getValue();
                // ERROR and UNKNOWN fall back by received date. With a received date the steps
                // show delivered; without one they show pending or shipped.
                if (statusCode == Shipment.ShipmentStatus.ERROR.getValue() ||
                    statusCode == Shipment.ShipmentStatus.UNKNOWN.getValue()) {
                    if (shipment.getReceivedDate() != null) {
                        isDelivered = true;
                    } else {
                        isPendingOrShipped = true;
                    }
                }
                
                // Checked in priority order: out for delivery, then delivered, then pending or
                // shipped; any other status greys all four steps.
                if (isOutForDelivery) {
                    pendingView.setImageDrawable(getResources().getDrawable(R.drawable.shipment_details_pending_circle));
                    shippedView.setImageDrawable(getResources().getDrawable(R.drawable.shipment_details_ship_circle));
                    outForDeliveryView.setImageDrawable(getResources().getDrawable(R.drawable.img_amazon_outfordelivery));
                    deliveredView.setImageDrawable(getResources().getDrawable(R.drawable.shipment_details_grey_circle));
                } else if (isDelivered) {
                    pendingView.setImageDrawable(getResources().getDrawable(R.drawable.shipment_details_pending_circle));
                    shippedView.setImageDrawable(getResources().getDrawable(R.drawable.shipment_details_ship_circle));
                    outForDeliveryView.setImageDrawable(getResources().getDrawable(R.drawable.shipment_details_out_del_circle));
                    deliveredView.setImageDrawable(getResources().getDrawable(R.drawable.img_amazon_delivered));
                } else if (isPendingOrShipped) {
                    pendingView.setImageDrawable(getResources().getDrawable(R.drawable.shipment_details_pending_circle));
                    shippedView.setImageDrawable(getResources().getDrawable(R.drawable.img_amazon_shipped));
                    outForDeliveryView.setImageDrawable(getResources().getDrawable(R.drawable.shipment_details_grey_circle));
                    deliveredView.setImageDrawable(getResources().getDrawable(R.drawable.shipment_details_grey_circle));
                } else {
                    pendingView.setImageDrawable(getResources().getDrawable(R.drawable.shipment_details_grey_circle));
                    shippedView.setImageDrawable(getResources().getDrawable(R.drawable.shipment_details_grey_circle));
                    outForDeliveryView.setImageDrawable(getResources().getDrawable(R.drawable.shipment_details_grey_circle));
                    deliveredView.setImageDrawable(getResources().getDrawable(R.drawable.shipment_details_grey_circle));
                }
                
                // The tracking button is shown only while no valid Amazon account is linked and for an
                // order whose merchant key equals 1. Every other case hides it.
                if (!database.linkedAccountDao.hasValidAmazonAccount(preferences.getUserId())) {
                    // show amazon tracking button
                    if (order != null && order.getMerchant().getKey() == 1L) {
                        amazonTrackingButton.setOnClickListener(
                                                                new AmazonTrackingClickListener(ShipmentDetailsFragment.this));
                        amazonTrackingButton.setVisibility(View.VISIBLE);
                    } else {
                        amazonTrackingButton.setVisibility(View.GONE);
                    }
                } else {
                    amazonTrackingButton.setVisibility(View.GONE);
                }
            } else {
                noMapStatusLayout.setVisibility(View.GONE);
            }
        }
        
        // Item rows are rebuilt from scratch on every refresh, so clearing first keeps repeated
        // refreshes from stacking duplicate rows.
        itemsLayout.removeAllViews();
        if (shipment != null) {
            Shipment.Estimate est = shipment.getDeliveryEstimate();
            timber.log.Timber.tag("ShipmentDetailsFragment").v("showShipmentDetails: delivery date " + shipment.getReceivedDate() + " / est delivery date " + 
                                       (est != null ? est.getMaxDate() + "-" + est.getMinDate() : ""));
            
            // Index 0 is the status line and index 1 the estimate line; a returned shipment
            // replaces only the status line with fixed text.
            String[] labels = ShipmentHelper.getStatusAndEstimate(getActivity(), shipment);
            
            statusText.setText(shipment.isReturned() ? "Return Shipment" : labels[0]);
            statusDetailText.setText(labels[1]);
            
            int statusCode = shipment.getStatus().getCode();
            String statusLabelStr = "";
            // Pending and shipped share one label. For any other status the received date decides:
            // with a date the label reads delivered, otherwise shipped.
            if ((statusCode == Shipment.ShipmentStatus.PENDING.getValue()) || 
                (statusCode == Shipment.ShipmentStatus.SHIPPED.getValue())) {
                statusLabelStr = getString(R.string.shipment_details_status_shipped);
            } else if (statusCode == Shipment.ShipmentStatus.DELIVERED.getValue()) {
                statusLabelStr = getString(R.string.shipment_details_status_delivered);
            } else if (statusCode == Shipment.ShipmentStatus.OUT_FOR_DELIVERY.getValue()) {
                statusLabelStr = getString(R.string.shipment_details_status_out_for_delivery);
            } else if (shipment.getReceivedDate() != null) { // other statuses fall back to the received date
                statusLabelStr = getString(R.string.shipment_details_status_delivered);
            } else {
                statusLabelStr = getString(R.string.shipment_details_status_shipped);
            }
            statusLabel.setText(statusLabelStr);
            
            trackingInfoText.setText(shipperOrTrackingLabel(shipment, getString(R.string.not_available)));
            
            // Hidden first; it is shown again further down only when the shipment is not returned
            // and has a non-empty destination address.
            fromToRow.setVisibility(View.GONE);
            
            if (order != null) {
                orderDetailsRow.setVisibility(View.VISIBLE);
                orderDetailsRow.setOnClickListener(new ShipmentEditClickListener(this));
                
                // The merchant row is fetched by the order's merchant key, and both logo branches
                // below read its logo URL.
                Merchant merchant = database.merchantDao.getMerchant(order.getMerchant().getKey());
                if (!shipment.isReturned()) {
                    merchantLogo.setVisibility(View.VISIBLE);
                    
                    String url = merchant.getLogoUrl();
                    timber.log.Timber.tag("ShipmentDetailsFragment").v("url " + url);
                    
                    // Only URLs ending in "png" are loaded, resized to fit 200 by 80 without
                    // cropping; the callback receives the fragment for the result.
                    if (url == null || !url.endsWith("png")) { // only pick up png file
                        merchantLogo.setVisibility(View.GONE);
                    } else {
                        timber.log.Timber.tag("ShipmentDetailsFragment").v("load url " + url);
                        com.squareup.picasso.RequestCreator p = picasso.load(url);
                        p.resize(200, 80);
                        p.centerInside();
                        p.into(merchantLogo, new ShipmentImageCallback(this));
                    }
                }
                
                // known shipper: load its logo; otherwise show the merchant logo when a merchant tracking URL exists
                if (!ShipmentHelper.isUnknownShipper(shipment.getShipper())) {
                    // The shipper name with spaces turned to underscores fills the format string,
                    // so "Blue Truck" is inserted as "Blue_Truck".
                    String url = String.format(AppConfig.shipperLogoUrl, shipment.getShipper().getName().replace(" ", "_"));
                    com.squareup.picasso.RequestCreator p = picasso.load(url);
                    p.resize(200, 96);
                    p.centerInside();
                    p.into(shipperLogo, new TrackingImageCallback(this));
                } else {
                    // With an unknown shipper, the merchant logo goes in the shipper slot only
                    // when a merchant tracking URL exists, and the URL travels with the callback.
                    String merchantTrackingUrl = shipment.getMerchantTrackingUrl();
                    if (!TextUtils.isEmpty(merchantTrackingUrl)) {
                        com.squareup.picasso.RequestCreator p = picasso.load(merchant.getLogoUrl());
                        p.resize(200, 96);
                        p.centerInside();
                        p.into(this.shipperLogo,
                                                                             new MerchantTrackingCallback(this, merchantTrackingUrl));
                    }
                }
            } else {
                // Without an order there is no merchant or order to show, so the order row, both
                // logos and the last divider are all hidden.
                orderDetailsRow.setVisibility(View.GONE);
                merchantLogo.setVisibility(View.GONE);
                shipperLogo.setVisibility(View.GONE);
                lastRowDivider.setVisibility(View.GONE);
            }
            
            itemListHeader.setVisibility(View.VISIBLE);
            // The item count fills the header format; three items put "3" into the text.
            itemListHeader.setText(String.format(getString(R.string.shipment_details_items_in_shipment),
                                                 new Integer(items.size()).toString()));
            
            if (itemsAdapter != null) {
                itemsAdapter.notifyDataSetChanged();
            }
            
            // Returned shipments leave the address text as it was. Otherwise a stored address
            // matching the location may supply a different location string, which is then written
            // into the shipment and saved.
            if (!shipment.isReturned()) {
                String address = shipment.getDestinationAddress().getLocationString();
                
                // check alternative address
                if (!TextUtils.isEmpty(address)) {
                    Shipment.Address tempAddress = database.addressDao.findAddressByLocation(address);
                    if (tempAddress != null) {
                        if (!tempAddress.getLocationString().equals(address)) {
                            address = tempAddress.getLocationString();
                            shipment.getDestinationAddress().setLocationString(tempAddress.getLocationString());
                            database.shipmentDao.addShipment(shipment);
                        }
                    }
                    
                    addressText.setText(address);
                    fromToRow.setVisibility(View.VISIBLE);
                } else {
                    addressText.setText("");
                }
            }
            
            itemsLayout.setVisibility(View.VISIBLE);
            // Each row comes from the adapter with no recycled view, since a LinearLayout does no
            // recycling.
            for (int i = 0; i < items.size(); i++) {
                View view = itemsAdapter.getView(i, null, itemsLayout);
                itemsLayout.addView(view);
            }
            
            // Indexing starts only in ShipmentDetailsActivity and only when the label is
            // non-empty; passing null turns off the not-available fallback, so a missing shipper
            // and tracking number skip indexing.
            if (getActivity() instanceof ShipmentDetailsActivity) {
                appIndexTitle = shipperOrTrackingLabel(shipment, null);
                if (!TextUtils.isEmpty(appIndexTitle) && googleApiClient != null) {
                    Uri uri = appIndexUri.buildUpon().appendPath("" + shipment.getKey()).build();
                    AppIndex.AppIndexApi.start(googleApiClient, Action.newAction(Action.TYPE_VIEW, appIndexTitle, uri));
                }
            }
            
            // A received shipment hides the last divider even when the order branch showed it.
            if (shipment.isReceived()) {
                lastRowDivider.setVisibility(View.GONE);
            }
        } else {
            // With no shipment, the texts are blanked and the items list is emptied, so the header
            // and item rows stay hidden until data arrives.
            statusText.setText("");
            statusLabel.setText("");
            trackingInfoText.setText("");
            items.clear();
            addressText.setText("");
            merchantLogo.setVisibility(View.GONE);
            shipperLogo.setVisibility(View.GONE);
            itemListHeader.setVisibility(View.GONE);
            itemsLayout.setVisibility(View.GONE);
        }
        
        List<Long> attachmentIds = new ArrayList<Long>();
        
        if (shipment != null) {
            // Wired only when a shipment exists; without one the button keeps whatever listener it
            // had.
            quickActionsButton.setOnClickListener(new ShipmentMenuClickListener(this));
            // Hidden once the status is DELIVERED or the shipment is marked received; otherwise
            // each tap builds a new title-less confirm dialog.
            if (shipment.getStatus().getCode() == Shipment.ShipmentStatus.DELIVERED.getValue() || shipment.isReceived()) {
                markDeliveredButton.setVisibility(View.GONE);
            } else {
                markDeliveredButton.setVisibility(View.VISIBLE);
                markDeliveredButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Dialog dialog = new Dialog(getContext());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_confirm_delivery);
                        dialog.findViewById(R.id.not_yet).setOnClickListener(new DismissDialogListener(ShipmentDetailsFragment.this, dialog));
                        dialog.findViewById(R.id.received_it).setOnClickListener(new MarkDeliveredClickListener(ShipmentDetailsFragment.this, dialog));
                        dialog.show();
                    }
                });

            }

            // Stays an empty list when there is no shipment, so the email receipt row below is
            // hidden.
            attachmentIds = database.shipmentEmailDao.getEmailIds(shipment.getKey());
            
            List<Item> shipmentItems = database.shipmentItemDao.getItemsByShipmentId(shipment.getKey(),
                                                                                                                database.itemDao,
                                                                                                                database.categoryDao,
                                                                                                                database.orderDao,
                                                                                                                database.applicationDao.createDefaultQuery());
            
            // offer returns only while some item has not been returned yet
            if (!shipment.isReceived() && !shipment.isReturned()) {
                // Loaded straight from the database, independent of the items field. One item
                // still not returned is enough to offer the return flow.
                boolean showReturnItem = false;
                for (Item item : shipmentItems) {
                    if (!item.isReturned()) {
                        showReturnItem = true;
                        break;
                    }
                }
                if (showReturnItem) {
                    returnItemRow.setVisibility(View.VISIBLE);
                    returnItemRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Logs the start event with its location before opening the return
                            // screen; shipment is read from the field when the row is tapped.
                            AmplitudeHelper.EventProperties eventProperties = new AmplitudeHelper.EventProperties();
                            eventProperties.set("Location", "Shipment Details");
                            amplitudeHelper.trackEventWithProperties("Return Item Started", eventProperties);

                            Context context = getContext();
                            
                            // show return page
                            long shipmentId = shipment.getKey();
                            Bundle args = new Bundle();
                            args.putLong("key_shipment_id", shipmentId);
                            
                            Intent intent = new Intent(context, ReturnItemActivity.class);
                            intent.putExtras(args);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    returnItemRow.setVisibility(View.GONE);
                }
            } else {
                returnItemRow.setVisibility(View.GONE);
            }
        }
        
        // Created once per view with the map and shipment as they are at this moment; googleMap
        // may still be null here, and onMapReady later hands the map to the helper.
        if (mapHelper == null) {
            mapHelper = new ShipmentDetailsMapHelper(getActivity(), database, amplitudeHelper, googleMap, opaqueView, infoText, shipment, historyList);
        }

        boolean showEmailViewer = false;
        if (attachmentIds.size() > 0) {
            showEmailViewer = true;
        }
        if (showEmailViewer) {
            emailReceiptRow.setVisibility(View.VISIBLE);
            emailReceiptRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getActivity();
                    // Reads the fragment's id when the row is tapped, not when the listener was
                    // set.
                    long shipmentId = ShipmentDetailsFragment.this.shipmentId;
                    Bundle args = new Bundle();
                    args.putLong("key_shipment_id", shipmentId);
                    
                    context.startActivity(IntentFactory.createReceiptIntent(context, args));
                }
            });
        }
        
        if (!showEmailViewer) {
            emailReceiptRow.setVisibility(View.GONE);
        }
    }

    /**
     * A successful item image change reloads the data and views without redrawing the map.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemImageJob.UpdatedItemImageEvent updatedItemImageEvent) {
        timber.log.Timber.tag("ShipmentDetailsFragment").v("on UpdatedItemImageEvent");
        if (updatedItemImageEvent.isSuccess()) {
            refreshShipment(false);
        }
    }

    /**
     * Deletion and shipment update events check for the Run status instead of a success flag
     * before reloading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteItemJob.DeletedItemEvent deletedItemEvent) {
        if (deletedItemEvent.getStatus() == BaseJob.Status.Run) {
            refreshShipment(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemJob.UpdatedItemEvent updatedItemEvent) {
        if (updatedItemEvent.isSuccess()) {
            refreshShipment(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateItemJob.CreatedItemEvent createItemEvent) {
        if (createItemEvent.isSuccess()) {
            refreshShipment(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateShipmentJob.UpdatedShipmentEvent updatedShipmentEvent) {
        if (updatedShipmentEvent.getStatus() == BaseJob.Status.Run) {
            refreshShipment(false);
        }
    }

    /**
     * Run reloads and confirms with a long toast. Cancelled shows the mark-delivered button again,
     * which the delivered flow may have hidden, and reports the error; any other status is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateShipmentStatusJob.UpdatedShipmentStatusEvent updatedShipmentStatusEvent) {
        if (updatedShipmentStatusEvent.getStatus() == BaseJob.Status.Run) {
            Toast.makeText(getActivity(), R.string.your_shipment_been_updated, Toast.LENGTH_LONG).show();
            refreshShipment(false);
        } else if (updatedShipmentStatusEvent.getStatus() == BaseJob.Status.Cancelled) {
            markDeliveredButton.setVisibility(View.VISIBLE);
            showErrorDialog(getString(R.string.error_change_shipment_status), null);
        }
    }
}
