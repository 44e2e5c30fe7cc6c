/*
 * Feeds push message payloads to the messaging service and checks the notification each one posts,
 * the screen its tap opens, and the extras that screen receives. It also checks that a new push
 * token is saved and sent to the server. Before each test a user is signed in through ShopTestKit
 * and the service is built and created through Robolectric. Posted notifications are read from the
 * shadow NotificationManager, which keeps every one posted during the test.
 */
package com.welsavik.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.welsavik.R;
import com.welsavik.database.SliceDB;
import com.welsavik.amazon.ui.AmazonLinkingActivity;
import com.welsavik.ui.details.ShipmentDetailsActivity;
import com.welsavik.ui.pricedrop.PriceDropDetailsActivity;
import com.welsavik.ShopTestKit;
import com.welsavik.ui.shipment.ShipmentsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: a data payload becomes a notification whose tap opens what NotificationRouter picks for the type. */
@RunWith(RobolectricTestRunner.class)
public class SliceMessagingServiceTest {
    SliceMessagingService service;

    @Before public void signIn() throws Exception {
        ShopTestKit.signIn("kim@mail.example");
        service = Robolectric.buildService(SliceMessagingService.class).create().get();
    }

    /**
     * Every notification posted so far. Callers count them before and after a message.
     */
    static List<Notification> shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Builds {"params":{"type":T,"resource":R},"aps":{"alert":A}}, leaving out resource when it is
     * null, and inserts resource as raw JSON text. For example, receive(8, null, "News") gives
     * {"params":{"type":8},"aps":{"alert":"News"}}. It requires exactly one new notification, and
     * returns the intent saved in the content PendingIntent of the notification whose text equals
     * the alert.
     */
    Intent receive(int type, String resource, String alert) {
        String payload = "{\"params\":{\"type\":" + type + (resource == null ? "" : ",\"resource\":" + resource) + "},"
                + "\"aps\":{\"alert\":\"" + alert + "\"}}";
        int before = shown().size();
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.example").addData("payload", payload).build());
        List<Notification> all = shown();
        assertEquals(before + 1, all.size());
        for (Notification n : all) {
            // Matched by its text, since earlier calls in the same test leave their notifications
            // posted too.
            if (alert.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return shadowOf(n.contentIntent).getSavedIntent();
        }
        throw new AssertionError("no notification " + alert);
    }

    /** A shipment update: the notification opens the shipment's details. */
    @Test public void shipmentUpdateOpensTheShipment() {
        String href = "https://api.shop.example/api/v1/shipments/77";
        // Type 2 with a shipment href must open the details screen with that href and the type as
        // extras.
        Intent tap = receive(2, "{\"href\":\"" + href + "\"}", "Your parcel shipped");
        assertEquals(ShipmentDetailsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(href, tap.getStringExtra("key_pn_resource_href"));
        assertEquals(2, tap.getIntExtra("key_pn_message_type", 0));
    }

    /** With no list open, a shipment opened from its push message and deleted is deleted on the server. */
    @Test public void shipmentOpenedFromPushIsDeleted() {
        JsonObject shipment = ShopTestKit.shippedOrder("Blue kettle", "9400111899223100000011");
        long key = ShopTestKit.id(shipment);
        // Waits until the shipment is in the local database, so the details screen opened from the
        // tap can load it.
        ShopTestKit.sync(new int[]{R.id.loader_shipments_from_server}, () -> SliceDB.shipmentDao.getShipmentByHref(key) != null);
        Intent tap = receive(2, "{\"href\":\"" + shipment.get("href").getAsString() + "\"}", "Your parcel came");
        ShipmentDetailsActivity details = ShopTestKit.open(ShipmentDetailsActivity.class, tap);
        shadowOf(details).clickMenuItem(R.id.mnuDelete);
        // Waits until the server's GET for that shipment answers with an error body.
        ShopTestKit.waitFor(() -> ShopTestKit.call("GET", "/shipments/" + key).has("error"));
    }

    /** The other types: price drop details, the retailer screen, the shipment list; a payload of type 0 shows nothing. */
    @Test public void eachTypeOpensItsScreen() {
        assertEquals(PriceDropDetailsActivity.class.getName(),
                receive(16, "{\"href\":\"https://api.shop.example/api/v1/items/5\"}", "Price dropped").getComponent().getClassName());
        // Type -1 with no resource opens the account-linking screen.
        assertEquals(AmazonLinkingActivity.class.getName(), receive(-1, null, "Check your account").getComponent().getClassName());
        assertEquals(ShipmentsActivity.class.getName(), receive(8, null, "News").getComponent().getClassName());
        int before = shown().size();
        // A payload with no params posts nothing, so the count stays the same.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.example").addData("payload", "{\"aps\":{\"alert\":\"x\"}}").build());
        assertEquals(before, shown().size());
    }

    /** A new token is stored and, for a signed-in user, posted to the server with the device's id. */
    @Test public void newTokenIsStoredAndPosted() throws Exception {
        // Sets the device id the server must receive along with the token.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4");
        service.onNewToken("token-abc");
        // The token is already in preferences when onNewToken returns. The post to the server is
        // polled for below.
        assertEquals("token-abc", ShopTestKit.app.getPreferences().getGcmToken());
        ShopTestKit.waitFor(() -> {
            String ids = ShopTestKit.call("GET", "/deviceIdentifiers").toString();
            return ids.contains("a1b2c3d4") && ids.contains("token-abc");
        });
    }
}
