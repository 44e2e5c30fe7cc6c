/*
 * A Robolectric test of replacing an item's image with a search result. An older order is created
 * on the server whose item has PICTURE as its image and "lamp" in its description. A second,
 * synced order is opened in ItemDetailsActivity. Tapping its image opens ChangeImageActivity,
 * where a search for "lamp" runs and the first result is picked. The test then checks that PICTURE
 * comes back in the screen's result and is written to the synced item on the server.
 */
package com.welsavik.ui.details;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welsavik.R;
import com.welsavik.ui.purchase.ItemDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.welsavik.ShopTestKit.call;
import static com.welsavik.ShopTestKit.signIn;
import static com.welsavik.ShopTestKit.syncedOrder;
import static com.welsavik.ShopTestKit.waitFor;
import static com.welsavik.ShopTestKit.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeImageActivityTest {

    /**
     * The URL set on the older item, expected both in the result intent and on the edited item.
     */
    private static final String PICTURE = "https://img.shop.example/lamp-blue.png";

    @Test
    public void pickedSearchResultBecomesTheItemsImage() throws Exception {
        signIn("image@mail.example");
        // This order is created only on the server, to give the search an item with a known image.
        JsonObject older = call("POST", "/orders", "merchant", "/merchants/8", "purchaseType", "/purchasetypes/2", "orderDate", "2025-01-02");
        JsonObject pictured = call("POST", "/items", "order", older.get("href").getAsString(), "description", "Blue desk lamp", "price", "1000", "quantity", "1");
        call("PUT", "/items/" + com.welsavik.ShopTestKit.id(pictured), "imageUrl", PICTURE);
        // syncedOrder returns the synced item's id, which the details screen and the final server
        // check both use.
        long itemId = syncedOrder("BB-8008", "Desk lamp").get("itemId").getAsLong();

        Intent open = new Intent(RuntimeEnvironment.getApplication(), ItemDetailsActivity.class).putExtra("key_item_id", itemId);
        ItemDetailsActivity details = Robolectric.buildActivity(ItemDetailsActivity.class, open).setup().get();
        waitForText(details, "Desk lamp");
        details.findViewById(R.id.item_details_image_container).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(ChangeImageActivity.class.getName(), next.getComponent().getClassName());

        ChangeImageActivity screen = Robolectric.buildActivity(ChangeImageActivity.class, next).setup().get();
        ((SearchView) screen.findViewById(R.id.search_view)).setQuery("lamp", true);
        RecyclerView grid = screen.findViewById(R.id.image_list);
        // the pick waits until the search answers have settled, so the row it taps is current
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        // The two-second deadline gives later search answers time to replace the first ones before
        // a row is tapped.
        long settled = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > settled);
        // The click sits inside the condition, so it is retried until a row is laid out and a
        // listener handles the tap.
        waitFor(() -> grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0 && grid.getChildAt(0).performClick());
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(PICTURE, shadowOf(screen).getResultIntent().getStringExtra("key_image_url"));
        // The server's item is updated after the screen finishes, so its imageUrl is polled until
        // it matches.
        waitFor(() -> {
            try {
                JsonObject item = call("GET", "/items/" + itemId);
                return item.has("imageUrl") && PICTURE.equals(item.get("imageUrl").getAsString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
