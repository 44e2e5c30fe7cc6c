package com.welsavik.ui.purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.welsavik.ShopTestKit.signIn;
import static com.welsavik.ShopTestKit.syncedOrder;
import static com.welsavik.ShopTestKit.waitForText;

@RunWith(RobolectricTestRunner.class)
public class PurchasesActivityTest {

    @Test
    public void listShowsSyncedItemsWithTheirTotal() throws Exception {
        signIn("purchases@mail.example");
        syncedOrder("BB-3003", "Desk lamp");
        PurchasesActivity activity = Robolectric.buildActivity(PurchasesActivity.class).setup().get();
        waitForText(activity, "Desk lamp");
        waitForText(activity, "25.99");
    }
}
