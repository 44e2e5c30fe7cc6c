package com.welsavik.ui.order;

import com.google.gson.JsonObject;
import com.welsavik.database.SliceDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import static com.welsavik.ShopTestKit.call;
import static com.welsavik.ShopTestKit.id;
import static com.welsavik.ShopTestKit.signIn;
import static com.welsavik.ShopTestKit.sync;
import static com.welsavik.ShopTestKit.texts;
import static com.welsavik.ShopTestKit.waitForText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest {

    @Test
    public void listShowsSyncedOrder() throws Exception {
        signIn("orders@mail.example");
        JsonObject order = call("POST", "/orders", "merchant", "/merchants/8", "purchaseType", "/purchasetypes/2",
                "orderNumber", "BB-1001", "orderDate", LocalDate.now().toString(), "orderTotal", "2599");
        call("POST", "/items", "order", order.get("href").getAsString(), "description", "USB cable", "price", "2599", "quantity", "1");
        sync(() -> SliceDB.messageTable.getOrder(id(order)) != null);

        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        waitForText(activity, "Best Buy");
        assertTrue(texts(activity), texts(activity).contains("BB-1001") || texts(activity).contains("25.99"));
    }

    @Test
    public void retailerOrderWithoutLinkedAccountShowsTheFixItCard() throws Exception {
        signIn("retailer@mail.example");
        JsonObject order = call("POST", "/orders", "merchant", "/merchants/1", "purchaseType", "/purchasetypes/2",
                "orderNumber", "AMZ-1", "orderDate", LocalDate.now().toString(), "orderTotal", "1299");
        call("POST", "/items", "order", order.get("href").getAsString(), "description", "Paperback", "price", "1299", "quantity", "1");
        sync(() -> SliceDB.messageTable.getOrder(id(order)) != null);

        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        waitForText(activity, "Add your Amazon account to see what you bought");
        waitForText(activity, "FIX IT NOW");
        assertFalse(texts(activity).contains("Paperback"));
    }
}
