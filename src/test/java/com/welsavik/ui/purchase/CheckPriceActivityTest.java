package com.welsavik.ui.purchase;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welsavik.R;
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

@RunWith(RobolectricTestRunner.class)
public class CheckPriceActivityTest {

    @Test
    public void lowerPriceIsSavedAsThePriceDrop() throws Exception {
        signIn("price@mail.example");
        JsonObject order = call("POST", "/orders", "merchant", "/merchants/8", "purchaseType", "/purchasetypes/2",
                "orderNumber", "BB-1100", "orderDate", java.time.LocalDate.now().toString(), "orderTotal", "5000");
        JsonObject item = call("POST", "/items", "order", order.get("href").getAsString(), "description", "Smart speaker", "price", "5000", "quantity", "1");
        call("PUT", "/items/" + id(item) + "/priceDrop", "status", "ACTIVE", "amount", "300", "effectiveDate", java.time.LocalDate.now().toString());
        sync(() -> SliceDB.subscriptionTable.getPriceDropByItemId(id(item), SliceDB.filterTable) != null);

        com.welsavik.common.model.Item local = SliceDB.recentTable.getItem(id(item), SliceDB.attachmentTable, SliceDB.sessionTable.createDefaultQuery());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckPriceActivity.class).putExtra("key_item", local);
        CheckPriceActivity screen = Robolectric.buildActivity(CheckPriceActivity.class, intent).setup().get();
        screen.findViewById(R.id.lower_price).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.price)).setText("42.50");
        dialog.findViewById(R.id.save_prices).performClick();
        waitFor(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PriceDropRequestOptionFragment));
        waitFor(() -> {
            try {
                JsonObject pd = call("GET", "/items/" + id(item)).getAsJsonObject("priceDrop");
                return pd.has("amount") && pd.get("amount").getAsInt() == 750;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
