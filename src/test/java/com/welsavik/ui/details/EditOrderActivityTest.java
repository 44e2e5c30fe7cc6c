/*
 * A Robolectric test of editing an order number. A synced order is opened in OrderDetailsActivity,
 * and its edit menu item must start EditOrderActivity. The test then changes the number there,
 * saves, and polls the test server until the order has the new number.
 */
package com.welsavik.ui.details;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welsavik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.welsavik.ShopTestKit.call;
import static com.welsavik.ShopTestKit.id;
import static com.welsavik.ShopTestKit.signIn;
import static com.welsavik.ShopTestKit.syncedOrder;
import static com.welsavik.ShopTestKit.waitFor;
import static com.welsavik.ShopTestKit.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditOrderActivityTest {

    @Test
    public void editFromTheDetailsSavesTheNewNumberOnTheServer() throws Exception {
        signIn("edit@mail.example");
        JsonObject order = syncedOrder("BB-6006", "Toaster");
        // The activity finds the order by the key_order_id extra, which holds the server's numeric
        // id of the order.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("key_order_id", id(order));
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, open).setup().get();
        waitForText(details, "Toaster");
        shadowOf(details).clickMenuItem(R.id.mnuEdit);
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(EditOrderActivity.class.getName(), next.getComponent().getClassName());

        EditOrderActivity edit = Robolectric.buildActivity(EditOrderActivity.class, next).setup().get();
        // The test waits for the current number, so the field is filled from the order before its
        // text is replaced.
        waitForText(edit, "BB-6006");
        ((EditText) edit.findViewById(R.id.order_number)).setText("BB-6006-B");
        shadowOf(edit).clickMenuItem(R.id.menu_done);
        String path = "/orders/" + id(order);
        // The save reaches the server in the background, so the order is fetched again until its
        // number changes.
        waitFor(() -> {
            try {
                return "BB-6006-B".equals(call("GET", path).get("orderNumber").getAsString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
