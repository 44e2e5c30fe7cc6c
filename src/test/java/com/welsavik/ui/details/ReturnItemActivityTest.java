/*
 * Robolectric tests for returning items of an order. Each test signs in, creates its order on the
 * server through the kit's helpers, then drives the return screen. Most tests reach that screen as
 * a user would: from the order's details, through the return button, after checking that the
 * started intent targets ReturnItemActivity. Results are checked on screen (list rows, checkbox
 * state, dialog texts, the fragment under FRAGMENT_TAG) and on the server through returned().
 * Asynchronous work is awaited by polling with waitFor, not asserted at once.
 */
package com.welsavik.ui.details;

import android.content.Intent;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welsavik.R;
import com.welsavik.database.SliceDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.welsavik.ShopTestKit.call;
import static com.welsavik.ShopTestKit.dialogTexts;
import static com.welsavik.ShopTestKit.id;
import static com.welsavik.ShopTestKit.signIn;
import static com.welsavik.ShopTestKit.sync;
import static com.welsavik.ShopTestKit.syncedOrder;
import static com.welsavik.ShopTestKit.waitFor;
import static com.welsavik.ShopTestKit.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReturnItemActivityTest {

    /**
     * Reads the item's "returned" flag from the server. Any exception becomes an AssertionError,
     * so the helper works inside waitFor lambdas and assertFalse alike and fails the test instead
     * of needing a throws clause.
     */
    private static boolean returned(long itemId) {
        try {
            return call("GET", "/items/" + itemId).get("returned").getAsBoolean();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until "Hiking boots" shows on the details screen, so every caller must create its
     * order with that description. The return screen is then built from the intent the details
     * screen started, so it gets whatever extras that screen put in.
     */
    private static ReturnItemActivity openFromDetails(JsonObject order) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("key_order_id", id(order));
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, open).setup().get();
        waitForText(details, "Hiking boots");
        details.findViewById(R.id.return_item).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        // Checking the target class first makes wrong navigation fail here, not later with a
        // confusing error.
        assertEquals(ReturnItemActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ReturnItemActivity.class, next).setup().get();
    }

    @Test
    public void pickedItemIsSavedReturned() throws Exception {
        signIn("return@mail.example");
        JsonObject order = syncedOrder("BB-9009", "Hiking boots");
        long itemId = order.get("itemId").getAsLong();
        ReturnItemActivity screen = openFromDetails(order);
        RecyclerView items = screen.findViewById(R.id.item_list);
        // The list fills asynchronously; a one-item order gives one row.
        waitFor(() -> items.getChildCount() == 1);
        // The only item comes already checked, so Next can be pressed without touching the list.
        assertTrue(((CheckBox) items.getChildAt(0).findViewById(R.id.check)).isChecked());
        screen.findViewById(R.id.next).performClick();
        // The save menu item belongs to the shipment step, so it is clicked only once that
        // fragment is under the tag.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(ReturnItemActivity.FRAGMENT_TAG) instanceof ReturnItemWithShipmentFragment);
        shadowOf(screen).clickMenuItem(R.id.menu_save_shipment);
        // The server flag is polled first, then the screen is expected to finish after saving.
        waitFor(() -> returned(itemId));
        waitFor(screen::isFinishing);
    }

    @Test
    public void eachItemOfTheOrderIsListed() throws Exception {
        signIn("tworeturn@mail.example");
        JsonObject order = syncedOrder("BB-9011", "Hiking boots");
        // The second item is added only on the server, so the sync below must wait until the local
        // database holds both items before the screen opens.
        call("POST", "/items", "order", order.get("href").getAsString(), "description", "Wool socks",
                "price", "999", "quantity", "1", "category", "/categories/3");
        sync(() -> SliceDB.itemDao.getItemsByOrderId(id(order), SliceDB.categoryDao, null).size() == 2);
        // The list should show one row per item, here 2.
        RecyclerView items = openFromDetails(order).findViewById(R.id.item_list);
        waitFor(() -> items.getChildCount() == 2);
    }

    @Test
    public void nothingPickedIsRefused() throws Exception {
        signIn("noreturn@mail.example");
        JsonObject order = syncedOrder("BB-9010", "Hiking boots");
        ReturnItemActivity screen = openFromDetails(order);
        RecyclerView items = screen.findViewById(R.id.item_list);
        waitFor(() -> items.getChildCount() == 1);
        ((CheckBox) items.getChildAt(0).findViewById(R.id.check)).setChecked(false);
        // With the only item unchecked, Next must be refused with the error dialog.
        screen.findViewById(R.id.next).performClick();
        waitFor(() -> dialogTexts().contains(screen.getString(R.string.error_no_item_selected)));
        // The refusal keeps the activity from moving to the shipment step and leaves the server
        // item not returned.
        assertFalse(screen.fragment instanceof ReturnItemWithShipmentFragment);
        assertFalse(returned(order.get("itemId").getAsLong()));
    }

    /** An order that isn't there has nothing to return: the error shows instead of a crash. */
    @Test
    public void missingOrderShowsNothingToReturn() throws Exception {
        signIn("goneorder@mail.example");
        // The activity is built directly, because no details screen exists for an order the test
        // never created.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ReturnItemActivity.class).putExtra("key_order_id", 9999L);
        ReturnItemActivity screen = Robolectric.buildActivity(ReturnItemActivity.class, open).setup().get();
        waitFor(() -> dialogTexts().contains(screen.getString(R.string.error_no_item_can_be_returned)));
    }
}
