/*
 * Robolectric tests for the order list. Orders and items are created on the server and pulled into
 * SliceDB with sync or syncedOrder. OrdersActivity is then built and its text polled with
 * waitForText. The delete tests share deleteFromDetails, which starts the delete from
 * OrderDetailsActivity and leaves the list activity in the list field, so a test can go on to
 * press undo or to wait out the snackbar. Deletion on the server is checked by fetching the order
 * with showDeleted=true.
 */
package com.welsavik.ui.order;

import com.google.gson.JsonObject;
import com.welsavik.R;
import com.welsavik.database.SliceDB;
import com.welsavik.ui.details.OrderDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import static com.welsavik.ShopTestKit.call;
import static com.welsavik.ShopTestKit.id;
import static com.welsavik.ShopTestKit.signIn;
import static com.welsavik.ShopTestKit.sync;
import static com.welsavik.ShopTestKit.syncedOrder;
import static com.welsavik.ShopTestKit.texts;
import static com.welsavik.ShopTestKit.waitFor;
import static com.welsavik.ShopTestKit.waitForText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest {

    @Test
    public void listShowsSyncedOrder() throws Exception {
        signIn("orders@mail.example");
        syncedOrder("BB-1001", "USB cable");

        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        waitForText(activity, "Best Buy");
        // Either the order number or the total is accepted. The full screen text is the failure
        // message.
        assertTrue(texts(activity), texts(activity).contains("BB-1001") || texts(activity).contains("25.99"));
    }

    @Test
    public void retailerOrderWithoutLinkedAccountShowsTheFixItCard() throws Exception {
        signIn("retailer@mail.example");
        // Created directly on the server, not through syncedOrder, so the sync below waits until
        // the order reaches the local database.
        JsonObject order = call("POST", "/orders", "merchant", "/merchants/1", "purchaseType", "/purchasetypes/2",
                "orderNumber", "AMZ-1", "orderDate", LocalDate.now().toString(), "orderTotal", "1299");
        call("POST", "/items", "order", order.get("href").getAsString(), "description", "Paperback", "price", "1299", "quantity", "1");
        sync(() -> SliceDB.orderDao.getOrder(id(order)) != null);

        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        waitForText(activity, "Add your Amazon account to see what you bought");
        waitForText(activity, "FIX IT NOW");
        // While the account card shows, the order's item description stays hidden.
        assertFalse(texts(activity).contains("Paperback"));
    }

    /**
     * The list activity from the latest delete flow, kept so each test can continue on the same
     * screen.
     */
    private OrdersActivity list;

    /** Delete on the order's details takes its row out of the list under an undo snackbar. */
    private JsonObject deleteFromDetails(String email) throws Exception {
        signIn(email);
        JsonObject order = syncedOrder("BB-3001", "Desk lamp");
        list = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        waitForText(list, "Best Buy");
        ((androidx.recyclerview.widget.RecyclerView) list.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.container).performClick();
        // The tap on the row started the details activity; it is built from that captured intent.
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitForText(details, "Desk lamp");
        shadowOf(details).clickMenuItem(R.id.mnuDelete);
        // Delete finishes the details screen at once, before anything reaches the server.
        assertTrue(details.isFinishing());
        waitForText(list, list.getString(R.string.undo));
        // The order's row is gone from the list while the undo snackbar shows.
        assertFalse(texts(list).contains("Best Buy"));
        return order;
    }

    /** Undo puts the row back and shows the list again, though a load-more on the emptied list may have hidden it. */
    @Test
    public void deleteThenUndoRestoresRow() throws Exception {
        JsonObject order = deleteFromDetails("undo@mail.example");
        // The undo button is looked up by the Material snackbar's action id.
        android.view.View undo = list.findViewById(com.google.android.material.R.id.snackbar_action);
        undo.performClick();
        waitForText(list, "Best Buy");
        // After undo the local order is no longer marked deleted.
        assertFalse(SliceDB.orderDao.getOrder(id(order)).isDeleted());
    }

    @Test
    public void deleteThenTimeoutReachesServer() throws Exception {
        JsonObject order = deleteFromDetails("timeout@mail.example");
        // Undo is never pressed, so the server must see the delete once the snackbar times out.
        waitFor(() -> call("GET", "/orders/" + id(order) + "?showDeleted=true").get("deleted").getAsBoolean());
    }

    /** A second delete's snackbar replaces the first one's, which then deletes its order on the server too. */
    @Test
    public void secondDeleteStillDeletesTheFirstOnServer() throws Exception {
        signIn("twodeletes@mail.example");
        // Both orders come with one sync: a second one so soon would start no fetch.
        JsonObject other = call("POST", "/orders", "merchant", "/merchants/8", "purchaseType", "/purchasetypes/2",
                "orderNumber", "BB-3002", "orderDate", LocalDate.now().toString(), "orderTotal", "2599");
        call("POST", "/items", "order", other.get("href").getAsString(), "description", "Desk lamp", "price", "2599", "quantity", "1");
        syncedOrder("BB-3003", "Desk lamp");
        list = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.list);
        // Both synced orders must be on screen before deleting starts.
        waitFor(() -> rows.getChildCount() == 2);
        long first = 0;
        for (int i = 0; i < 2; i++) {
            // Row 0 is clicked on both passes: the first delete removes that row, so the second
            // pass opens the other order.
            rows.getChildAt(0).findViewById(R.id.container).performClick();
            android.content.Intent open = shadowOf(list).getNextStartedActivity();
            // Which order sits in row 0 is up to the list's ordering, so the first deleted id is
            // read from the intent's extra.
            if (i == 0) first = open.getLongExtra("key_order_id", 0);
            OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, open).setup().get();
            waitForText(details, "Desk lamp");
            shadowOf(details).clickMenuItem(R.id.mnuDelete);
            // Each delete shows its own snackbar; the second one replaces the first.
            waitForText(list, list.getString(R.string.undo));
        }
        // Copied into an effectively final local so the lambda can use it.
        long deleted = first;
        waitFor(() -> call("GET", "/orders/" + deleted + "?showDeleted=true").get("deleted").getAsBoolean());
    }
}
