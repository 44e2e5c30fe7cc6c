/*
 * Robolectric tests of the order details screen. Its helpers are open, which starts the screen for
 * an order, and server, which fetches that order from the test server. The first test taps the
 * first row of OrdersActivity and expects the details screen with the order's number and item, and
 * with the call-to-action button hidden. The second pins the order from the menu and expects the
 * pin both on the server and in SliceDB.
 */
package com.welsavik.ui.details;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welsavik.R;
import com.welsavik.database.SliceDB;
import com.welsavik.ui.order.OrdersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.welsavik.ShopTestKit.call;
import static com.welsavik.ShopTestKit.id;
import static com.welsavik.ShopTestKit.signIn;
import static com.welsavik.ShopTestKit.waitFor;
import static com.welsavik.ShopTestKit.syncedOrder;
import static com.welsavik.ShopTestKit.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailsActivityTest {

    @Test
    public void rowOfTheListOpensTheOrderWithItsItems() throws Exception {
        signIn("details@mail.example");
        syncedOrder("BB-2002", "Phone charger");
        OrdersActivity list = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        // The list loads asynchronously, so the test waits for the synced order's merchant name
        // before touching any row.
        waitForText(list, "Best Buy");
        RecyclerView rows = list.findViewById(R.id.list);
        // The click goes to the row's container view, whose click opens the details screen.
        rows.getChildAt(0).findViewById(R.id.container).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());

        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, next).setup().get();
        waitForText(details, "Phone charger");
        waitForText(details, "BB-2002");
        // The retailer's prompt is for the retailer's orders only.
        assertFalse(details.findViewById(R.id.cta_button).isShown());
    }

    /**
     * Builds the details screen for a server order, keyed by its numeric id in key_order_id.
     */
    private static OrderDetailsActivity open(JsonObject order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("key_order_id", id(order));
        return Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
    }

    /**
     * showDeleted=true lets the order be read even if it has been marked deleted. Failures are
     * rethrown as AssertionError so the helper can be used inside waitFor lambdas.
     */
    private static JsonObject server(JsonObject order) {
        try {
            return call("GET", "/orders/" + id(order) + "?showDeleted=true");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pinReachesTheServer() throws Exception {
        signIn("pin@mail.example");
        JsonObject order = syncedOrder("BB-2003", "Monitor stand");
        OrderDetailsActivity details = open(order);
        waitForText(details, "Monitor stand");
        shadowOf(details).clickMenuItem(R.id.mnuPin);
        // The pin reaches the server in the background, so its pinned flag is polled before the
        // local copy is checked.
        waitFor(() -> server(order).get("pinned").getAsBoolean());
        assertTrue(SliceDB.orderDao.getOrder(id(order)).isPinned());
    }
}
