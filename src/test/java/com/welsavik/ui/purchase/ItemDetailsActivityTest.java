/*
 * Checks that the item details screen, opened with the id of a freshly synced order's item, shows
 * that item's description and its merchant's name. The test signs in, syncs one order, builds the
 * activity with the id as an extra, and waits for both texts.
 */
package com.welsavik.ui.purchase;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.welsavik.ShopTestKit.signIn;
import static com.welsavik.ShopTestKit.syncedOrder;
import static com.welsavik.ShopTestKit.waitForText;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailsActivityTest {

    @Test
    public void showsTheSyncedItem() throws Exception {
        signIn("item@mail.example");
        JsonObject order = syncedOrder("BB-4004", "Noise cancelling headphones");
        // The screen takes the item to show from the long extra key_item_id. The value is the
        // itemId field of the order JSON that syncedOrder returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemDetailsActivity.class)
                .putExtra("key_item_id", order.get("itemId").getAsLong());
        ItemDetailsActivity activity = Robolectric.buildActivity(ItemDetailsActivity.class, intent).setup().get();
        // setup() may return before the item is loaded, so each text is waited for rather than
        // asserted at once.
        waitForText(activity, "Noise cancelling headphones");
        waitForText(activity, "Best Buy");
    }
}
