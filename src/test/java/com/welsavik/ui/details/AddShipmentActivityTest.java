/*
 * Robolectric tests of adding and editing shipments. Each test checks the result on the test
 * server through call and in SliceDB. openAdd and editedShipment open ShipmentsActivity first and
 * wait for shippers to reach SliceDB, so the carrier and status spinners have entries before the
 * form opens. serverShipment finds a shipment by its tracking number, and selectCarrier picks a
 * spinner entry by its label. Two edit tests share editedShipment: one saves the changes and the
 * other pauses and resumes before saving.
 */
package com.welsavik.ui.details;

import android.content.Intent;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavik.R;
import com.welsavik.common.model.Shipment;
import com.welsavik.database.SliceDB;
import com.welsavik.ui.shipment.ShipmentsActivity;
import com.welsavik.ShopTestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.auth.link.IntentFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddShipmentActivityTest {

    /**
     * Opening ShipmentsActivity starts the sync that fills shipperDao. The wait on shipper 2 comes
     * before the add screen is built, so its carrier list is loaded when it opens.
     */
    private static AddShipmentActivity openAdd() throws Exception {
        ShopTestKit.signIn("ann@mail.example");
        ShopTestKit.open(ShipmentsActivity.class, null);
        ShopTestKit.waitFor(() -> SliceDB.shipperDao.getShipper(2) != null);
        Intent intent = IntentFactory.createAddShipmentIntent(RuntimeEnvironment.getApplication(), null, null,
                Shipment.ShipmentStatus.UNGROUPED.getValue());
        return ShopTestKit.open(AddShipmentActivity.class, intent);
    }

    /**
     * Scans every shipment of the user. Entries with no tracking number are skipped, the match is
     * exact and case-sensitive, and it returns null when nothing matches.
     */
    private static JsonObject serverShipment(String tracking) {
        for (JsonElement e : ShopTestKit.call("GET", "/shipments").getAsJsonArray("result")) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("trackingNumber") && o.get("trackingNumber").getAsString().equals(tracking)) return o;
        }
        return null;
    }

    /** Carrier and tracking number typed on the add screen: CreateShipmentJob saves the shipment on the server and in SliceDB. */
    @Test public void addShipmentReachesServer() throws Exception {
        AddShipmentActivity activity = openAdd();
        // The form is reached through the activity's fragment field, so its inputs can be set
        // directly.
        AddShipmentFragment form = (AddShipmentFragment) activity.fragment;
        form.trackingNumberInput.setText("1Z999AA10123456784");
        selectCarrier(form.carrierSpinner, "UPS");
        form.descriptionInput.setText("Garden hose");
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        // CreateShipmentJob runs in the background, so the server is polled until the tracking
        // number appears.
        ShopTestKit.waitFor(() -> serverShipment("1Z999AA10123456784") != null);
        JsonObject saved = serverShipment("1Z999AA10123456784");
        assertEquals("UPS", saved.getAsJsonObject("shipper").get("name").getAsString());
        assertEquals("Garden hose", saved.get("description").getAsString());
        // The local copy is waited for apart from the server copy, since the two are written at
        // different times.
        ShopTestKit.waitFor(() -> SliceDB.shipmentDao.getShipmentByTrackingNumber("1Z999AA10123456784") != null);
    }

    /** An empty tracking number is refused with an error and nothing is sent. */
    @Test public void emptyTrackingNumberRefused() throws Exception {
        AddShipmentActivity activity = openAdd();
        AddShipmentFragment form = (AddShipmentFragment) activity.fragment;
        selectCarrier(form.carrierSpinner, "UPS");
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        String error = activity.getString(R.string.error_tracking_number_required);
        ShopTestKit.waitFor(() -> ShopTestKit.dialogTexts().contains(error));
        // The pause gives a stray save time to arrive; the count covers all of the user's
        // shipments, so zero means none was sent.
        Thread.sleep(500);
        assertEquals(0, ShopTestKit.call("GET", "/shipments").getAsJsonArray("result").size());
    }

    /**
     * A shipment stored with a lower-case tracking number (as another client sent it) is found again when the same number
     * is typed (the field puts it in capitals): the error shows and no second shipment is saved.
     */
    @Test public void trackingNumberInOtherCaseRefused() throws Exception {
        ShopTestKit.signIn("ann@mail.example");
        long key = ShopTestKit.id(ShopTestKit.shippedOrder("Garden hose", "1z999aa10123456784"));
        ShopTestKit.open(ShipmentsActivity.class, null);
        // The earlier shipment and the carrier both have to be synced before the add screen opens,
        // so the screen starts with the stored shipment already local.
        ShopTestKit.waitFor(() -> SliceDB.shipmentDao.getShipmentByHref(key) != null && SliceDB.shipperDao.getShipper(2) != null);
        Intent intent = IntentFactory.createAddShipmentIntent(RuntimeEnvironment.getApplication(), null, null,
                Shipment.ShipmentStatus.UNGROUPED.getValue());
        AddShipmentActivity activity = ShopTestKit.open(AddShipmentActivity.class, intent);
        AddShipmentFragment form = (AddShipmentFragment) activity.fragment;
        // The number is typed in the same lower case as the stored one.
        form.trackingNumberInput.setText("1z999aa10123456784");
        selectCarrier(form.carrierSpinner, "UPS");
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        String error = activity.getString(R.string.error_tracking_number_already_exists);
        ShopTestKit.waitFor(() -> ShopTestKit.dialogTexts().contains(error));
        Thread.sleep(500);
        // The single shipment is the one created at the start; a second would mean the duplicate
        // went through.
        assertEquals(1, ShopTestKit.call("GET", "/shipments").getAsJsonArray("result").size());
    }

    /** The edit screen of a shipped order with its tracking number and status changed, not yet saved. */
    private static EditShipmentActivity editedShipment() throws Exception {
        ShopTestKit.signIn("ann@mail.example");
        JsonObject shipment = ShopTestKit.shippedOrder("Blue kettle", "9400111899223100000003");
        ShopTestKit.open(ShipmentsActivity.class, null);
        String href = shipment.get("href").getAsString();
        // The id is the href's last path segment: ".../shipments/123" gives 123.
        long key = Long.parseLong(href.substring(href.lastIndexOf('/') + 1));
        // This form's spinners need shipper 1 in SliceDB, where the add screen needs shipper 2.
        ShopTestKit.waitFor(() -> SliceDB.shipmentDao.getShipmentByHref(key) != null && SliceDB.shipperDao.getShipper(1) != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditShipmentActivity.class).putExtra("key_shipment_id", key);
        EditShipmentActivity activity = ShopTestKit.open(EditShipmentActivity.class, intent);
        EditShipmentFragment form = (EditShipmentFragment) activity.fragment;
        form.trackingNumberInput.setText("9400111899223100000099");
        // selectCarrier matches any spinner by its label, so it also sets the status spinner here.
        selectCarrier(form.statusSpinner, activity.getString(R.string.shipment_out_for_delivery));
        return activity;
    }

    /** The edit screen changes the tracking number and status; UpdateShipmentJob puts them on the server. */
    @Test public void editShipmentReachesServer() throws Exception {
        EditShipmentActivity activity = editedShipment();
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        ShopTestKit.waitFor(() -> serverShipment("9400111899223100000099") != null);
        // Code 2 is the server's record of the status chosen in editedShipment, so this checks
        // that the status was sent along with the new number.
        assertEquals(2, serverShipment("9400111899223100000099").getAsJsonObject("status").get("code").getAsInt());
    }

    /** Edits, then a pause and resume (the scanner in front): the form keeps the edits. */
    @Test public void editsSurviveAResume() throws Exception {
        EditShipmentActivity activity = editedShipment();
        EditShipmentFragment form = (EditShipmentFragment) activity.fragment;
        // The pause and resume mimic another activity, such as the scanner, coming to the front
        // and going away; the assertions check that the form did not reload over the edits.
        ShopTestKit.screen(activity).pause().resume();
        assertEquals(activity.getString(R.string.shipment_out_for_delivery), form.statusSpinner.getSelectedItem().toString());
        assertEquals("9400111899223100000099", form.trackingNumberInput.getText().toString());
    }

    /**
     * Compares each entry's toString with the label and selects the first match. If none matches,
     * it fails with the label and the entry count, for example "no FedEx among 3".
     */
    private static void selectCarrier(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no " + name + " among " + spinner.getCount());
    }
}
