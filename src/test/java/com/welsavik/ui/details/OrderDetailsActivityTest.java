package com.welsavik.ui.details;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welsavik.R;
import com.welsavik.ui.order.OrdersActivity;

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
public class OrderDetailsActivityTest {

    @Test
    public void rowOfTheListOpensTheOrderWithItsItems() throws Exception {
        signIn("details@mail.example");
        syncedOrder("BB-2002", "Phone charger");
        OrdersActivity list = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        waitForText(list, "Best Buy");
        RecyclerView rows = list.findViewById(R.id.list);
        rows.getChildAt(0).findViewById(R.id.container).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());

        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, next).setup().get();
        waitForText(details, "Phone charger");
        waitForText(details, "BB-2002");
    }
}
