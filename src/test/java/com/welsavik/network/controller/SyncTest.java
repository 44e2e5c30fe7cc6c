/*
 * Drives sign-up, login, and order, shipment, item, mailbox and price-drop changes through the
 * app's controllers, then checks the results both in SliceDB and on the server that ShopTestKit
 * starts. The controllers report back through events on the app's event bus, mostly types nested
 * in the job classes. The Recorder subscriber copies every event into a shared list, and waitFor
 * polls that list while advancing the main looper. Most tests begin with signUp, because the
 * server calls need an authorized user, and call refresh with every loader id to pull server data
 * back into the database.
 */
package com.welsavik.network.controller;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;

import com.welsavik.ui.order.OrdersActivity;
import com.welsavik.ui.splash.SplashActivity;

import com.welsavik.R;
import com.welsavik.ShopTestKit;
import com.welsavik.common.model.Category;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.PriceDrop;
import com.welsavik.common.model.Shipment;
import com.welsavik.database.SliceDB;
import com.welsavik.database.dao.ProviderDao;
import com.welsavik.network.job.device.CreateDeviceIdentifierJob;
import com.welsavik.network.job.mailbox.CreateMailboxJob;
import com.welsavik.network.job.mailbox.FetchMailboxJob;
import com.welsavik.network.job.merchant.FetchMerchantJob;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.ServerErrorEvent;
import com.welsavik.network.job.order.CreateOrderJob;
import com.welsavik.network.job.order.DeleteOrderJob;
import com.welsavik.network.job.order.FetchOrderJob;
import com.welsavik.network.job.order.UpdateOrderJob;
import com.welsavik.network.job.shipment.FetchShipmentJob;
import com.welsavik.network.job.item.DeleteItemJob;
import com.welsavik.network.job.item.FetchItemJob;
import com.welsavik.network.job.item.UpdatePriceDropJob;
import com.welsavik.network.job.shipment.UpdateShipmentStatusJob;
import com.welsavik.network.job.purchasetype.FetchPurchaseTypeJob;
import com.welsavik.stub.ShopServer;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import app.dao.MerchantDao;
import app.di3.AppComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sync as the program joins it: AuthController and RefreshController, their jobs, the server stand-in, SliceDB. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * The loader ids of every server resource a refresh can fetch. The rate-limit test compares a
     * refresh's resource count with ALL.length, which is 7.
     */
    private static final int[] ALL = {R.id.loader_orders_from_server, R.id.loader_items_from_server, R.id.loader_shipments_from_server,
            R.id.loader_recent_shipments_from_server, R.id.loader_price_drops_from_server, R.id.loader_merchants_from_server,
            R.id.loader_mailboxes_from_server};
    /**
     * A CopyOnWriteArrayList, because events can be added while waitFor iterates over the list and
     * removes from it on the test thread. A plain ArrayList could throw
     * ConcurrentModificationException.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private AppComponent component;
    private AuthController auth;

    /**
     * Subscribing to Object makes EventBus deliver every posted event here, since it matches
     * subscribers by the event's type hierarchy. The class is non-static so it can reach the
     * test's events list.
     */
    public class Recorder {
        @Subscribe
        public void on(Object event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        component = ShopTestKit.start();
        // a device has an id of its own (Robolectric's has none)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5c3a1f0e9b7d2468");
        // Registered before any controller call, so no event from the test's first action is
        // missed.
        component.getEventBus().register(new Recorder());
        auth = component.getAuthController();
    }

    @After
    public void tearDown() throws Exception {
        ShopTestKit.end();
    }

    @Test
    public void signedInUsersOrdersItemsAndShipmentsSyncIntoTheDatabase() throws Exception {
        signUp("ann@mail.example");
        Order created = addOrder("Harbor Books", "A-100", "Headphones", "1Z999AA10123456784");
        // Adds a linked mailbox, which the later sync must bring back from the server after
        // logout.
        component.getMailboxController().createMailbox(ProviderDao.yahooProvider, "ann@yahoo.com", "mailpass");
        assertTrue(waitFor(CreateMailboxJob.CreatedMailboxEvent.class, e -> true).isSuccess());
        PriceDrop drop = new PriceDrop();
        drop.setItem(created.getItems().get(0));
        drop.setStatus(PriceDrop.Status.ACTIVE);
        // The amount 500 is what the item's price drop must read after the resync.
        drop.setAmount(500);
        drop.setEffectiveDate("2026-12-03");
        component.getItemController().updatePriceDrop(drop);
        waitFor(UpdatePriceDropJob.UpdatedPriceDropEvent.class, e -> true);
        // Logout clears the local data, as the null order shows, so everything asserted after the
        // login came back from the server.
        auth.logout();
        assertNull(SliceDB.orderDao.getOrder(created.getKey()));

        auth.login("ann@mail.example", "secret1", (byte) 1);
        assertTrue(waitFor(AbstractAuthController.LoggedInEvent.class, e -> true).isSuccess());
        refresh();
        // Orders can arrive over several events, and the predicate waits for the one flagged as
        // the last batch.
        FetchOrderJob.FetchedOrdersEvent fetched = waitFor(FetchOrderJob.FetchedOrdersEvent.class, FetchOrderJob.FetchedOrdersEvent::isLastBatch);
        assertTrue(fetched.isSuccess());
        waitFor(FetchShipmentJob.FetchedShipmentsEvent.class, e -> e.isSuccess());
        // Two FetchedItemsEvents arrive, a full item fetch and a price-drop-only one, and each
        // predicate picks out its own.
        waitFor(FetchItemJob.FetchedItemsEvent.class, e -> e.isSuccess() && !e.isPriceDropOnly());
        waitFor(FetchItemJob.FetchedItemsEvent.class, e -> e.isSuccess() && e.isPriceDropOnly());
        waitFor(FetchMailboxJob.FetchedMailboxesEvent.class, e -> e.isSuccess());
        waitFor(FetchMerchantJob.FetchedMerchantsEvent.class, e -> e.isSuccess());
        waitFor(FetchPurchaseTypeJob.FetchedPurchaseTypesEvent.class, e -> e.isSuccess());
        waitFor(CreateDeviceIdentifierJob.CreatedDeviceIdentifierEvent.class, e -> e.isSuccess());

        Order order = SliceDB.orderDao.getOrder(created.getKey());
        assertEquals("A-100", order.getOrderNumber());
        assertEquals("Harbor Books", SliceDB.merchantDao.getMerchant(order.getMerchant().getKey()).getName());
        List<Item> items = SliceDB.itemDao.getItemsByOrderId(order.getKey(), SliceDB.categoryDao,
                SliceDB.applicationDao.createDefaultQuery());
        assertEquals("Headphones", items.get(0).getDescription());
        Shipment shipment = SliceDB.shipmentDao.getShipmentByTrackingNumber("1Z999AA10123456784");
        // The shipment, found by tracking number, must point back to the same order through the
        // order-to-shipment link.
        assertEquals(order.getKey(), SliceDB.orderShipmentDao.findOrderByShipment(shipment.getKey(), SliceDB.orderDao).getKey());
        assertEquals("Headphones", SliceDB.shipmentItemDao.getItemsByShipmentId(shipment.getKey(), SliceDB.itemDao, SliceDB.categoryDao,
                SliceDB.orderDao, SliceDB.applicationDao.createDefaultQuery()).get(0).getDescription());
        assertFalse(SliceDB.shipmentHistoryDao.getHistoryByShipmentId(shipment.getKey()).isEmpty());
        assertEquals(500, (int) SliceDB.itemPriceDropDao.getPriceDropByItemId(items.get(0).getKey(), SliceDB.merchantDao).getAmount());
        // Merchant 1 is named by no order added here, so its name shows that the merchant list
        // fetch was stored.
        assertEquals("Amazon", SliceDB.merchantDao.getMerchant(1).getName());
        assertEquals("ann@yahoo.com", SliceDB.mailboxDao.getMailboxes(false).iterator().next().getEmail());
        assertEquals("ann@mail.example", SliceDB.userDao.getUser().getUserEmail());

        // a second refresh asks for what changed since the first: only the order added since
        Order later = addOrder("Corner Shop", "B-200", "Charger", null);
        // Cleared so that FetchedOrdersEvents left over from the first refresh cannot match the
        // wait below.
        events.clear();
        refresh();
        fetched = waitFor(FetchOrderJob.FetchedOrdersEvent.class, FetchOrderJob.FetchedOrdersEvent::isLastBatch);
        // Exactly one order: the second refresh brought only what changed since the first.
        assertEquals(1, fetched.getOrders().size());
        assertEquals(later.getKey(), fetched.getOrders().get(0).getKey());
        assertEquals("Corner Shop", SliceDB.merchantDao.getMerchant(later.getMerchant().getKey()).getName());
    }

    @Test
    public void orderChangesAreSentToTheServer() throws Exception {
        signUp("ben@mail.example");
        Order order = addOrder("C-300", "Lamp", null);
        order.setOrderNumber("C-301");
        // Empty lists, so only the order's own fields change, here the order number.
        component.getOrderController().updateOrder(order, Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
        // A job event can come first with status Added. The predicate skips it, and the next one
        // must report Run.
        assertEquals(BaseJob.Status.Run, waitFor(UpdateOrderJob.UpdatedOrderEvent.class, e -> e.getStatus() != BaseJob.Status.Added).getStatus());
        // Read straight from the server's order service, so the check does not depend on local
        // state.
        assertEquals("C-301", component.getApiServiceFactory().provideOrderService().getOrder(order.getKey()).getResult().getOrderNumber());

        component.getOrderController().deleteOrder(order);
        waitFor(DeleteOrderJob.DeletedOrderEvent.class, e -> e.getStatus() != BaseJob.Status.Added);
        // After the delete, the server still returns the order through this call, flagged as
        // deleted.
        assertTrue(component.getApiServiceFactory().provideOrderService().getOrder(order.getKey(), null, "true").getResult().isDeleted());
    }

    @Test
    public void shipmentAndItemChangesAreSentToTheServer() throws Exception {
        signUp("eve@mail.example");
        Order order = addOrder("E-500", "Kettle", "9400100000000000000000");
        Shipment shipment = SliceDB.shipmentDao.getShipmentByTrackingNumber("9400100000000000000000");
        // The shipment is marked delivered locally, then sent through the shipment controller.
        shipment.setStatus(new Shipment.Status(Shipment.ShipmentStatus.DELIVERED.getValue(), "Delivered"));
        shipment.setReceivedDate("2026-12-05");
        component.getShipmentController().updateShipmentStatus(shipment);
        waitFor(UpdateShipmentStatusJob.UpdatedShipmentStatusEvent.class, e -> e.getStatus() != BaseJob.Status.Added);
        assertEquals(Shipment.ShipmentStatus.DELIVERED.getValue(),
                component.getApiServiceFactory().provideShipmentService().getShipment(shipment.getKey(), null).getResult().getStatus().getCode());
        Shipment local = SliceDB.shipmentDao.getShipmentByHref(shipment.getKey());
        assertEquals(Shipment.ShipmentStatus.DELIVERED.getValue(), local.getStatus().getCode());
        // Once the server has taken the update, the local copy must hold the new status and no
        // longer be pending.
        assertFalse(local.isPending());

        Item item = order.getItems().get(0);
        component.getItemController().deleteItem(item);
        waitFor(DeleteItemJob.DeletedItemEvent.class, e -> e.getStatus() != BaseJob.Status.Added);
        // Takes the first item the server lists. The user has only this one item, so that is the
        // deleted one.
        Item onServer = component.getApiServiceFactory().provideItemService().getItems(0, 0, 0, null, null, true).getResult().get(0);
        assertEquals(item.getHref(), onServer.getHref());
        assertTrue(onServer.isDeleted());
    }

    /** The server's list decides: a mailbox unlinked elsewhere (another device) is dropped here on the next sync. */
    @Test
    public void aMailboxTheServerNoLongerListsIsDroppedOnSync() throws Exception {
        signUp("fay@mail.example");
        component.getMailboxController().createMailbox(ProviderDao.gmailProvider, "fay@gmail.com", "mailpass");
        long key = waitFor(CreateMailboxJob.CreatedMailboxEvent.class, e -> true).getMailbox().getKey();
        assertEquals(1, SliceDB.mailboxDao.getMailboxes(false).size());
        // The mailbox is deleted on the server only, as another device would do, leaving the local
        // row in place until the sync.
        component.getApiServiceFactory().provideMailboxService().deleteMailbox(key);
        refresh();
        assertTrue(waitFor(FetchMailboxJob.FetchedMailboxesEvent.class, e -> true).isSuccess());
        // After the fetch, the local list matches the server's, which is now empty.
        assertTrue(SliceDB.mailboxDao.getMailboxes(false).isEmpty());
    }

    @Test
    public void serverErrorsReachTheScreenAndARefusedTokenLogsOut() throws Exception {
        signUp("cat@mail.example");
        // An open screen is needed to show the error dialogs.
        OrdersActivity screen = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        ShopServer.setMaintenance(true);
        refresh();
        assertTrue(waitFor(ServerErrorEvent.class, e -> true).isServerInMaintenance());
        // Idling the main looper lets the screen handle the error event and show its dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.error_in_maintenance), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the maintenance message leaves the user signed in.
        assertTrue(auth.isAuthorized());

        ShopServer.reset();     // back from maintenance, the server no longer knows the token
        events.clear();
        refresh();
        waitFor(ServerErrorEvent.class, ServerErrorEvent::isAuthError);   // late maintenance answers of the first refresh may come first
        shadowOf(Looper.getMainLooper()).idle();
        // the screen tells the user, and any answer logs out to the splash screen
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.error_unauthenticated), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(auth.isAuthorized());
        // The logout also starts the splash screen from the open screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndTakenEmailAreRefused() throws Exception {
        signUp("dan@mail.example");
        auth.logout();
        auth.login("dan@mail.example", "wrong", (byte) 1);
        AbstractAuthController.LoggedInEvent in = waitFor(AbstractAuthController.LoggedInEvent.class, e -> true);
        assertFalse(in.isSuccess());
        // The refusal arrives as an unsuccessful LoggedInEvent carrying the server's error text.
        assertEquals("Invalid email or password", in.getError().getError());
        assertFalse(auth.isAuthorized());

        // Signing up with the email already used is refused, and that is also reported as a
        // LoggedInEvent.
        auth.signUp("dan@mail.example", "other", (byte) 1);
        in = waitFor(AbstractAuthController.LoggedInEvent.class, e -> true);
        assertFalse(in.isSuccess());
        assertEquals("An account with this email already exists", in.getError().getError());
    }

    /** As the screens ask on resume: within 30 s of a refresh, a high priority one that checks the last time asks for nothing. */
    @Test
    public void aRefreshRightAfterAnotherAsksForNothing() {
        RefreshConfig resume = new RefreshConfig.Builder().setHighPriority(true).setCheckLastRefreshTime(true).setResourceIds(ALL).build();
        // Two calls back to back. The events are read right after them with no waiting, so this
        // relies on each RefreshEvent being posted during refresh() itself.
        component.getRefreshController().refresh(resume);
        component.getRefreshController().refresh(resume);
        List<RefreshController.RefreshEvent> refreshes = new ArrayList<>();
        for (Object e : events) if (e instanceof RefreshController.RefreshEvent) refreshes.add((RefreshController.RefreshEvent) e);
        // The first refresh asks for all 7 resources, and the second, inside the 30 s window, asks
        // for none.
        assertEquals(ALL.length, refreshes.get(0).getRefreshResourceIds().size());
        assertTrue(refreshes.get(1).getRefreshResourceIds().isEmpty());
    }

    private void signUp(String email) throws Exception {
        // Uses the password "secret1", which the first test uses to log in again.
        auth.signUp(email, "secret1", (byte) 1);
        assertTrue(waitFor(AbstractAuthController.LoggedInEvent.class, e -> true).isSuccess());
        assertTrue(auth.isAuthorized());
    }

    private void refresh() {
        // Leaves the last-refresh-time check unset, which the first test's second refresh depends
        // on.
        component.getRefreshController().refresh(new RefreshConfig.Builder().setHighPriority(true).setResourceIds(ALL).build());
    }

    private Order addOrder(String number, String description, String trackingNumber) throws Exception {
        return addOrder("Best Buy", number, description, trackingNumber);
    }

    /**
     * As AddOrderActivity hands it to OrderController: the merchant found by name in the bundled merchant database (or a
     * new one), a purchase type, one item with or without a shipment.
     */
    private Order addOrder(String merchantName, String number, String description, String trackingNumber) throws Exception {
        Order order = new Order();
        Merchant merchant = new Merchant();
        // A null match means the name is unknown, so a new editable merchant is sent with href
        // "/0". Otherwise the href carries the found id: a match with merchantId 12 gives "/12".
        MerchantDao.MerchantMatch match = SliceDB.merchantLookupDao.findMerchant(merchantName);
        if (match == null) {
            merchant.setName(merchantName);
            merchant.setEditable(true);
            merchant.setHref("/0");
        } else {
            merchant.setHref("/" + match.merchantId);
        }
        order.setMerchant(merchant);
        order.setPurchaseType(new Order.PurchaseType(ShopServer.API + "/purchasetypes/2"));
        order.setOrderNumber(number);
        order.setOrderDate("2026-12-01");
        // The single item's price equals the order total because its quantity is 1.
        order.setOrderTotal(2599);
        order.setOrderTax(0);
        order.setShippingCost(0);
        Item item = new Item();
        item.setDescription(description);
        item.setPrice(2599);
        item.setQuantity(1);
        item.setCategory(new Category(ShopServer.API + "/categories/3", "Electronics"));
        Shipment shipment = null;
        if (trackingNumber != null) {
            shipment = new Shipment();
            shipment.setTrackingNumber(trackingNumber);
            Shipment.Shipper ups = new Shipment.Shipper();
            ups.setHref(ShopServer.API + "/shippers/2");
            shipment.setShipper(ups);
        }
        // The order is sent with exactly one item, paired with its shipment, or with null when no
        // tracking number was given.
        component.getOrderController().addOrder(order, Collections.singletonList(new UpdateOrderJob.ItemShipmentPair(item, shipment, false)));
        CreateOrderJob.CreatedOrderEvent created = waitFor(CreateOrderJob.CreatedOrderEvent.class, e -> true);
        assertEquals(BaseJob.Status.Run, created.getStatus());
        // Returns the order from the created event, whose key the tests later look up locally and
        // on the server.
        return created.getOrder();
    }

    /**
     * Polls for up to 60 s, since 60_000_000_000 ns is 60 s. Each pass runs queued main-looper
     * work for 100 ms of looper time and then sleeps 20 ms of real time. On timeout it throws an
     * AssertionError naming the awaited type.
     */
    private <T> T waitFor(Class<T> type, Predicate<T> test) throws Exception {
        long end = System.nanoTime() + 60_000_000_000L;
        while (System.nanoTime() < end) {
            for (Object e : events) {
                if (type.isInstance(e) && test.test(type.cast(e))) {
                    // The matched event is removed, so a later wait for the same type gets the
                    // next one.
                    events.remove(e);
                    return type.cast(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
