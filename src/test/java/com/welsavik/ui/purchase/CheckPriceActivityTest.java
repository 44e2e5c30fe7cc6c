/*
 * Robolectric tests for entering a lower price in CheckPriceActivity. itemWithPriceDrop creates an
 * order and its item on the server, PUTs a price-drop record on the item, and waits until the drop
 * reaches SliceDB. checkLowerPrice opens the screen with the locally loaded item, enters 42.50 in
 * the price dialog and saves. It then waits for the request-option fragment and for the server's
 * drop amount to equal the difference from the original price. The second test also checks that a
 * tracked item becomes an active drop, first on the server and then locally.
 */
package com.welsavik.ui.purchase;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welsavik.R;
import com.welsavik.common.model.PriceDrop;
import com.welsavik.database.SliceDB;
import com.welsavik.ui.pricedrop.PriceDropRequestOptionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.welsavik.ShopTestKit.call;
import static com.welsavik.ShopTestKit.id;
import static com.welsavik.ShopTestKit.signIn;
import static com.welsavik.ShopTestKit.sync;
import static com.welsavik.ShopTestKit.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CheckPriceActivityTest {

    @Test
    public void lowerPriceIsSavedAsThePriceDrop() throws Exception {
        // The drop starts with amount 300; checkLowerPrice waits for 750, so this proves the
        // entered price replaces the existing amount.
        JsonObject item = itemWithPriceDrop("price@mail.example", "status", "ACTIVE", "amount", "300", "effectiveDate", java.time.LocalDate.now().toString());
        checkLowerPrice(item);
    }

    /** A tracked item (no drop yet) given a lower price: the server and the app hold it as an active drop. */
    @Test
    public void trackedItemsLowerPriceBecomesAnActiveDrop() throws Exception {
        JsonObject item = itemWithPriceDrop("tracking@mail.example", "status", "TRACKING");
        checkLowerPrice(item);
        // checkLowerPrice has already waited for the server amount, so the server status is
        // asserted directly. The local copy may update later and is polled.
        assertEquals("ACTIVE", call("GET", "/items/" + id(item)).getAsJsonObject("priceDrop").get("status").getAsString());
        waitFor(() -> SliceDB.itemPriceDropDao.getPriceDropByItemId(id(item), SliceDB.merchantDao).getStatus() == PriceDrop.Status.ACTIVE);
    }

    /**
     * The varargs are passed straight to the PUT as key/value pairs. The item is priced 5000 in
     * cents (50.00) as the basis for the drop.
     */
    private static JsonObject itemWithPriceDrop(String email, String... drop) throws Exception {
        signIn(email);
        JsonObject order = call("POST", "/orders", "merchant", "/merchants/8", "purchaseType", "/purchasetypes/2",
                "orderNumber", "BB-1100", "orderDate", java.time.LocalDate.now().toString(), "orderTotal", "5000");
        JsonObject item = call("POST", "/items", "order", order.get("href").getAsString(), "description", "Smart speaker", "price", "5000", "quantity", "1");
        call("PUT", "/items/" + id(item) + "/priceDrop", drop);
        sync(() -> SliceDB.itemPriceDropDao.getPriceDropByItemId(id(item), SliceDB.merchantDao) != null);
        return item;
    }

    private static void checkLowerPrice(JsonObject item) throws Exception {
        // The item is read from the local database after sync and passed whole as the "key_item"
        // extra.
        com.welsavik.common.model.Item local = SliceDB.itemDao.getItem(id(item), SliceDB.categoryDao, SliceDB.applicationDao.createDefaultQuery());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckPriceActivity.class).putExtra("key_item", local);
        CheckPriceActivity screen = Robolectric.buildActivity(CheckPriceActivity.class, intent).setup().get();
        screen.findViewById(R.id.lower_price).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.price)).setText("42.50");
        // Saving the dialog should both open the request options and send the new drop to the
        // server.
        dialog.findViewById(R.id.save_prices).performClick();
        waitFor(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PriceDropRequestOptionFragment));
        waitFor(() -> {
            try {
                JsonObject pd = call("GET", "/items/" + id(item)).getAsJsonObject("priceDrop");
                // Worked example: original 5000 cents minus the entered 42.50 (4250 cents) gives
                // 750. The has check keeps the poll false until the amount appears.
                return pd.has("amount") && pd.get("amount").getAsInt() == 750;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
