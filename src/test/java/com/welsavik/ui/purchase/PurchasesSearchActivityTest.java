package com.welsavik.ui.purchase;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.welsavik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.welsavik.ShopTestKit.signIn;
import static com.welsavik.ShopTestKit.syncedOrder;
import static com.welsavik.ShopTestKit.texts;
import static com.welsavik.ShopTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        RecyclerView rows = activity.searchFragment.binding.content.list;
        waitFor(() -> rows.getChildCount() == 2 && texts(activity).contains("Coffee grinder"));
        assertFalse(texts(activity).contains("Desk lamp"));

        rows.getChildAt(1).findViewById(R.id.container).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(grinder, next.getLongExtra("key_item_id", 0));
    }
}
