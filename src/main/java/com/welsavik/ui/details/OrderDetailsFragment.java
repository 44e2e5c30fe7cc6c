/*
 * Shows one stored order, read from the local database by the id in the fragment arguments, as a
 * header of merchant, dates and money totals above a column of rows grouped by shipment.
 * refreshOrder does the whole rebuild: it reloads the order, its items and shipments, and gathers
 * items outside any unreturned shipment into an extra ungrouped group. It then sorts the groups
 * with ShipmentComparator, fills the text views and builds the row list that the adapter turns
 * into children of a plain LinearLayout. It runs on every resume and again from the event-bus
 * handlers, which are registered only between onStart and onStop, when item, shipment or order
 * jobs report success or a Run status. Pin, unpin, edit and delete reach handleMenuAction from
 * both the options menu and a popup menu, and app indexing for the order starts on refresh and
 * ends in onStop using the shared actionTitle.
 */
package com.welsavik.ui.details;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.gdpr.ConditionCheck;
import app.order.details.ComposeEmailClickListener;
import app.order.details.DetailsLoadCallback;
import app.order.details.OrderDetailAdapter;
import app.order.details.OrderDetailRow;
import app.order.details.OrderInfoClickListener;
import app.order.details.OrderMenuClickListener;
import app.order.details.PhoneCallClickListener;
import app.order.details.ReturnItemClickListener;
import app.di3.ActivityComponentImpl;
import app.slice.order.OrderHelper;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.welsavik.R;
import com.welsavik.SliceApplication;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.LinkedAccount;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.common.utils.SortHelper;
import com.welsavik.common.utils.Utilities;
import com.welsavik.network.controller.OrderController;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.item.CreateItemJob;
import com.welsavik.network.job.item.DeleteItemJob;
import com.welsavik.network.job.item.UpdateItemImageJob;
import com.welsavik.network.job.item.UpdateItemJob;
import com.welsavik.network.job.item.UpdateItemReturnedStatusJob;
import com.welsavik.network.job.order.UpdateOrderJob;
import com.welsavik.network.job.order.UpdateOrderPinnedStatusJob;
import com.welsavik.network.job.shipment.CreateShipmentJob;
import com.welsavik.network.job.shipment.DeleteShipmentJob;
import com.welsavik.network.job.shipment.UpdateShipmentJob;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;
import com.welsavik.ui.event.ChangeType;
import com.welsavik.ui.event.UpdatedOrderUIEvent;

