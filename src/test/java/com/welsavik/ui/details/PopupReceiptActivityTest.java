/*
 * A Robolectric test of the email receipt popup. An order with one item is created on the test
 * server, and an email is attached to it with ShopServer.deliverEmail. After a sync brings the
 * order and its email link into SliceDB, the order's receipt view must open PopupReceiptActivity,
 * which shows the email's subject and sender.
 */
package com.welsavik.ui.details;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.welsavik.R;
import com.welsavik.database.SliceDB;
import com.welsavik.stub.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.welsavik.ShopTestKit.call;
import static com.welsavik.ShopTestKit.id;
import static com.welsavik.ShopTestKit.signIn;
import static com.welsavik.ShopTestKit.sync;
import static com.welsavik.ShopTestKit.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopupReceiptActivityTest {

    @Test
    public void receiptOfTheOrderShowsItsEmailFromTheServer() throws Exception {
        signIn("receipt@mail.example");
        // The total is in cents: 899 is the $8.99 named in the email body, and the order date is
        // the current day.
        JsonObject order = call("POST", "/orders", "merchant", "/merchants/10", "purchaseType", "/purchasetypes/5",
                "orderNumber", "W-42", "orderDate", java.time.LocalDate.now().toString(), "orderTotal", "899");
        call("POST", "/items", "order", order.get("href").getAsString(), "description", "Vitamins", "price", "899", "quantity", "1");
        // Links the email to the order by the order's href, so that sync can store the link in
        // orderToEmailDao.
        ShopServer.deliverEmail("receipt@mail.example", order.get("href").getAsString(), "Your Walgreens receipt",
                "orders@walgreens.example", "<p>Vitamins $8.99</p>");
        // The sync is complete only when the order and at least one linked email id are both
        // local; the receipt view reads from these.
        sync(() -> SliceDB.orderDao.getOrder(id(order)) != null && !SliceDB.orderToEmailDao.getEmailIds(id(order)).isEmpty());

        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("key_order_id", id(order));
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, open).setup().get();
        waitForText(details, "Vitamins");
        // The receipt view is tapped only after the item shows, so the order has finished loading.
        details.findViewById(R.id.view_email_receipt).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(PopupReceiptActivity.class.getName(), next.getComponent().getClassName());

        PopupReceiptActivity receipt = Robolectric.buildActivity(PopupReceiptActivity.class, next).setup().get();
        // The subject and then the sender are waited for, as the popup fills them in after it
        // opens.
        waitForText(receipt, "Your Walgreens receipt");
        waitForText(receipt, "orders@walgreens.example");
    }
}
