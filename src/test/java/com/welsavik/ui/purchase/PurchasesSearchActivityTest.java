package com.welsavik.ui.purchase;

import androidx.appcompat.widget.SearchView;

import com.welsavik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.welsavik.ShopTestKit.signIn;
import static com.welsavik.ShopTestKit.syncedOrder;
import static com.welsavik.ShopTestKit.texts;
import static com.welsavik.ShopTestKit.waitForText;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PurchasesSearchActivityTest {

    @Test
    public void typedQueryShowsMatchingItemsOnly() throws Exception {
        signIn("search@mail.example");
        syncedOrder("BB-5005", "Desk lamp");
        syncedOrder("BB-5006", "Coffee grinder");
        PurchasesSearchActivity activity = Robolectric.buildActivity(PurchasesSearchActivity.class).setup().get();
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("grinder", false);
        waitForText(activity, "Coffee grinder");
        assertFalse(texts(activity).contains("Desk lamp"));
    }
}
