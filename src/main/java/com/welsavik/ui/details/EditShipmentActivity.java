/*
 * Hosts the shipment edit form in a floating window and, when the done menu item is chosen, copies
 * the form's values into the stored shipment and passes it to the shipment controller. The
 * activity reads the hosted fragment's public views and fields directly. The fragment must
 * therefore have built its views and set shipmentId, which happens in its onResume, before a save
 * can run. Each field that changed is named in the fragment's analyticsEvent, and the fragment
 * sends that event when the update job reports back.
 */
package com.welsavik.ui.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.welsavik.R;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.model.Shipper;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.common.utils.StringUtils;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.ui.common.FloatingWindowActivity;

import java.util.Date;
import java.util.Objects;

public class EditShipmentActivity extends FloatingWindowActivity {
    @Override
    public int getLayoutResId() {
        return R.layout.activity_simplepane2;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public Fragment createFragment() {
        return new EditShipmentFragment();
    }

    ////////////////////////////////////////////////////////////
    // UI Events
    ////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The add_edit menu supplies the menu_done item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.add_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_done is handled here, and every other item id falls through to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_done:
                // The cast relies on createFragment having supplied the hosted fragment, so
                // this.fragment is always an EditShipmentFragment.
                EditShipmentFragment f2 = (EditShipmentFragment) this.fragment;
                // With no carrier selected, the error dialog is shown and nothing is saved, yet
                // the menu event is still consumed.
                if (f2.carrierSpinner.getSelectedItem() == null) {
                    f2.showErrorDialog(f2.getString(R.string.error_carrier_required), null);
                }
                else {
                    Objects.requireNonNull(f2.database);
                    // The fragment's onResume has already closed the form for a missing or deleted
                    // shipment, so this lookup uses the same shipmentId it checked.
                    Shipment shipment = SliceDB.shipmentDao.getShipmentByHref(f2.shipmentId);

                    UIHelper.hideKeyboard(f2.getActivity(), f2.trackingNumberInput.getWindowToken());

                    Bundle bundle = new Bundle();
                    bundle.putString("key_message", f2.getString(R.string.dialog_saving));
                    // The progress dialog stays up until the fragment's UpdatedShipmentEvent
                    // handler dismisses it.
                    DialogFragmentManager.showDialogFragment(f2.getActivity(), DialogFragmentManager.DialogType.PROGRESS, bundle);

                    boolean trackingNumberEdited = false;
                    String trackingNumber = f2.trackingNumberInput.getText().toString();
                    // The comparison runs before the setter, so the flag reflects the value that
                    // was stored before this save.
                    if (!trackingNumber.equals(shipment.getTrackingNumber())) {
                        trackingNumberEdited = true;
                    }
                    shipment.setTrackingNumber(trackingNumber);

                    boolean shipperChanged = false;
                    Objects.requireNonNull(f2.database);
                    // The shipper is looked up by the text of the selected spinner item, and its
                    // href and name are copied into a new nested Shipment.Shipper.
                    Shipper shipper = SliceDB.shipperDao.findShipperByName(f2.carrierSpinner.getSelectedItem().toString());
                    // A shipment that had no shipper at all counts as a carrier change.
                    if (shipment.getShipper() == null ||
                            (!shipper.getName().equals(shipment.getShipper().getName()))) {
                        shipperChanged = true;
                    }
                    Shipment.Shipper sShipper = new Shipment.Shipper();
                    sShipper.setHref(shipper.getHref());
                    sShipper.setName(shipper.getName());
                    shipment.setShipper(sShipper);

                    boolean statusEdited = false;
                    String statusString = f2.statusSpinner.getSelectedItem().toString();
                    Shipment.Status statusObj = null;
                    // The status is chosen by matching the spinner text against localized strings.
                    // Any text other than shipped or out-for-delivery is saved as delivered.
                    if (statusString.equals(f2.getString(R.string.shipment_shipped))) {
                        statusObj = new Shipment.Status(Shipment.ShipmentStatus.SHIPPED.getValue(), statusString);
                    }
                    else if (statusString.equals(f2.getString(R.string.shipment_out_for_delivery))) {
                        statusObj = new Shipment.Status(Shipment.ShipmentStatus.OUT_FOR_DELIVERY.getValue(), statusString);
                    } else {
                        // The delivered label always comes from the shipment_delivered string, and
                        // the received date is read from the fragment's date row.
                        statusObj = new Shipment.Status(Shipment.ShipmentStatus.DELIVERED.getValue(), f2.getString(R.string.shipment_delivered));

                        Date receivedDate = DateUtils.parseLongDate(f2.getActivity(),
                                f2.deliveryDateText.getText().toString().trim());

                        // When the date text parses to null, the previously stored received date
                        // is kept.
                        if (receivedDate != null) {
                            shipment.setReceivedDate(DateUtils.format(receivedDate));
                        }
                    }
                    // Status counts as edited only when its code differs from the stored code, so
                    // a relabelled status with the same code does not.
                    if (statusObj.getCode() != shipment.getStatus().getCode()) {
                        statusEdited = true;
                    }
                    shipment.setStatus(statusObj);

                    boolean descEdited = false;
                    String desc = f2.descriptionInput.getText().toString();
                    // An empty description never counts as edited, even when it clears an existing
                    // one, but it is still written on the next line.
                    if (!TextUtils.isEmpty(desc)) {
                        if (!desc.equals(shipment.getDescription())) {
                            descEdited = true;
                        }
                    }
                    shipment.setDescription(desc);

                    // The outcome arrives later as an UpdatedShipmentEvent in the fragment, which
                    // finishes this activity on success.
                    f2.shipmentController.updateShipment(shipment);

                    // Amplitude
                    String editedFieldsString = "";
                    // A new event object replaces any earlier one, so a repeated save reports only
                    // the changes from this attempt.
                    f2.analyticsEvent = new AmplitudeHelper.EventProperties();
                    f2.analyticsEvent.set("Type", "Shipment");
                    if (trackingNumberEdited) {
                        // Each changed field name is appended in the order tracking number,
                        // carrier, status, description, with "/" passed as the separator.
                        editedFieldsString = StringUtils.concat(editedFieldsString, "TrackingNumber", "/");
                    }
                    if (shipperChanged) {
                        editedFieldsString = StringUtils.concat(editedFieldsString, "Carrier", "/");
                    }
                    if (statusEdited) {
                        editedFieldsString = StringUtils.concat(editedFieldsString, "Status", "/");
                    }
                    if (descEdited) {
                        editedFieldsString = StringUtils.concat(editedFieldsString, "Description", "/");
                    }
                    // "NA" is recorded when none of the four fields changed.
                    if ("".equals(editedFieldsString)) {
                        editedFieldsString = "NA";
                    }
                    f2.analyticsEvent.set("Field Changed", editedFieldsString);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
