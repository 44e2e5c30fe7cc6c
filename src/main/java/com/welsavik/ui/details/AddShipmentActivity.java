/*
 * Shows AddShipmentFragment in a floating window and saves a new shipment when the done menu item
 * is picked. The activity reads the fragment's public fields directly. It checks that a tracking
 * number is entered and not already stored and that a carrier is selected. It then shows a
 * progress dialog, builds the Shipment and its analytics properties, and hands it to the
 * fragment's shipmentController. The shipment is linked to the fragment's order and items when an
 * order is set, and is otherwise added alone.
 */
package com.welsavik.ui.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.welsavik.R;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.model.Shipper;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.ui.common.FloatingWindowActivity;

import timber.log.Timber;

/**
 * Hosts {@link AddShipmentFragment} in a floating window.
 */
public class AddShipmentActivity extends FloatingWindowActivity {
  /**
   * onOptionsItemSelected casts the inherited fragment field to AddShipmentFragment, so this must
   * keep returning that type.
   */
  @Override
  public Fragment createFragment() {
    return new AddShipmentFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // The add_edit menu provides menu_done, handled below.
    getMenuInflater().inflate(R.menu.add_edit, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_done:
        AddShipmentFragment shipmentFragment = (AddShipmentFragment) fragment;
        String trackingNumber = shipmentFragment.trackingNumberInput.getText().toString();
        // Logging runs its own tracking-number lookup, separate from the duplicate check below.
        Timber.tag("AddShipmentFragment").v("db.getShipmentDao().getShipmentByTrackingNumber(trackingNumber)  "
            + SliceDB.shipmentDao.getShipmentByTrackingNumber(trackingNumber));
        Shipment.Status status = null;
        // Checks run in order, and the first failure shows its error and stops: an empty tracking
        // number, then one already in the database, then no carrier selected.
        if (trackingNumber.length() == 0) {
          shipmentFragment.showErrorDialog(shipmentFragment.getString(R.string.error_tracking_number_required), null);
        } else if (SliceDB.shipmentDao.getShipmentByTrackingNumber(trackingNumber) != null) {
          shipmentFragment.showErrorDialog(shipmentFragment.getString(R.string.error_tracking_number_already_exists), null);
        } else if (shipmentFragment.carrierSpinner.getSelectedItem() == null) {
          shipmentFragment.showErrorDialog(shipmentFragment.getString(R.string.error_carrier_required), null);
        } else {
          // The progress dialog is shown here but not dismissed in this class.
          Bundle args = new Bundle();
          args.putString("key_message", shipmentFragment.getString(R.string.dialog_saving));
          DialogFragmentManager.showDialogFragment(shipmentFragment.getActivity(), DialogFragmentManager.DialogType.PROGRESS,
              args);
          String description = shipmentFragment.descriptionInput.getText().toString();
          // The carrier is looked up by its displayed name and its href copied, so a stored
          // shipper with exactly that name must exist.
          Shipper shipper = SliceDB.shipperDao.findShipperByName(shipmentFragment.carrierSpinner.getSelectedItem().toString());
          Shipment shipment = new Shipment();
          shipment.setDescription(description);
          shipment.setTrackingNumber(trackingNumber);
          Shipment.Shipper shipmentShipper = new Shipment.Shipper();
          shipmentShipper.setName(shipmentFragment.carrierSpinner.getSelectedItem().toString());
          shipmentShipper.setHref(shipper.getHref());
          shipment.setShipper(shipmentShipper);
          // Only the DELIVERED, SHIPPED and OUT_FOR_DELIVERY values set a status, labelled with
          // that constant's toString; a null or any other value leaves the status unset.
          Integer statusValue = shipmentFragment.shipmentStatus;
          if (statusValue != null) {
            if (statusValue == Shipment.ShipmentStatus.DELIVERED.getValue()) {
              status = new Shipment.Status(shipmentFragment.shipmentStatus, Shipment.ShipmentStatus.DELIVERED.toString());
            } else if (shipmentFragment.shipmentStatus == Shipment.ShipmentStatus.SHIPPED.getValue()) {
              status = new Shipment.Status(shipmentFragment.shipmentStatus, Shipment.ShipmentStatus.SHIPPED.toString());
            } else if (shipmentFragment.shipmentStatus == Shipment.ShipmentStatus.OUT_FOR_DELIVERY.getValue()) {
              status = new Shipment.Status(shipmentFragment.shipmentStatus, Shipment.ShipmentStatus.OUT_FOR_DELIVERY.toString());
            }
            if (status != null) {
              shipment.setStatus(status);
            }
          }
          // A fresh properties object is made on each save; Method records whether the number came
          // from a barcode scan.
          shipmentFragment.eventProperties = new AmplitudeHelper.EventProperties();
          shipmentFragment.eventProperties.set("Tracking Number", trackingNumber);
          shipmentFragment.eventProperties.set("Carrier", shipmentFragment.carrierSpinner.getSelectedItem().toString());
          shipmentFragment.eventProperties.set("Description Added", !TextUtils.isEmpty(shipment.getDescription()) ? "True" : "False");
          shipmentFragment.eventProperties.set("Method", shipmentFragment.barcodeScanned ? "Barcode Scanner" : "Manual");
          Order order = shipmentFragment.order;
          // With an order set, the shipment is added together with that order and the fragment's
          // items; otherwise only the shipment is passed.
          if (order != null) {
            shipmentFragment.shipmentController.addShipment(shipment, order, shipmentFragment.items);
          } else {
            shipmentFragment.shipmentController.addShipment(shipment);
          }
        }
        // The done item is reported handled whether or not the checks passed; other items go to
        // the superclass.
        break;
      default:
        return super.onOptionsItemSelected(item);
    }

    return true;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_simplepane2;
  }

  @Override
  public boolean isFloatingWindow() {
    return true;
  }
}
