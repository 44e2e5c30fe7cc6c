package com.welsavik.ui.shipment;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.welsavik.ShopTestKit;
import com.welsavik.R;
import com.welsavik.database.SliceDB;
import com.welsavik.network.controller.RefreshController;
import com.welsavik.ui.details.ShipmentDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.amazon.link.dialog.LinkAmazonDialog;
import app.shipments.ShipmentsMapPresenter;
import app.pricedrop.AutoRefundDialog;
import com.welsavik.amazon.ui.AmazonLinkingActivity;
import com.welsavik.ui.settings.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShipmentsActivityTest {

    /** Signed in, the home screen syncs the server's shipment into the Active tab and prompts for auto refunds; a row opens its details. */
    @Test public void homeScreenListsServerShipmentsAndOpensDetails() throws Exception {
        ShopTestKit.signIn("ann@mail.example");
        ShopTestKit.shippedOrder("Blue kettle", "9400111899223100000001");
        ShipmentsActivity activity = ShopTestKit.open(ShipmentsActivity.class, null);
        View root = activity.getWindow().getDecorView();
        // Both fetches reported and the list reloaded after each: the merchant is written by the orders fetch only.
        ShopTestKit.waitFor(() -> homeSynced() && ShopTestKit.texts(root).contains("Blue kettle") && ShopTestKit.texts(root).contains("Best Buy"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AutoRefundDialog);

        ShadowDialog.getLatestDialog().dismiss();
        ShopTestKit.click(root, "Blue kettle");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShipmentDetailsActivity.class.getName(), next.getComponent().getClassName());
        ShipmentDetailsActivity details = ShopTestKit.open(ShipmentDetailsActivity.class, next);
        String shown = ShopTestKit.texts(details.getWindow().getDecorView());
        assertTrue(shown.contains("9400111899223100000001"));
    }

    /** Each shipment is marked on the home screen's map where its latest tracking event took place, the place's address kept in AddressGeoData; a place not found gets no marker. */
    @Test public void mapMarksShipmentsWhereTheyAre() throws Exception {
        ShopTestKit.signIn("ann@mail.example");
        String[][] shipments = {{"9400111899223100000011", "Denver, CO"}, {"9400111899223100000012", "Memphis, TN"}, {"9400111899223100000013", "Nowhere, ZZ"}};
        for (String[] s : shipments) {
            String href = ShopTestKit.shippedOrder("Blue kettle", s[0]).get("href").getAsString();
            ShopTestKit.call("PUT", href.substring(href.indexOf("/shipments/")), "status", "2", "location", s[1]);
        }
        syncHome();
        ShipmentsMapPresenter map = ShopTestKit.open(ShipmentsActivity.class, null).getMapController();
        ShopTestKit.waitFor("2 markers", () -> map.result.shipments.size() == 3 && map.map.getMarkers().size() == 2);
        java.util.Set<LatLng> marked = new java.util.HashSet<>();
        for (Marker marker : map.map.getMarkers()) marked.add(marker.getPosition());
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(new LatLng(39.7392, -104.9903), new LatLng(35.1495, -90.0490))), marked);
        assertEquals(39.7392, SliceDB.addressGeoDataDao.getAddress("Denver, CO").getLatitude(), 0);
        assertEquals(-90.0490, SliceDB.addressGeoDataDao.getAddress("Memphis, TN").getLongitude(), 0);
        assertNull(SliceDB.addressGeoDataDao.getAddress("Nowhere, ZZ"));
    }

    /**
     * The home screen's own sync (recent shipments, orders, mailboxes), both fetches reported, before the screen opens, which then
     * fetches nothing and loads once: each fetch clears rows that it writes back later, and the map reloads after the shipments
     * fetch only, the Past tab after the orders fetch only.
     */
    private static void syncHome() {
        ShopTestKit.sync(RefreshController.getORDER_RESOURCE_IDS(), ShipmentsActivityTest::homeSynced);
    }

    /** The recent shipments fetch and the orders fetch have both reported (their controllers keep the server's time). */
    private static boolean homeSynced() {
        com.welsavik.utils.Preferences preferences = ShopTestKit.app.getPreferences();
        return preferences.getLastRecentShipmentsServerTime() > 0 && preferences.getLastOrdersServerTime() > 0;
    }

    private ShipmentsActivity list;

    /** Delete on the details screen takes the row out of the Active list under an undo snackbar; returns the shipment's key. */
    private long deleteFromDetails(String tracking) throws Exception {
        ShopTestKit.signIn("ann@mail.example");
        JsonObject shipment = ShopTestKit.shippedOrder("Blue kettle", tracking);
        syncHome();
        list = ShopTestKit.open(ShipmentsActivity.class, null);
        View root = list.getWindow().getDecorView();
        ShopTestKit.waitFor(() -> ShopTestKit.texts(root).contains("Blue kettle"));
        ShopTestKit.click(root, "Blue kettle");
        ShipmentDetailsActivity details = ShopTestKit.open(ShipmentDetailsActivity.class, ShopTestKit.started(list, ShipmentDetailsActivity.class));
        shadowOf(details).clickMenuItem(R.id.mnuDelete);
        assertTrue(details.isFinishing());
        ShopTestKit.waitFor(() -> !ShopTestKit.texts(root).contains("Blue kettle") && ShopTestKit.texts(root).contains(list.getString(R.string.undo)));
        return ShopTestKit.id(shipment);
    }

    /** Undo on the snackbar puts the row back and the shipment stays undeleted. */
    @Test public void deleteThenUndoRestoresRow() throws Exception {
        long key = deleteFromDetails("9400111899223100000002");
        View root = list.getWindow().getDecorView();
        ShopTestKit.click(root, list.getString(R.string.undo));
        ShopTestKit.waitFor(() -> ShopTestKit.texts(root).contains("Blue kettle"));
        assertFalse(SliceDB.shipmentDao.getShipmentByHref(key).isDeleted());
    }

    /** When the snackbar times out, DeleteShipmentJob deletes the shipment on the server. */
    @Test public void deleteThenTimeoutReachesServer() throws Exception {
        long key = deleteFromDetails("9400111899223100000003");
        ShopTestKit.waitFor(() -> ShopTestKit.call("GET", "/shipments/" + key).has("error"));
    }

    /** A details link (ACTION_VIEW on .../shipments/KEY) opens the shipment; "received it" marks it delivered on the server. */
    @Test public void deepLinkThenMarkDelivered() throws Exception {
        ShopTestKit.signIn("ann@mail.example");
        JsonObject shipment = ShopTestKit.shippedOrder("Blue kettle", "9400111899223100000007");
        syncHome();
        String href = shipment.get("href").getAsString();
        long key = Long.parseLong(href.substring(href.lastIndexOf('/') + 1));
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("slice://shipments/" + key))
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), ShipmentDetailsActivity.class);
        ShipmentDetailsActivity details = ShopTestKit.open(ShipmentDetailsActivity.class, link);
        View root = details.getWindow().getDecorView();
        assertTrue(ShopTestKit.texts(root).contains("9400111899223100000007"));
        root.findViewById(R.id.mark_delivered).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.received_it).performClick();
        ShopTestKit.waitFor(() -> ShopTestKit.call("GET", "/shipments/" + key).getAsJsonObject("status").get("code").getAsInt() == 3);
    }

    /** The same details link with a query string ("?src=mail") still opens the shipment. */
    @Test public void deepLinkWithQueryStringOpensShipment() throws Exception {
        ShopTestKit.signIn("ann@mail.example");
        long key = ShopTestKit.id(ShopTestKit.shippedOrder("Blue kettle", "9400111899223100000008"));
        syncHome();
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("slice://shipments/" + key + "?src=mail"))
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), ShipmentDetailsActivity.class);
        ShipmentDetailsActivity details = ShopTestKit.open(ShipmentDetailsActivity.class, link);
        assertTrue(ShopTestKit.texts(details.getWindow().getDecorView()).contains("9400111899223100000008"));
    }

    /**
     * From the fourth session on (a screen-off ends one), with an inbox and no retailer account linked, the home screen's
     * resume prompts to link one; accepting opens settings, whose link button opens the linking screen.
     */
    @Test public void linkRetailerPromptFromFourthSession() throws Exception {
        ShopTestKit.signIn("ann@mail.example");
        ShopTestKit.call("POST", "/mailboxes", "provider", "/providers/2", "email", "kim@yahoo.com", "password", "pw-1");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));   // ends the session of an earlier test
        ShadowLooper.idleMainLooper();
        ActivityController<ShipmentsActivity> home = Robolectric.buildActivity(ShipmentsActivity.class).setup();
        ShopTestKit.waitFor(() -> SliceDB.applicationDao.getApplication(1) != null
                && SliceDB.mailboxDao.getMailboxes(true).size() == 1);
        for (int session = 2; session <= 4; session++) {
            assertFalse(ShadowDialog.getLatestDialog() instanceof LinkAmazonDialog);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            home.pause().stop();
            ShadowLooper.idleMainLooper();
            home.restart().resume();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof LinkAmazonDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.link).performClick();
        Intent settings = shadowOf(home.get()).getNextStartedActivity();
        assertEquals("Prompt", settings.getStringExtra("key_page_source"));
        SettingsActivity screen = ShopTestKit.open(SettingsActivity.class, settings);
        screen.findViewById(R.id.link_amazon).performClick();
        assertEquals(AmazonLinkingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A shipment delivered before today is under Past, not Active. */
    @Test public void deliveredShipmentUnderPastTab() throws Exception {
        ShopTestKit.signIn("ann@mail.example");
        JsonObject shipment = ShopTestKit.shippedOrder("Red teapot", "9400111899223100000008");
        String href = shipment.get("href").getAsString();
        String before = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 5L * 24 * 3600 * 1000));
        ShopTestKit.call("PUT", href.substring(href.indexOf("/shipments/")), "status", "3", "receivedDate", before);
        syncHome();
        ShipmentsActivity activity = ShopTestKit.open(ShipmentsActivity.class, null);
        View root = activity.getWindow().getDecorView();
        ShopTestKit.click(root, "Past");
        ShopTestKit.waitFor(() -> ShopTestKit.texts(root).contains("Red teapot"));
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ActiveShipmentsFragment) assertTrue(!ShopTestKit.texts(f.getView()).contains("Red teapot"));
            if (f instanceof PastShipmentsFragment) assertTrue(ShopTestKit.texts(f.getView()).contains("Red teapot"));
        }
    }
}
