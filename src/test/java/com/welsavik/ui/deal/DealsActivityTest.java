package com.welsavik.ui.deal;

import android.content.Intent;
import android.view.View;

import com.welsavik.ui.shipment.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DealsActivityTest {

    @After public void signOut() {
        SignedIn.stop();
    }

    /** A price drop on the server shows on the deals screen with its price now and before, under its merchant; a card opens the product page. */
    @Test public void dealsFromServerOpenProduct() throws Exception {
        SignedIn.start();
        com.google.gson.JsonObject shipment = SignedIn.shippedOrder("Blue kettle", "9400111899223100000006");
        String item = shipment.getAsJsonArray("items").get(0).getAsJsonObject().get("href").getAsString();
        SignedIn.api("PUT", item.substring(item.indexOf("/items/")) + "/priceDrop", "status", "ACTIVE", "amount", "2000");
        DealsActivity activity = SignedIn.open(DealsActivity.class, null);
        View root = activity.getWindow().getDecorView();
        SignedIn.waitFor(() -> SignedIn.texts(root).contains("Blue kettle"));
        String shown = SignedIn.texts(root);
        assertTrue(shown, shown.contains("$109.99") && shown.contains("was $129.99"));

        SignedIn.click(root, "Blue kettle");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Blue kettle", next.getStringExtra(Intent.EXTRA_TITLE));
        SignedIn.open(ProductDetailsActivity.class, next);
    }
}
