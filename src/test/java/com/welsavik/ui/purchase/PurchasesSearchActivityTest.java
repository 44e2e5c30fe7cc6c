/*
 * Checks the purchases search screen in three ways. A submitted query lists only matching items,
 * and a tapped hit opens its details. Typed text alone finds an item whose order lies ten months
 * back, both in the result rows and in the suggestions list. When a mistyped query is corrected
 * quickly, the earlier query's results never replace the later ones. Most checks poll with
 * waitFor, because results arrive after the query is set.
 */
package com.welsavik.ui.purchase;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welsavik.R;
import com.welsavik.database.SliceDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.welsavik.ShopTestKit.call;
import static com.welsavik.ShopTestKit.id;
import static com.welsavik.ShopTestKit.signIn;
import static com.welsavik.ShopTestKit.sync;
import static com.welsavik.ShopTestKit.syncedOrder;
import static com.welsavik.ShopTestKit.texts;
import static com.welsavik.ShopTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchasesSearchActivityTest {

    @Test
    public void submittedQueryShowsMatchingItemsAndOpensOne() throws Exception {
        signIn("search@mail.example");
        syncedOrder("BB-5005", "Desk lamp");
        long grinder = syncedOrder("BB-5006", "Coffee grinder").get("itemId").getAsLong();
        PurchasesSearchActivity activity = Robolectric.buildActivity(PurchasesSearchActivity.class).setup().get();
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("grinder", true);
        // The result rows are read straight from the search fragment's binding, not found by id on
        // the activity.
        RecyclerView rows = activity.searchFragment.binding.content.list;
        // One hit gives two children, since the row list also holds one child that is not an item.
        // This is why the hit is clicked at child 1.
        waitFor(() -> rows.getChildCount() == 2 && texts(activity).contains("Coffee grinder"));
        assertFalse(texts(activity).contains("Desk lamp"));

        rows.getChildAt(1).findViewById(R.id.container).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(grinder, next.getLongExtra("key_item_id", 0));
    }

    /** Typing alone shows results, the window widened back to an order of ten months ago; the suggestions list the item. */
    @Test
    public void typedTextShowsHitsFromOlderWindows() throws Exception {
        signIn("typing@mail.example");
        syncedOrder("BB-5007", "Desk lamp");
        // The order is posted to the server directly with a date ten months before today, so it
        // falls outside a recent window. The total 1999 matches the item's price below.
        JsonObject old = call("POST", "/orders", "merchant", "/merchants/8", "purchaseType", "/purchasetypes/2", "orderNumber", "BB-5008",
                "orderDate", java.time.LocalDate.now().minusMonths(10).toString(), "orderTotal", "1999");
        call("POST", "/items", "order", old.get("href").getAsString(), "description", "Coffee grinder", "price", "1999", "quantity", "1");
        // Waits until that order has reached the local database, so the search can only find it by
        // widening its window back.
        sync(() -> SliceDB.orderDao.getOrder(id(old)) != null);
        PurchasesSearchActivity activity = Robolectric.buildActivity(PurchasesSearchActivity.class).setup().get();
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("grind", false);
        RecyclerView rows = activity.searchFragment.binding.content.list;
        // textsIn(rows) is used instead of texts(activity) because the suggestions list also
        // contains "Coffee grinder". adapter.getCount() == 1 requires the suggestions to hold
        // exactly that one item.
        waitFor(() -> rows.getChildCount() == 2 && textsIn(rows).contains("Coffee grinder") && activity.adapter.getCount() == 1);
        assertFalse(textsIn(rows).contains("Desk lamp"));
        assertEquals("Coffee grinder", ((TextView) activity.listView.getChildAt(0).findViewById(R.id.line1)).getText().toString());
    }

    /** A typo corrected: the slower search of the earlier text, widened back to the start, does not replace the later hits. */
    @Test
    public void correctedTextKeepsItsOwnHits() throws Exception {
        signIn("typo@mail.example");
        syncedOrder("BB-5009", "Coffee grinder");
        PurchasesSearchActivity activity = Robolectric.buildActivity(PurchasesSearchActivity.class).setup().get();
        SearchView field = activity.findViewById(R.id.search_view);
        // Two queries set back to back without submitting. The first, "grinderz", matches nothing,
        // so its search keeps widening while "grinder" has already found its hit.
        field.setQuery("grinderz", false);
        field.setQuery("grinder", false);
        RecyclerView rows = activity.searchFragment.binding.content.list;
        waitFor(() -> textsIn(rows).contains("Coffee grinder"));
        // Thirty rounds of a 100 ms sleep keep checking for at least three seconds. This gives the
        // slower search of the earlier text time to finish, and each round asserts the later hit
        // is still shown.
        for (int i = 0; i < 30; i++) {
            waitFor(() -> true);
            Thread.sleep(100);
            assertTrue(textsIn(rows).contains("Coffee grinder"));
        }
    }

    /**
     * Collects, depth first, the text of every TextView under the given view, each followed by a
     * newline. A view that is neither a TextView nor a ViewGroup adds nothing. Scoping the search
     * to one subtree keeps matches in other lists out.
     */
    private static String textsIn(android.view.View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.append(textsIn(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
