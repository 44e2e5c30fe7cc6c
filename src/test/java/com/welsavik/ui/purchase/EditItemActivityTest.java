/*
 * Robolectric tests for editing and deleting an item from ItemDetailsActivity, checked on the
 * server. Each test syncs a one-item order, opens the details screen by the item id, and picks a
 * menu action. Editing goes through EditItemActivity, built from the intent the details screen
 * started. serverItem reads one field of the item from the server, and waitFor polls it until the
 * old item shows as deleted.
 */
package com.welsavik.ui.purchase;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welsavik.R;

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
public class EditItemActivityTest {

    /**
     * Fetches with showDeleted=true because the tests read the item after it is deleted. Returns
     * null when the field is absent, so the poll keeps waiting without failing. Exceptions become
     * AssertionError so the helper works inside lambdas.
     */
    private static String serverItem(long id, String field) {
        try {
            JsonObject item = call("GET", "/items/" + id + "?showDeleted=true");
            return item.has(field) ? item.get(field).getAsString() : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static ItemDetailsActivity openDetails(long itemId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemDetailsActivity.class).putExtra("key_item_id", itemId);
        return Robolectric.buildActivity(ItemDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void editFromTheDetailsSavesOnTheServer() throws Exception {
        signIn("edititem@mail.example");
        long itemId = syncedOrder("BB-7007", "Kettle").get("itemId").getAsLong();
        ItemDetailsActivity details = openDetails(itemId);
        waitForText(details, "Kettle");
        // Edit starts EditItemActivity rather than editing in place; the check below confirms the
        // target class.
        shadowOf(details).clickMenuItem(R.id.mnuEdit);
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(EditItemActivity.class.getName(), next.getComponent().getClassName());

        EditItemActivity edit = Robolectric.buildActivity(EditItemActivity.class, next).setup().get();
        waitForText(edit, "Kettle");
        ((EditText) edit.findViewById(R.id.description)).setText("Electric kettle");
        ((EditText) edit.findViewById(R.id.price)).setText("31.50");
        shadowOf(edit).clickMenuItem(R.id.menu_done);
        // the edited item is saved as a new item of the order, and the old one deleted
        waitFor(() -> "true".equals(serverItem(itemId, "deleted")));
        // After the save the listing holds one item, carrying the new description and price 31.50
        // stored as 3150 cents.
        JsonArray items = call("GET", "/items").getAsJsonArray("result");
        assertEquals(1, items.size());
        assertEquals("Electric kettle", items.get(0).getAsJsonObject().get("description").getAsString());
        assertEquals(3150, items.get(0).getAsJsonObject().get("price").getAsInt());
    }

    @Test
    public void deleteFromTheDetailsDeletesOnTheServer() throws Exception {
        signIn("deleteitem@mail.example");
        long itemId = syncedOrder("BB-7008", "Blender").get("itemId").getAsLong();
        ItemDetailsActivity details = openDetails(itemId);
        waitForText(details, "Blender");
        shadowOf(details).clickMenuItem(R.id.mnuDelete);
        // Delete has no confirmation step in this flow: the menu click alone should mark the item
        // deleted on the server.
        waitFor(() -> "true".equals(serverItem(itemId, "deleted")));
    }
}
