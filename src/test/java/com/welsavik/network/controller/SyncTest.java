package com.welsavik.network.controller;

import android.os.Looper;

import com.welsavik.R;
import com.welsavik.SliceApplication;
import com.welsavik.StartProgram;
import com.welsavik.TestProcess;
import com.welsavik.common.model.Category;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;
import com.welsavik.database.SliceDB;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.ServerErrorEvent;
import com.welsavik.network.job.order.CreateOrderJob;
import com.welsavik.network.job.order.DeleteOrderJob;
import com.welsavik.network.job.order.FetchOrderJob;
import com.welsavik.network.job.order.UpdateOrderJob;
import com.welsavik.network.job.shipment.FetchShipmentJob;
import com.welsavik.network.job.item.FetchItemJob;
import com.welsavik.network.job.purchasetype.FetchPurchaseTypeJob;
import com.welsavik.stub.ShopServer;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import app.db.ShoppingApplicationDao;
import app.di3.AppComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sync as the program joins it: AuthController and RefreshController, their jobs, the server stand-in, SliceDB. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private static final int[] ALL = {R.id.loader_orders_from_server, R.id.loader_items_from_server, R.id.loader_shipments_from_server,
            R.id.loader_recent_shipments_from_server, R.id.loader_price_drops_from_server, R.id.loader_merchants_from_server,
            R.id.loader_mailboxes_from_server};
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private AppComponent component;
    private AuthController auth;

    public class Recorder {
        @Subscribe
        public void on(Object event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        StartProgram.installProviders(RuntimeEnvironment.getApplication());
        ShopServer.start();
        ShopServer.reset();
        component = ((SliceApplication) RuntimeEnvironment.getApplication()).appComponent;
        component.getEventBus().register(new Recorder());
        auth = component.getAuthController();
    }

    @After
    public void tearDown() throws Exception {
        TestProcess.end((SliceApplication) RuntimeEnvironment.getApplication());
    }

    @Test
    public void signedInUsersOrdersItemsAndShipmentsSyncIntoTheDatabase() throws Exception {
        signUp("ann@mail.example");
        Order created = addOrder("A-100", "Headphones", "1Z999AA10123456784");
        auth.logout();
        assertNull(SliceDB.messageTable.getOrder(created.getKey()));

        auth.login("ann@mail.example", "secret1", (byte) 1);
        assertTrue(waitFor(AbstractAuthController.LoggedInEvent.class, e -> true).isSuccess());
        refresh();
        FetchOrderJob.FetchedOrdersEvent fetched = waitFor(FetchOrderJob.FetchedOrdersEvent.class, FetchOrderJob.FetchedOrdersEvent::isLastBatch);
        assertTrue(fetched.isSuccess());
        waitFor(FetchShipmentJob.FetchedShipmentsEvent.class, e -> e.isSuccess());
        waitFor(FetchItemJob.FetchedItemsEvent.class, e -> e.isSuccess() && !e.isPriceDropOnly());
        waitFor(FetchPurchaseTypeJob.FetchedPurchaseTypesEvent.class, e -> e.isSuccess());

        Order order = SliceDB.messageTable.getOrder(created.getKey());
        assertEquals("A-100", order.getOrderNumber());
        List<Item> items = SliceDB.recentTable.getItemsByOrderId(order.getKey(), SliceDB.attachmentTable,
                ((ShoppingApplicationDao) SliceDB.sessionTable).createDefaultQuery());
        assertEquals("Headphones", items.get(0).getDescription());
        Shipment shipment = SliceDB.categoryTable.getShipmentByTrackingNumber("1Z999AA10123456784");
        assertEquals(order.getKey(), SliceDB.reminderTable.findOrderByShipment(shipment.getKey(), SliceDB.messageTable).getKey());
        assertEquals("ann@mail.example", SliceDB.searchTable.getUser().getUserEmail());

        // a second refresh asks for what changed since the first: only the order added since
        Order later = addOrder("B-200", "Charger", null);
        events.clear();
        refresh();
        fetched = waitFor(FetchOrderJob.FetchedOrdersEvent.class, FetchOrderJob.FetchedOrdersEvent::isLastBatch);
        assertEquals(1, fetched.getOrders().size());
        assertEquals(later.getKey(), fetched.getOrders().get(0).getKey());
    }

    @Test
    public void orderChangesAreSentToTheServer() throws Exception {
        signUp("ben@mail.example");
        Order order = addOrder("C-300", "Lamp", null);
        order.setOrderNumber("C-301");
        component.getOrderController().updateOrder(order, Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
        assertEquals(BaseJob.Status.Run, waitFor(UpdateOrderJob.UpdatedOrderEvent.class, e -> e.getStatus() != BaseJob.Status.Added).getStatus());
        assertEquals("C-301", component.getApiServiceFactory().provideOrderService().getOrder(order.getKey()).getResult().getOrderNumber());

        component.getOrderController().deleteOrder(order);
        waitFor(DeleteOrderJob.DeletedOrderEvent.class, e -> e.getStatus() != BaseJob.Status.Added);
        assertTrue(component.getApiServiceFactory().provideOrderService().getOrder(order.getKey(), null, "true").getResult().isDeleted());
    }

    @Test
    public void aRefusedTokenEndsInTheAuthErrorEvent() throws Exception {
        signUp("cat@mail.example");
        ShopServer.reset();     // the server no longer knows the token
        refresh();
        assertTrue(waitFor(ServerErrorEvent.class, e -> true).isAuthError());
    }

    @Test
    public void wrongPasswordAndTakenEmailAreRefused() throws Exception {
        signUp("dan@mail.example");
        auth.logout();
        auth.login("dan@mail.example", "wrong", (byte) 1);
        AbstractAuthController.LoggedInEvent in = waitFor(AbstractAuthController.LoggedInEvent.class, e -> true);
        assertFalse(in.isSuccess());
        assertEquals("Invalid email or password", in.getError().getError());
        assertFalse(auth.isAuthorized());

        auth.signUp("dan@mail.example", "other", (byte) 1);
        in = waitFor(AbstractAuthController.LoggedInEvent.class, e -> true);
        assertFalse(in.isSuccess());
        assertEquals("An account with this email already exists", in.getError().getError());
    }

    private void signUp(String email) throws Exception {
        auth.signUp(email, "secret1", (byte) 1);
        assertTrue(waitFor(AbstractAuthController.LoggedInEvent.class, e -> true).isSuccess());
        assertTrue(auth.isAuthorized());
    }

    private void refresh() {
        component.getRefreshController().refresh(new RefreshConfig.Builder().setHighPriority(true).setResourceIds(ALL).build());
    }

    /** As AddOrderActivity hands it to OrderController: a merchant, a purchase type, one item with or without a shipment. */
    private Order addOrder(String number, String description, String trackingNumber) throws Exception {
        Order order = new Order();
        Merchant merchant = new Merchant();
        merchant.setHref(ShopServer.API + "/merchants/8");
        order.setMerchant(merchant);
        order.setPurchaseType(new Order.PurchaseType(ShopServer.API + "/purchasetypes/2"));
        order.setOrderNumber(number);
        order.setOrderDate("2026-12-01");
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
        component.getOrderController().addOrder(order, Collections.singletonList(new UpdateOrderJob.ItemShipmentPair(item, shipment, false)));
        CreateOrderJob.CreatedOrderEvent created = waitFor(CreateOrderJob.CreatedOrderEvent.class, e -> true);
        assertEquals(BaseJob.Status.Run, created.getStatus());
        return created.getOrder();
    }

    private <T> T waitFor(Class<T> type, Predicate<T> test) throws Exception {
        long end = System.nanoTime() + 60_000_000_000L;
        while (System.nanoTime() < end) {
            for (Object e : events) {
                if (type.isInstance(e) && test.test(type.cast(e))) {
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
