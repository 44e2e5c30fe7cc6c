/*
 * Robolectric tests of entering an order by hand. In each test, the merchant and order number go
 * into AddOrderActivity, an item is added through AddItemActivity, and the result is handed back
 * as the framework would. The done menu then saves, and the test polls the test server until the
 * order and its items show up. A last test leaves the merchant empty and expects an error dialog
 * and no saved order.
 */
package com.welsavik.ui.details;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welsavik.R;
import com.welsavik.ui.purchase.AddItemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.welsavik.ShopTestKit.call;
import static com.welsavik.ShopTestKit.dialogTexts;
import static com.welsavik.ShopTestKit.signIn;
import static com.welsavik.ShopTestKit.waitFor;
import static com.welsavik.ShopTestKit.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddOrderActivityTest {

    /**
     * Lists the signed-in user's orders; expand=items puts each order's items inline so their
     * count and fields can be read from one response.
     */
    private static JsonArray serverOrders() throws Exception {
        return call("GET", "/orders?expand=items").getAsJsonArray("result");
    }

    /**
     * Checks the full path: merchant, order number and one item reach the server, and the merchant
     * is created by its name.
     */
    @Test
    public void orderWithAnItemIsSavedOnTheServer() throws Exception {
        signIn("add@mail.example");
        AddOrderActivity activity = Robolectric.buildActivity(AddOrderActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextMerchant)).setText("Corner Hardware");
        ((EditText) activity.findViewById(R.id.editTextOrderNumber)).setText("MAN-77");
        activity.findViewById(R.id.add_item).performClick();
        // The request is kept so the same intent can start the item screen and later be matched
        // when its result is handed back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddItemActivity.class.getName(), request.intent.getComponent().getClassName());

        AddItemActivity itemScreen = Robolectric.buildActivity(AddItemActivity.class, request.intent).setup().get();
        ((EditText) itemScreen.findViewById(R.id.description)).setText("Garden hose");
        ((EditText) itemScreen.findViewById(R.id.price)).setText("19.99");
        ((EditText) itemScreen.findViewById(R.id.quantity)).setText("2");
        // Done on the item screen sets its result; RESULT_OK is asserted so a failed validation is
        // not passed on as an empty item.
        shadowOf(itemScreen).clickMenuItem(R.id.menu_done);
        assertEquals(Activity.RESULT_OK, shadowOf(itemScreen).getResultCode());
        Intent result = shadowOf(itemScreen).getResultIntent();

        // Robolectric does not route a result from one built activity to another, so it is handed
        // back by hand; without this the order would have no item.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        // Saving only after the row appears makes sure the item is part of the order when done is
        // pressed.
        waitForText(activity, "Garden hose");
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        // serverOrders declares throws Exception, so the lambda rethrows any failure as an
        // AssertionError that keeps the cause.
        waitFor(() -> {
            try {
                return serverOrders().size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JsonObject order = serverOrders().get(0).getAsJsonObject();
        assertEquals("MAN-77", order.get("orderNumber").getAsString());
        assertTrue(call("GET", "/merchants").toString().contains("Corner Hardware"));
        // The order can exist on the server before its item does, so the item count is polled on
        // its own.
        waitFor(() -> {
            try {
                return serverOrders().get(0).getAsJsonObject().getAsJsonArray("items").size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(serverOrders().get(0).toString().contains("Garden hose"));
    }

    /** An item price typed with a trailing dot ("19.") is whole dollars: it reaches the server as 1900 cents. */
    @Test
    public void priceWithTrailingDotIsWholeDollars() throws Exception {
        signIn("dot@mail.example");
        AddOrderActivity activity = Robolectric.buildActivity(AddOrderActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextMerchant)).setText("Corner Hardware");
        ((EditText) activity.findViewById(R.id.editTextOrderNumber)).setText("MAN-79");
        activity.findViewById(R.id.add_item).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        AddItemActivity itemScreen = Robolectric.buildActivity(AddItemActivity.class, request.intent).setup().get();
        ((EditText) itemScreen.findViewById(R.id.description)).setText("Garden hose");
        ((EditText) itemScreen.findViewById(R.id.price)).setText("19.");
        ((EditText) itemScreen.findViewById(R.id.quantity)).setText("1");
        shadowOf(itemScreen).clickMenuItem(R.id.menu_done);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(itemScreen).getResultIntent());
        waitForText(activity, "Garden hose");
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        waitFor(() -> call("GET", "/orders?expand=items").toString().contains("Garden hose"));
        JsonObject item = serverOrders().get(0).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        // The price is stored in cents: "19." is read as 19 dollars, and 19 × 100 gives 1900.
        assertEquals(1900, item.get("price").getAsInt());
    }

    /**
     * With only an order number and no merchant, saving must show the merchant-required error.
     */
    @Test
    public void orderWithoutMerchantIsRefused() throws Exception {
        signIn("nomerchant@mail.example");
        AddOrderActivity activity = Robolectric.buildActivity(AddOrderActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextOrderNumber)).setText("MAN-78");
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        waitFor(() -> dialogTexts().contains(activity.getString(R.string.error_merchant_required)));
        // The pause gives a save that was not blocked time to reach the server, so a count of zero
        // means nothing was sent, not that it had not yet arrived.
        Thread.sleep(500);
        assertEquals(0, serverOrders().size());
    }
}
