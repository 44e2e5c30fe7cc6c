package com.welsavik.ui.pricedrop;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.welsavik.R;
import com.welsavik.ui.shipment.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PriceDropsActivityTest {

    @After public void signOut() {
        SignedIn.stop();
    }

    /** An item of the user's with a price drop on the server; returns the item's path. */
    static String droppedItem(String status) throws Exception {
        JsonObject shipment = SignedIn.shippedOrder("Blue kettle", "9400111899223100000005");
        String item = shipment.getAsJsonArray("items").get(0).getAsJsonObject().get("href").getAsString();
        item = item.substring(item.indexOf("/items/"));
        SignedIn.api("PUT", item + "/priceDrop", "status", status, "amount", "2000");
        return item;
    }

    static String serverStatus(String item) throws Exception {
        return SignedIn.api("GET", item).getAsJsonObject("result").getAsJsonObject("priceDrop").get("status").getAsString();
    }

    /** The price drops tab lists the server's drop with its prices. */
    @Test public void priceDropListedFromServer() throws Exception {
        SignedIn.start();
        droppedItem("ACTIVE");
        PriceDropsActivity activity = SignedIn.open(PriceDropsActivity.class, null);
        View root = activity.getWindow().getDecorView();
        SignedIn.waitFor(() -> SignedIn.texts(root).contains("Blue kettle"));
        String shown = SignedIn.texts(root);
        assertTrue(shown, shown.contains("$20.00 off") && shown.contains("Was $129.99") && shown.contains("Now $109.99"));
    }

    /** A row opens the drop's details; "received" there saves the status on the server and opens the refund-received screen. */
    @Test public void detailsMarkReceived() throws Exception {
        SignedIn.start();
        String item = droppedItem("ACTIVE");
        PriceDropsActivity activity = SignedIn.open(PriceDropsActivity.class, null);
        View root = activity.getWindow().getDecorView();
        SignedIn.waitFor(() -> SignedIn.texts(root).contains("Blue kettle"));
        SignedIn.click(root, "Blue kettle");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PriceDropDetailsActivity.class.getName(), next.getComponent().getClassName());
        PriceDropDetailsActivity details = SignedIn.open(PriceDropDetailsActivity.class, next);
        String shown = SignedIn.texts(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Best Buy") && shown.contains("$109.99") && shown.contains("BB-9400111899223100000005"));

        shadowOf(details).clickMenuItem(R.id.received);
        SignedIn.waitFor(() -> serverStatus(item).equals("RECEIVED"));
        Intent received = shadowOf(details).getNextStartedActivity();
        assertEquals(PriceDropRefundReceivedActivity.class.getName(), received.getComponent().getClassName());
        PriceDropRefundReceivedActivity got = SignedIn.open(PriceDropRefundReceivedActivity.class, received);
        assertTrue(SignedIn.texts(got.getWindow().getDecorView()).contains("$20.00"));
    }

    /** A drop the server still tracks shows on the Tracking tab, not among the price drops. */
    @Test public void trackedItemOnTrackingTab() throws Exception {
        SignedIn.start();
        droppedItem("TRACKING");
        PriceDropsActivity activity = SignedIn.open(PriceDropsActivity.class, null);
        View root = activity.getWindow().getDecorView();
        SignedIn.click(root, "Tracking");
        SignedIn.waitFor(() -> SignedIn.texts(root).contains("Blue kettle"));
        assertTrue(!SignedIn.texts(root).contains("$20.00 off"));
    }

    private static PriceDropsActivity deleteFromDetails() throws Exception {
        PriceDropsActivity activity = SignedIn.open(PriceDropsActivity.class, null);
        View root = activity.getWindow().getDecorView();
        SignedIn.waitFor(() -> SignedIn.texts(root).contains("Blue kettle"));
        SignedIn.click(root, "Blue kettle");
        PriceDropDetailsActivity details = SignedIn.open(PriceDropDetailsActivity.class, shadowOf(activity).getNextStartedActivity());
        shadowOf(details).clickMenuItem(R.id.delete);
        assertTrue(details.isFinishing());
        SignedIn.waitFor(() -> !SignedIn.texts(root).contains("Blue kettle") && SignedIn.texts(root).contains(activity.getString(R.string.undo)));
        return activity;
    }

    /** Undo on the snackbar puts the row back among the price drops, the drop undeleted. */
    @Test public void deleteThenUndoRestoresRow() throws Exception {
        SignedIn.start();
        String item = droppedItem("ACTIVE");
        PriceDropsActivity activity = deleteFromDetails();
        View root = activity.getWindow().getDecorView();
        SignedIn.click(root, activity.getString(R.string.undo));
        SignedIn.waitFor(() -> SignedIn.texts(root).contains("Blue kettle"));
        assertTrue(com.welsavik.database.SliceDB.subscriptionTable.getPriceDropByItemId(Long.parseLong(item.substring(7)), com.welsavik.database.SliceDB.filterTable) != null);
    }

    /** Delete on the details screen takes the row out with an undo snackbar; when it times out DeletePriceDropJob deletes the drop on the server. */
    @Test public void deleteThenTimeoutReachesServer() throws Exception {
        SignedIn.start();
        String item = droppedItem("ACTIVE");
        deleteFromDetails();
        SignedIn.waitFor(() -> !SignedIn.api("GET", item).getAsJsonObject("result").has("priceDrop"));
    }

    /** Details, "follow up", then calling the merchant: the drop is marked requested on the server and the dialer opens. */
    @Test public void requestRefundByPhone() throws Exception {
        SignedIn.start();
        String item = droppedItem("ACTIVE");
        PriceDropsActivity activity = SignedIn.open(PriceDropsActivity.class, null);
        View root = activity.getWindow().getDecorView();
        SignedIn.waitFor(() -> SignedIn.texts(root).contains("Blue kettle"));
        SignedIn.click(root, "Blue kettle");
        PriceDropDetailsActivity details = SignedIn.open(PriceDropDetailsActivity.class, shadowOf(activity).getNextStartedActivity());
        View screen = details.getWindow().getDecorView();
        screen.findViewById(R.id.follow_up_request).performClick();
        SignedIn.waitFor(() -> screen.findViewById(R.id.call) != null && screen.findViewById(R.id.call).isShown());
        Answers answers = new Answers();
        details.eventBus.register(answers);
        screen.findViewById(R.id.call).performClick();
        SignedIn.waitFor(() -> serverStatus(item).equals("REQUESTED"));
        // the details screen gets the update's answer before the sign-out in signOut() empties the tables it reads
        SignedIn.waitFor(() -> answers.updated);
        assertEquals(Intent.ACTION_DIAL, shadowOf(details).getNextStartedActivity().getAction());
    }

    /** Set when the app's update of a price drop has answered, on the main thread after the screens registered before it. */
    public static class Answers {
        volatile boolean updated;

        @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
        public void onEvent(com.welsavik.network.job.item.UpdatePriceDropJob.UpdatedPriceDropEvent event) {
            updated = true;
        }
    }
}
