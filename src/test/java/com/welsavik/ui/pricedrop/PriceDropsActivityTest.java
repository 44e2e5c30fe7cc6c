package com.welsavik.ui.pricedrop;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.welsavik.R;
import com.welsavik.ShopTestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PriceDropsActivityTest {

    /** An item of the user's with a price drop on the server; returns the item's path. */
    static String droppedItem(String status) throws Exception {
        JsonObject shipment = ShopTestKit.shippedOrder("Blue kettle", "9400111899223100000005");
        String item = shipment.getAsJsonArray("items").get(0).getAsJsonObject().get("href").getAsString();
        item = item.substring(item.indexOf("/items/"));
        ShopTestKit.call("PUT", item + "/priceDrop", "status", status, "amount", "2000");
        return item;
    }

    static String serverStatus(String item) {
        return ShopTestKit.call("GET", item).getAsJsonObject("priceDrop").get("status").getAsString();
    }

    /** The price drops tab lists the server's drop with its prices. */
    @Test public void priceDropListedFromServer() throws Exception {
        ShopTestKit.signIn("ann@mail.example");
        droppedItem("ACTIVE");
        PriceDropsActivity activity = ShopTestKit.open(PriceDropsActivity.class, null);
        View root = activity.getWindow().getDecorView();
        ShopTestKit.waitFor(() -> ShopTestKit.texts(root).contains("Blue kettle"));
        String shown = ShopTestKit.texts(root);
        assertTrue(shown, shown.contains("$20.00 off") && shown.contains("Was $129.99") && shown.contains("Now $109.99"));
    }

    /** A row opens the drop's details; "received" there saves the status on the server and opens the refund-received screen. */
    @Test public void detailsMarkReceived() throws Exception {
        ShopTestKit.signIn("ann@mail.example");
        String item = droppedItem("ACTIVE");
        PriceDropsActivity activity = ShopTestKit.open(PriceDropsActivity.class, null);
        View root = activity.getWindow().getDecorView();
        ShopTestKit.waitFor(() -> ShopTestKit.texts(root).contains("Blue kettle"));
        ShopTestKit.click(root, "Blue kettle");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PriceDropDetailsActivity.class.getName(), next.getComponent().getClassName());
        PriceDropDetailsActivity details = ShopTestKit.open(PriceDropDetailsActivity.class, next);
        String shown = ShopTestKit.texts(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Best Buy") && shown.contains("$109.99") && shown.contains("BB-9400111899223100000005"));

        shadowOf(details).clickMenuItem(R.id.received);
        ShopTestKit.waitFor(() -> serverStatus(item).equals("RECEIVED"));
        Intent received = shadowOf(details).getNextStartedActivity();
        assertEquals(PriceDropRefundReceivedActivity.class.getName(), received.getComponent().getClassName());
        PriceDropRefundReceivedActivity got = ShopTestKit.open(PriceDropRefundReceivedActivity.class, received);
        assertTrue(ShopTestKit.texts(got.getWindow().getDecorView()).contains("$20.00"));
    }

    /** A drop the server still tracks shows on the Tracking tab, not among the price drops. */
    @Test public void trackedItemOnTrackingTab() throws Exception {
        ShopTestKit.signIn("ann@mail.example");
        droppedItem("TRACKING");
        PriceDropsActivity activity = ShopTestKit.open(PriceDropsActivity.class, null);
        View root = activity.getWindow().getDecorView();
        ShopTestKit.click(root, "Tracking");
        ShopTestKit.waitFor(() -> ShopTestKit.texts(root).contains("Blue kettle"));
        assertTrue(!ShopTestKit.texts(root).contains("$20.00 off"));
    }

    /** The Tracking tab's presenter leaves the event bus when its screen closes. */
    @Test public void trackingPresenterLeavesTheBusWithTheScreen() throws Exception {
        ShopTestKit.signIn("ann@mail.example");
        PriceDropsActivity activity = ShopTestKit.open(PriceDropsActivity.class, null);
        ShopTestKit.click(activity.getWindow().getDecorView(), "Tracking");
        Object presenter = null;
        for (androidx.fragment.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof TrackingFragment) presenter = ((TrackingFragment) page).presenter;
        }
        assertTrue(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(presenter));
        ShopTestKit.closeAll();
        assertTrue(!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(presenter));
    }

    private static PriceDropsActivity deleteFromDetails() throws Exception {
        PriceDropsActivity activity = ShopTestKit.open(PriceDropsActivity.class, null);
        View root = activity.getWindow().getDecorView();
        ShopTestKit.waitFor(() -> ShopTestKit.texts(root).contains("Blue kettle"));
        ShopTestKit.click(root, "Blue kettle");
        PriceDropDetailsActivity details = ShopTestKit.open(PriceDropDetailsActivity.class, shadowOf(activity).getNextStartedActivity());
        shadowOf(details).clickMenuItem(R.id.delete);
        assertTrue(details.isFinishing());
        ShopTestKit.waitFor(() -> !ShopTestKit.texts(root).contains("Blue kettle") && ShopTestKit.texts(root).contains(activity.getString(R.string.undo)));
        return activity;
    }

    /** Undo on the snackbar puts the row back among the price drops, the drop undeleted. */
    @Test public void deleteThenUndoRestoresRow() throws Exception {
        ShopTestKit.signIn("ann@mail.example");
        String item = droppedItem("ACTIVE");
        PriceDropsActivity activity = deleteFromDetails();
        View root = activity.getWindow().getDecorView();
        ShopTestKit.click(root, activity.getString(R.string.undo));
        ShopTestKit.waitFor(() -> ShopTestKit.texts(root).contains("Blue kettle"));
        assertTrue(com.welsavik.database.SliceDB.itemPriceDropDao.getPriceDropByItemId(Long.parseLong(item.substring(7)), com.welsavik.database.SliceDB.merchantDao) != null);
    }

    /** Delete on the details screen takes the row out with an undo snackbar; when it times out DeletePriceDropJob deletes the drop on the server. */
    @Test public void deleteThenTimeoutReachesServer() throws Exception {
        ShopTestKit.signIn("ann@mail.example");
        String item = droppedItem("ACTIVE");
        deleteFromDetails();
        ShopTestKit.waitFor(() -> !ShopTestKit.call("GET", item).has("priceDrop"));
    }

    /** Details, then "follow up": waits for the refund request's options; returns the details screen. */
    private static PriceDropDetailsActivity refundOptions() throws Exception {
        PriceDropsActivity activity = ShopTestKit.open(PriceDropsActivity.class, null);
        View root = activity.getWindow().getDecorView();
        ShopTestKit.waitFor(() -> ShopTestKit.texts(root).contains("Blue kettle"));
        ShopTestKit.click(root, "Blue kettle");
        PriceDropDetailsActivity details = ShopTestKit.open(PriceDropDetailsActivity.class, shadowOf(activity).getNextStartedActivity());
        View screen = details.getWindow().getDecorView();
        screen.findViewById(R.id.follow_up_request).performClick();
        ShopTestKit.waitFor(() -> screen.findViewById(R.id.call) != null && screen.findViewById(R.id.call).isShown());
        return details;
    }

    /** Details, "follow up", then calling the merchant: the drop is marked requested on the server and the dialer opens. */
    @Test public void requestRefundByPhone() throws Exception {
        ShopTestKit.signIn("ann@mail.example");
        String item = droppedItem("ACTIVE");
        PriceDropDetailsActivity details = refundOptions();
        details.getWindow().getDecorView().findViewById(R.id.call).performClick();
        ShopTestKit.waitFor(() -> serverStatus(item).equals("REQUESTED"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(details).getNextStartedActivity().getAction());
    }

    /** The merchant's service email and form are offered; the email writes to the merchant and marks the drop requested on the server. */
    @Test public void requestRefundByEmail() throws Exception {
        ShopTestKit.signIn("ann@mail.example");
        String item = droppedItem("ACTIVE");
        ShopTestKit.call("PUT", item + "/priceDrop", "status", "ACTIVE", "amount", "2000", "effectiveDate", java.time.LocalDate.now().toString());
        PriceDropDetailsActivity details = refundOptions();
        View screen = details.getWindow().getDecorView();
        assertTrue(screen.findViewById(R.id.form).isShown() && screen.findViewById(R.id.email).isShown());
        screen.findViewById(R.id.email).performClick();
        ShopTestKit.waitFor(() -> serverStatus(item).equals("REQUESTED"));
        Intent mail = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:service@bestbuy.example", mail.getDataString());
    }
}
