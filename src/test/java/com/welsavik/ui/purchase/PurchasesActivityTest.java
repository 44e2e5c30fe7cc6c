/*
 * Checks the purchases list after one synced order. The test waits for the summary header and the
 * item's row, taps the row, and checks the intent it starts. That intent must target the details
 * screen and carry the item's id under key_item_id, the same extra the details screen reads.
 */
package com.welsavik.ui.purchase;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.welsavik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.welsavik.ShopTestKit.signIn;
import static com.welsavik.ShopTestKit.syncedOrder;
import static com.welsavik.ShopTestKit.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchasesActivityTest {

    @Test
    public void listShowsSyncedItemsAndOpensOne() throws Exception {
        signIn("purchases@mail.example");
        long itemId = syncedOrder("BB-3003", "Desk lamp").get("itemId").getAsLong();
        PurchasesActivity activity = Robolectric.buildActivity(PurchasesActivity.class).setup().get();
        // With one item whose row shows 25.99, the header is expected to read a whole-dollar $26.
        waitForText(activity, "1 items, $26 spent");
        waitForText(activity, "Desk lamp");
        waitForText(activity, "25.99 | Best Buy");

        RecyclerView rows = activity.findViewById(R.id.list);
        // Child 1 is the item row; the one synced item is not at child 0. The tap goes to the
        // row's container view, which is the clickable part.
        rows.getChildAt(1).findViewById(R.id.container).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(itemId, next.getLongExtra("key_item_id", 0));
    }
}