import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderDetailsFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener {

    /**
     * Base deep-link URI for app indexing; the order key is appended as a last path segment, so
     * key 42 gives a URI ending in order_details/42.
     */
    public static final Uri APP_URI = Uri.parse("android-app://" + SliceApplication.instance.getPackageName() + "/slice/order_details/");

    /**
     * Static, so it is shared by every instance: refreshOrder writes it when starting the indexing
     * action and onStop reads it to end that same action.
     */
    public static String actionTitle = "";
    public TextView ctaButton;

    /**
     * Orders shipment groups by a rank derived from their status code. Pending groups sort first,
     * then out-for-delivery, then shipped, then delivered, while ungrouped and unknown ranks are
     * pushed toward the end.
     */
    public static class ShipmentComparator implements Comparator {

        /**
         * For example, a code of 5 gives rank 3 if the shipment has a received date and rank 2 if
         * it does not; codes of 3 or less are used unchanged.
         */
        public final int sortRank(Shipment shipment) {
            int code = shipment.getStatus().getCode();
            // codes above 3 collapse to 3 when received, otherwise to 2
            return code > 3
                    ? (shipment.getReceivedDate() != null ? 3 : 2)
                    : code;
        }

        @Override
        public int compare(Object o1, Object o2) {

            Shipment shipment1 = (Shipment) o1;
            Shipment shipment2 = (Shipment) o2;

            int r1 = sortRank(shipment1);
            int r2 = sortRank(shipment2);

            shipment1.getTrackingNumber();

            // Equal ranks are split only by the returned flag, with returned shipments placed
            // before unreturned ones; two shipments that match on both compare as equal.
            if (r1 == r2) {
                if (shipment1.isReturned() && !shipment2.isReturned())
                    return -1;
                if (shipment2.isReturned() && !shipment1.isReturned())
                    return 1;
                return 0;
            } else if (r1 == Shipment.ShipmentStatus.UNGROUPED.getValue())
                return 1;
            else if (r1 == Shipment.ShipmentStatus.UNKNOWN.getValue())
                return 1;
            else if (r1 == Shipment.ShipmentStatus.DELIVERED.getValue()) {
                // A delivered group goes before unknown or ungrouped groups and after every other
                // rank.
                if (r2 == Shipment.ShipmentStatus.UNKNOWN.getValue() || r2 == Shipment.ShipmentStatus.UNGROUPED.getValue())
                    return -1;
                else
                    return 1;
            } else if (r1 == Shipment.ShipmentStatus.SHIPPED.getValue()) {
                // A shipped group goes ahead of delivered, unknown and ungrouped groups and behind
                // the rest, which leaves only pending and out-for-delivery in front of it.
                if (r2 == Shipment.ShipmentStatus.DELIVERED.getValue()
                        || r2 == Shipment.ShipmentStatus.UNKNOWN.getValue()
                        || r2 == Shipment.ShipmentStatus.UNGROUPED.getValue())
                    return -1;
                else
                    return 1;
            }  else if (r1 == Shipment.ShipmentStatus.OUT_FOR_DELIVERY.getValue()) {
                // Out-for-delivery yields only to pending and goes ahead of everything else.
                if (r2 == Shipment.ShipmentStatus.PENDING.getValue())
                    return 1;
                else
                    return -1;
            }
            else if (r1 == Shipment.ShipmentStatus.PENDING.getValue())
                return -1;
            else return 0;
        }
    }

    /**
     * Filled by hand in onCreate from the activity's component rather than by an injector call
     * shown here.
     */
    @Inject
    public OrderController orderController;
    public ArrayAdapter itemsAdapter;
    public Long orderId;
    public View contactServiceView;
    public View returnItemView;
    public View emailReceiptView;
    public View quickActionsButton;

    public Order order = null;
    /**
     * Rebuilt on every refresh: maps each shipment key, including the key of the synthetic
     * ungrouped shipment, to that shipment's items sorted with SortHelper.comparatorItems.
     */
    public HashMap<Long, List<Item>> itemsByShipment = new HashMap<>();
    /**
     * Scratch set used during a refresh: it starts with every item key of the order and loses the
     * keys found in unreturned shipments, so what is left belongs in the ungrouped group.
     */
    public HashSet<Long> pendingItemKeys = new HashSet<>();
    public GoogleApiClient apiClient;
    public LinearLayout itemsContainer;

    /**
     * The same list instance is handed to the adapter in onCreateView, so refreshOrder must clear
     * and refill it in place instead of replacing it, or the adapter would keep showing stale
     * rows.
     */
    public ArrayList<OrderDetailRow> rows = new ArrayList<>();

    public ImageView merchantLogo;
    public TextView merchantText;
    public TextView purchaseTypeText;
    public TextView orderDateText;
    public TextView orderDateLabel;
    public TextView orderNumberText;
    public TextView shippingText;
    public TextView totalText;
    public TextView subtotalText;
    public TextView taxText;
    public View ctaContainer;
    public TextView ctaText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pulls shared services from the hosting activity's component into the base-class fields;
        // this cast means the fragment must be hosted by a BaseActivity.
        ActivityComponentImpl component = ((BaseActivity) getActivity()).activityComponent;
        Objects.requireNonNull(component.appComponent.getApplication(), "Cannot return null from a non-@Nullable component method");
        eventBus = Objects.requireNonNull(component.appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method");
        amplitudeHelper = Objects.requireNonNull(component.appComponent.getAmplitudeHelper(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(component.appComponent.getFirebaseHelper(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(component.appComponent.getBranchHelper(), "Cannot return null from a non-@Nullable component method");
        appConfig = Objects.requireNonNull(component.appComponent.getAppConfig(), "Cannot return null from a non-@Nullable component method");
        database = Objects.requireNonNull(component.appComponent.getDatabase(), "Cannot return null from a non-@Nullable component method");
        picasso = Objects.requireNonNull(component.appComponent.getPicasso(), "Cannot return null from a non-@Nullable component method");
        preferences = Objects.requireNonNull(component.appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(component.appComponent.getApiServiceFactory(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(component.appComponent.getUserController(), "Cannot return null from a non-@Nullable component method");
        orderController = Objects.requireNonNull(component.appComponent.getOrderController(), "Cannot return null from a non-@Nullable component method");

        // The options menu is used only when the activity's check() returns false; in that same
        // case onCreateView hides the quick-actions button, so exactly one of the two menu routes
        // is offered.
        if (!((ConditionCheck) getActivity()).check())
            setHasOptionsMenu(true);
        else
            setHasOptionsMenu(false);

        // Built here but connected in onStart and disconnected in onStop, matching the indexing
        // start in refreshOrder and the end in onStop.
        apiClient = new GoogleApiClient.Builder(getActivity()).addApi(AppIndex.API).build();
        }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.order_details, menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the layout parameters of the root come from the fragment
        // container when it is attached.
        View root = inflater.inflate(R.layout.fragment_order_details, null, false);
        itemsContainer = (LinearLayout) root.findViewById(R.id.itemsListView);
        View footer = root.findViewById(R.id.footerView);

        merchantLogo = (ImageView) root.findViewById(R.id.merchant_logo);
        merchantText = (TextView) root.findViewById(R.id.merchant_text);

        purchaseTypeText = (TextView) footer.findViewById(R.id.textPurchaseType);
        orderDateText = (TextView) footer.findViewById(R.id.textOrderDate);
        orderDateLabel = (TextView) footer.findViewById(R.id.textOrderDateLabel);
        orderNumberText = (TextView) footer.findViewById(R.id.textOrderNumber);
        shippingText = (TextView) footer.findViewById(R.id.textShipping);
        totalText = (TextView) footer.findViewById(R.id.textOrderTotal);
        subtotalText = (TextView) footer.findViewById(R.id.textOrderSubtotal);
        taxText = (TextView) footer.findViewById(R.id.textOrderTax);

        // The order id comes only from the arguments; refreshOrder reads it again on each pass.
        orderId = getArguments().getLong("key_order_id");
        // The adapter gets the rows list itself, and later refreshes use its getView to produce
        // one view per row.
        itemsAdapter = new OrderDetailAdapter(
                getActivity(),
                R.layout.order_details_item,
                orderId,
                rows,
                picasso,
                database,
                eventBus);

        contactServiceView = root.findViewById(R.id.contact_customer_service);
        returnItemView = root.findViewById(R.id.return_item);
        emailReceiptView = root.findViewById(R.id.view_email_receipt);
        quickActionsButton = root.findViewById(R.id.quick_actions_button);
        // The activity must implement ConditionCheck, as in onCreate; a false result hides this
        // button while the options menu carries the same actions.
        if (!((ConditionCheck) getActivity()).check())
            quickActionsButton.setVisibility(View.GONE);
        ScrollView scrollView = (ScrollView) root.findViewById(R.id.scroll_view);
        ctaContainer = root.findViewById(R.id.cta_container);

        ctaButton = (Button) root.findViewById(R.id.cta_button);
        ctaButton.setText("FIX IT NOW");

        ctaText = (TextView) root.findViewById(R.id.cta_text);
        ctaText.setText("Add your Amazon account to see what you bought");

        final ViewTreeObserver treeObserver = root.getViewTreeObserver();
        // One-shot listener: on the first pre-draw it removes itself and resumes the activity's
        // postponed enter transition, so the transition starts once the layout is measured and not
        // again on later frames.
        treeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // A ViewTreeObserver can stop being alive after the view is attached, so the
                // listener is removed from the root's current observer in that case.
                final ViewTreeObserver observer = treeObserver.isAlive() ? treeObserver : root.getViewTreeObserver();

                observer.removeOnPreDrawListener(this);
                getActivity().startPostponedEnterTransition();
                // Returning true lets the current frame draw.
                return true;
            }
        });

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemReturnedStatusJob.UpdatedItemReturnedStatusEvent event) {
        if (event.isSuccess()) {
            refreshOrder();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuitem) {
        // Popup-menu clicks, from the quick-actions route, share the same handling as options-menu
        // clicks.
        return handleMenuAction(menuitem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleMenuAction(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only one of pin and unpin is shown, matching the current pinned flag; with no loaded
        // order every order action is hidden because handleMenuAction would do nothing.
        if (order != null) {
            menu.findItem(R.id.mnuPin).setVisible(!order.isPinned());
            menu.findItem(R.id.mnuUnpin).setVisible(order.isPinned());
        }
        else {
            menu.findItem(R.id.mnuPin).setVisible(false);
            menu.findItem(R.id.mnuUnpin).setVisible(false);
            menu.findItem(R.id.mnuEdit).setVisible(false);
            menu.findItem(R.id.mnuDelete).setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database each time the screen comes back, so changes made elsewhere,
        // such as in the edit screen, are shown.
        refreshOrder();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (apiClient != null)
            apiClient.connect();

        // Event handlers receive events only while the fragment is started; events posted while it
        // is stopped are not delivered here, and the next onResume refresh picks up their effects
        // instead.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (apiClient != null) {
            if (order != null) {
                // Ends the indexing action started in refreshOrder, using the same deep link and
                // title, before the client disconnects.
                Uri deepLinkUri = APP_URI.buildUpon().appendPath("" + order.getKey()).build();
                Action action = Action.newAction("http://schema.org/ViewAction", actionTitle, deepLinkUri);
                AppIndex.AppIndexApi.end(apiClient, action);
            }
            apiClient.disconnect();
        }

        eventBus.unregister(this);
    }

    /**
     * Shared handler for both menu routes. It returns true when an order is loaded and the item id
     * is edit, pin, unpin or delete, and false otherwise so the click can be handled elsewhere.
     */
    public final boolean handleMenuAction(MenuItem menuitem) {
        if (order != null) {
            switch (menuitem.getItemId()) {
                case R.id.mnuEdit: {
                    Order order = this.order;
                    Context context = getActivity();

                    long orderKey = order.getKey();
                    Bundle bundle = new Bundle();
                    bundle.putLong("key_order_id", orderKey);

                    // The edit screen receives the order key under the same argument name this
                    // fragment reads.
                    Intent intent = new Intent(context, EditOrderActivity.class);
                    intent.putExtras(bundle);

                    context.startActivity(intent);

                    return true;
                }
                case R.id.mnuPin:
                case R.id.mnuUnpin: {
                    Order order = this.order;

                    // Pin and unpin both flip the current flag, so either menu entry works from
                    // either state. The change is saved locally first and the controller is then
                    // told to update the server; its result event later refreshes the menu and
                    // shows a toast.
                    order.setPinned(!order.isPinned());
                    database.orderDao.saveOrder(order);

                    orderController.updateOrderPinnedStatusEvent(order);
                    return true;
                }
                case R.id.mnuDelete: {
                    Order order = this.order;

                    // The order is marked deleted locally before the list is told and before the
                    // screen closes, so refreshOrder treats it as gone. The list offers undo and
                    // deletes it on the server when its snackbar times out. With no list, it is
                    // deleted on the server here.
                    order.setDeleted(true);
                    database.orderDao.saveOrder(order);
                    if (eventBus.hasSubscriberForEvent(UpdatedOrderUIEvent.class)) {
                        eventBus.post(new UpdatedOrderUIEvent(order, ChangeType.DELETE));
                    } else {
                        orderController.deleteOrder(order);
                    }

                    // Closing the screen right away means the deleted order is never redrawn here.
                    getActivity().finish();

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True as soon as one item is not returned; an empty list gives false.
     */
    public final boolean hasUnreturnedItem(List<Item> items) {
        for (Item i: items)
            if (!i.isReturned())
                return true;

        return false;
    }

    /**
     * Rebuilds everything on screen from the database. It must run on the main thread, since it
     * touches views, and only while the fragment is added, because it needs the arguments, the
     * activity and views created in onCreateView.
     */
    public void refreshOrder() {

        if (!isAdded())
            return;

        boolean proceed = true;

        orderId = getArguments().getLong("key_order_id");

        order = database.orderDao.getOrder(orderId);
        // A missing or deleted order stops the refresh; the activity is closed only if the caller
        // asked for it through the dismiss flag, otherwise the old views stay as they were.
        if (order == null || order.isDeleted()) {
            Bundle arguments = getArguments();
            if (arguments != null && arguments.getBoolean("key_dismiss_activity_on_finish", false)) {
                getActivity().finish();
            }
            proceed = false;
        }
        if (proceed) {

            // Items are reloaded so that totals, pending keys and rows reflect the current
            // database state.
            order.setItems(database.itemDao.getItemsByOrderId(orderId, database.categoryDao, database.applicationDao.createDefaultQuery()));

            ArrayList<Shipment> shipments = new ArrayList<>();
            try {
                // Shipments are found through the order-to-shipment link table and then read one
                // by one; ids with no stored shipment are skipped. Any exception is only logged,
                // so the order is shown with whatever shipments were read before the failure.
                Cursor cursor = database.orderShipmentDao.queryShipmentIds(orderId);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Shipment shipment = database.shipmentDao.getShipmentByHref(cursor.getLong(cursor.getColumnIndexOrThrow("shipment_id")));
                        if (shipment != null)
                            shipments.add(shipment);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            order.setShipments(shipments);

            itemsByShipment.clear();
            pendingItemKeys.clear();

            // Example: items 11, 12 and 13, an unreturned shipment holding 11 and a returned
            // shipment holding 12 leave pending keys {12, 13}. Items of returned shipments
            // therefore also appear in the ungrouped group.
            for (Item item : order.getItems()) {
                pendingItemKeys.add(item.getKey());
            }

            for (Shipment shipment : order.getShipments()) {

                List<Item> shipmentItems = database.shipmentItemDao.getItemsByShipmentId(shipment.getKey(), database.itemDao, database.categoryDao, database.orderDao, database.applicationDao.createDefaultQuery());

                if (!shipment.isReturned()) {
                    for (Item i : shipmentItems) {
                        pendingItemKeys.remove(i.getKey());
                    }
                }

                // Each shipment's items are sorted before storing so that rows come out in a
                // stable order within every group.
                Collections.sort(shipmentItems, SortHelper.comparatorItems);

                itemsByShipment.put(shipment.getKey(), shipmentItems);
            }

            if (pendingItemKeys.size() > 0) {
                // add the ungrouped shipment to the list

                Shipment.Status status = new Shipment.Status(Shipment.ShipmentStatus.UNGROUPED.getValue(), "Purchased");

                // The synthetic group is never saved; it exists only in this order's shipment list
                // and in itemsByShipment, and the row building below finds its items by the same
                // shipment key.
                Shipment shipment = new Shipment();
                shipment.setHref("/0");
                shipment.setStatus(status);

                ArrayList<Item> pendingItems = new ArrayList<>();
                for (Long pendingItemKey : pendingItemKeys) {
                    // Keys whose item can no longer be loaded are dropped, so the group can end up
                    // with fewer items than keys, or none.
                    Item i = database.itemDao.getItem(pendingItemKey, database.categoryDao, database.applicationDao.createDefaultQuery());
                    if (i != null)
                        pendingItems.add(i);
                }

                order.getShipments().add(shipment);

                Collections.sort(pendingItems, SortHelper.comparatorItems);

                itemsByShipment.put(shipment.getKey(), pendingItems);
            }

            timber.log.Timber.tag("OrderDetailsFragment").v("total subgroup, including pending " + order.getShipments().size());

            // The sort runs after the ungrouped group is added so that it takes part in the
            // ordering like any other group.
            Collections.sort(order.getShipments(), new ShipmentComparator());

            // The listener gets this fragment, and menu clicks come back through onMenuItemClick.
            quickActionsButton.setOnClickListener(new OrderMenuClickListener(this));
            // Ids of emails linked to the order; a non-empty list enables the email receipt view
            // further down.
            final List<Long> massageIds = database.orderToEmailDao.getEmailIds(order.getKey());
            Merchant merchant = null;

            boolean showMerchantText = true;

            // Both views start hidden; this method makes only the text visible, never the logo, so
            // the logo's visibility is left to the image load callback.
            merchantLogo.setVisibility(View.GONE);
            merchantText.setVisibility(View.GONE);

            if (order.getMerchant() != null) {
                merchant = database.merchantDao.getMerchant(order.getMerchant().getKey());

                // A logo URL starts an asynchronous load, resized to 200 by 200 and centered
                // inside, and keeps the merchant text hidden; with no URL or no merchant the text
                // is shown instead.
                if (merchant.getLogoUrl() != null) {
                    timber.log.Timber.tag("OrderDetailsFragment").v("merchant.getLogoUrl() " + merchant.getLogoUrl());

                    com.squareup.picasso.RequestCreator creator = picasso.load(merchant.getLogoUrl());
                    creator.resize(200,200);
                    creator.centerInside();

                    creator.into(merchantLogo, new DetailsLoadCallback(this));
                    showMerchantText = false;
                }
                else
                    showMerchantText = true;
            }
            else {
                showMerchantText = true;
            }

            if (showMerchantText) {
                merchantLogo.setVisibility(View.GONE);
                merchantText.setVisibility(View.VISIBLE);
            }

            // The name is computed even when the text view stays hidden, because it is reused
            // below for the indexing title.
            String merchantName = OrderHelper.getMerchantName(getActivity(), order, merchant);
            merchantText.setText(merchantName);
            purchaseTypeText.setText(OrderHelper.getPurchaseTypeName(order, database));

            orderNumberText.setText(UIHelper.getOrderNumber(getActivity(), order));

            // An unparseable date is ignored and leaves the date text empty rather than failing
            // the refresh.
            Date orderDate = null;
            try {
                orderDate = DateUtils.parse(order.getOrderDate());
            } catch (Exception e) {

            }

            orderDateText.setText(orderDate != null ? DateUtils.getLongDate(getContext(), orderDate, false) : "");

            // Rental orders relabel the date row; the label is never set back here, so a view
            // reused after showing a rental keeps that label.
            if ("Rental".equals(OrderHelper.getPurchaseTypeName(order, database))) {
                orderDateLabel.setText(R.string.order_details_rental_date);
            }

            int shippingCost = order.getShippingCost();
            // A shipping cost of zero is shown as free shipping, and a tax of zero as not
            // available, rather than as formatted zero amounts.
            if (shippingCost == 0) {
                shippingText.setText(R.string.orders_detail_free_shipping);
            } else {
                shippingText.setText(Utilities.formatPrice(shippingCost));
            }

            int tax = order.getOrderTax();
            taxText.setText(tax != 0 ? Utilities.formatPrice(tax) : getString(R.string.not_available));

            if (subtotalText != null)  {

                // The subtotal is rebuilt from the items rather than read from the order. A
                // positive price with zero or negative quantity counts once, and items missing
                // price or quantity are skipped. Example: price 1999 with quantity 0 plus price
                // 500 with quantity 3 gives 1999 + 1500 = 3499.
                int subTotal = 0;

                for (Item item : order.getItems()) {

                    Integer quantity = item.getQuantity();
                    Integer price = item.getPrice();

                    timber.log.Timber.tag("OrderDetailsFragment").v("calculate subtotal, quantity " + quantity + ", price" + price);

                    if (price != null && quantity != null) {
                        if (price > 0 && quantity <= 0)
                            quantity = 1;

                        subTotal += price * quantity;
                    }
                    else
                        timber.log.Timber.tag("OrderDetailsFragment").v("null price or quantity");
                }
                subtotalText.setText(Utilities.formatPrice(subTotal));
            }

            // The total is taken from the order as stored, so it need not equal the computed
            // subtotal plus shipping and tax.
            totalText.setText(Utilities.formatPrice(order.getOrderTotal()));

            boolean contact_shown = false;
            if (merchant != null && !TextUtils.isEmpty(merchant.getServicePhoneNumber())) {
                String servicePhone = merchant.getServicePhoneNumber();

                // The service contact is offered as a phone call only when the value contains
                // neither "@" nor "http"; values that look like an email address or web link leave
                // the view hidden.
                if (!servicePhone.contains("@") && !servicePhone.contains("http")) {
                    contactServiceView.setVisibility(View.VISIBLE);
                    contactServiceView.setOnClickListener(new PhoneCallClickListener(this, servicePhone));
                    contact_shown = true;
                }
            }

            if (!contact_shown)
                contactServiceView.setVisibility(View.GONE);

            boolean show_return = false;

            // Returns are offered when some shipment that is not marked received still holds an
            // unreturned item, which includes the synthetic ungrouped group looked up by its key.
            if (order.getShipments().size() > 0) {
                for (Shipment s: order.getShipments()) {
                    if (!s.isReceived()
                            && hasUnreturnedItem(database.shipmentItemDao.getItemsByShipmentId(s.getKey(), database.itemDao, database.categoryDao, database.orderDao, database.applicationDao.createDefaultQuery()))) {
                        show_return = true;
                        break;
                    }
                }
            }

            if (!show_return) {

                // When no shipment qualifies, a few purchase type keys fall back to checking every
                // item of the order for one not yet returned; any other key leaves the view
                // hidden.
                int pid = (int) order.getPurchaseType().getKey();

                switch (pid) {
                    case 2:
                    case 5:
                    case 10:
                    case 15: {
                        show_return = hasUnreturnedItem(database.itemDao.getItemsByOrderId(order.getKey(), database.categoryDao, database.applicationDao.createDefaultQuery()));
                        break;
                    }
                }
            }

            if (show_return) {
                returnItemView.setVisibility(View.VISIBLE);
                returnItemView.setOnClickListener(new ReturnItemClickListener(this));
            }
            else {
                returnItemView.setVisibility(View.GONE);
            }


            boolean visible = false;
            // The email receipt view appears only when the order has linked email ids.
            if (massageIds.size() > 0) {
                emailReceiptView.setVisibility(View.VISIBLE);
                emailReceiptView.setOnClickListener(new OrderInfoClickListener(this));
                visible = true;
            }

            if (!visible)
                emailReceiptView.setVisibility(View.GONE);

            boolean showLinkAccountMessage = false;

            // The prompt to link an account shows only for the merchant with key 1, when the
            // order's attribute prioritizeDownload equals the string "true", and when the current
            // user has no linked account or it is not valid.
            if (order.getMerchant() != null && order.getMerchant().getKey() == 1L) {

                Object prioritizeDownload = ((HashMap) database.orderAttributeDao.getAttributes(order.getKey())).get("prioritizeDownload");

                if ("true".equals(prioritizeDownload)) {
                    String userId = preferences.getUserId();
                    LinkedAccount account = database.linkedAccountDao.getAmazonAccount(userId);
                    if (account == null || !account.isValid()) {
                        showLinkAccountMessage = true;
                    }
                }
            }

            ctaContainer.setVisibility(showLinkAccountMessage ? View.VISIBLE : View.GONE);

            // The listener is set every time, but the button can only be tapped while its
            // container is visible.
            ctaButton.setOnClickListener(new ComposeEmailClickListener(this));

            rows.clear();

            // Each group with at least one item adds a header row, one row per item, and then
            // either a buttons row or an empty spacer row; groups with no items add nothing.
            // Example: two items and no buttons give header, item, item with bottom margin,
            // spacer, which makes four rows.
            if (order != null) {
                rows.clear();

                ArrayList<OrderDetailRow> list = rows;
                int delivered_state = Shipment.ShipmentStatus.DELIVERED.getValue();
                ArrayList<OrderDetailRow> listGroups = new ArrayList<>();

                timber.log.Timber.tag("OrderDetailsFragment").v("build shipment list " + order.getShipments().size());

                for (Shipment shipment : order.getShipments()) {
                    List<Item> items = itemsByShipment.get(shipment.getKey());
                    timber.log.Timber.tag("OrderDetailsFragment").v("build item list " + items);

                    boolean showTracking = false;
                    boolean showShipping = false;
                    String pType = OrderHelper.getPurchaseTypeName(order, database);

                    timber.log.Timber.tag("OrderDetailsFragment").v("pType " + pType + " shipment.getStatus().getCode() " + shipment.getStatus().getCode());
                    // Shipping and tracking buttons apply only to the two shippable purchase type
                    // names. Shipping needs the shipment to be stored under its key, and tracking
                    // is offered for groups that are not delivered and have no tracking number
                    // yet.
                    if ("Shippable Purchase".equals(pType) || "Shipment".equals(pType)) {

                        showShipping = database.shipmentDao.getShipmentByHref(shipment.getKey()) != null;

                        if (shipment.getStatus().getCode() != delivered_state
                                && TextUtils.isEmpty(shipment.getTrackingNumber())) {
                            showTracking = true;
                        }

                    }

                    boolean hasButtons = showShipping || showTracking;

                    if (items.size() > 0) {
                        {
                            OrderDetailRow header = new OrderDetailRow();
                            header.shipment = shipment;
                            header.isReturnedRow = true;
                            header.label = pType;
                            listGroups.add(header);
                        }

                        for (int j = 0; j < items.size(); j++) {
                            Item i = items.get(j);
                            OrderDetailRow row = new OrderDetailRow();
                            row.shipment = shipment;
                            row.item = i;
                            row.label = pType;
                            // hasBottomMargin marks the final item only when no buttons row follows it.
                            row.hasBottomMargin = j == items.size() -1 && !hasButtons;
                            listGroups.add(row);
                        }

                        if (hasButtons) {
                            OrderDetailRow buttons = new OrderDetailRow();
                            buttons.shipment = shipment;
                            buttons.isShipmentRow = true;
                            // The buttons row carries the group's item list so its actions can act
                            // on all items of the shipment.
                            buttons.items = (ArrayList<Item>) items;
                            listGroups.add(buttons);
                        }
                        else {
                            OrderDetailRow footerRow = new OrderDetailRow();
                            footerRow.isEmptyRow = true;
                            listGroups.add(footerRow);
                        }
                    }
                }

                list.addAll(listGroups);
            }

            // Every row gets a fresh view with no recycling, added to a plain LinearLayout inside
            // the scroll view; the old children are removed first so repeated refreshes do not
            // stack duplicates.
            itemsAdapter.notifyDataSetChanged();
            itemsContainer.removeAllViews();

            for (int i=0;i<rows.size();i++) {
                View view = itemsAdapter.getView(i, null, itemsContainer);
                itemsContainer.addView(view);
            }

            if (getActivity() instanceof OrderDetailsActivity) {
                // The indexing title is the merchant name unless it is the unsupported-merchant
                // text, joined by "-" with the order number. Example: "Shop" and "123" give
                // "Shop-123", and only the number gives "123". An empty title starts no indexing.
                String orderNumber = UIHelper.getOrderNumber(order, null);
                actionTitle = "";
                if (!getString(R.string.unsupported_merchant).equals(merchantName)) {
                    actionTitle = merchantName;
                }
                if (!TextUtils.isEmpty(orderNumber)) {

                    if (!TextUtils.isEmpty(actionTitle)) {
                        actionTitle = new StringBuilder().append(actionTitle).append("-").toString();
                    }

                    actionTitle = new StringBuilder().append(actionTitle).append(orderNumber).toString();
                }
                if (!TextUtils.isEmpty(actionTitle)) {
                    if (apiClient != null) {
                        Uri deepLinkUri = APP_URI.buildUpon().appendPath("" + order.getKey()).build();
                        Action action = Action.newAction("http://schema.org/ViewAction", actionTitle, deepLinkUri);
                        // Started on every refresh that builds a title; onStop ends it with the
                        // same static title.
                        AppIndex.AppIndexApi.start(apiClient, action);
                    }
                }
            }
        }
    }



    // EVENTs

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemImageJob.UpdatedItemImageEvent event) {

        // A changed item image needs the rows rebuilt so the adapter shows the new image.
        timber.log.Timber.tag("OrderDetailsFragment").v("on UpdatedItemImageEvent");

        if (event.isSuccess()) {
            refreshOrder();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteItemJob.DeletedItemEvent event) {
        // Deletions, shipment changes and order updates refresh when the job status is Run, while
        // item updates and creations refresh only when the event reports success.
        if (event.getStatus() == BaseJob.Status.Run) {
            refreshOrder();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemJob.UpdatedItemEvent event) {
        if (event.isSuccess()) {
            refreshOrder();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateItemJob.CreatedItemEvent event) {
        if (event.isSuccess()) {
            refreshOrder();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteShipmentJob.DeletedShipmentEvent event) {
        if (event.getStatus() == BaseJob.Status.Run) {
            refreshOrder();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateShipmentJob.UpdatedShipmentEvent event) {
        if (event.getStatus() == BaseJob.Status.Run) {
            refreshOrder();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateShipmentJob.CreatedShipmentEvent event) {
        if (event.getStatus() == BaseJob.Status.Run) {
            refreshOrder();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateOrderJob.UpdatedOrderEvent event) {
        // Order-level edits can change the merchant, dates and totals shown in the header, so the
        // whole screen is rebuilt.
        if (event.getStatus() == BaseJob.Status.Run) {
            refreshOrder();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateOrderPinnedStatusJob.UpdateOrderPinnedStatusEvent event){
        if(event.isSuccess()){
			// Rebuilding the options menu makes onPrepareOptionsMenu swap pin and unpin to match
			// the new flag; the toast confirms the server update.
			getActivity().invalidateOptionsMenu();
            Toast.makeText(getActivity(), R.string.your_order_been_updated, Toast.LENGTH_LONG).show();
		}
    }
}
