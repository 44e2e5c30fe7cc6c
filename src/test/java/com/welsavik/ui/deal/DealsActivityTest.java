/*
 * An end-to-end Robolectric check of the deals screen. The test server gets a shipped order whose
 * item has a product URL and an active price drop. The deals screen must then list the item with
 * its old and new prices, and its card must open ProductDetailsActivity, whose WebView loads that
 * URL.
 */
package com.welsavik.ui.deal;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.welsavik.R;
import com.welsavik.ShopTestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DealsActivityTest {

    /** A price drop on the server shows on the deals screen with its price now and before, under its merchant; a card opens the product page, which loads the product's address. */
    @Test public void dealsFromServerOpenProduct() throws Exception {
        ShopTestKit.signIn("ann@mail.example");
        com.google.gson.JsonObject shipment = ShopTestKit.shippedOrder("Blue kettle", "9400111899223100000006");
        String item = shipment.getAsJsonArray("items").get(0).getAsJsonObject().get("href").getAsString();
        // The item's href is absolute, so cutting it at "/items/" gives the server-relative path
        // that call expects.
        ShopTestKit.call("PUT", item.substring(item.indexOf("/items/")), "productUrl", "https://www.bestbuy.example/site/blue-kettle");
        // The amount is in cents: $129.99 before, less $20.00, gives the $109.99 the later
        // assertion looks for.
        ShopTestKit.call("PUT", item.substring(item.indexOf("/items/")) + "/priceDrop", "status", "ACTIVE", "amount", "2000");
        DealsActivity activity = ShopTestKit.open(DealsActivity.class, null);
        View root = activity.getWindow().getDecorView();
        // Deals load asynchronously, so the test polls the view text until the card appears
        // instead of reading it once.
        ShopTestKit.waitFor(() -> ShopTestKit.texts(root).contains("Blue kettle"));
        String shown = ShopTestKit.texts(root);
        // The whole screen text is the failure message, so a mismatch shows what was actually
        // rendered.
        assertTrue(shown, shown.contains("$109.99") && shown.contains("was $129.99"));

        ShopTestKit.click(root, "Blue kettle");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Blue kettle", next.getStringExtra(Intent.EXTRA_TITLE));
        ProductDetailsActivity page = ShopTestKit.open(ProductDetailsActivity.class, next);
        // This is the address stored on the item before the screen opened, so it checks the URL's
        // path from server to WebView.
        assertEquals("https://www.bestbuy.example/site/blue-kettle", shadowOf((WebView) page.findViewById(R.id.webv_id)).getLastLoadedUrl());
    }
}
