/*
 * Marks the fragment's shipment delivered today when clicked, sends the change through the
 * shipment controller and closes the dialog.
 */
package app.order.details;

import android.app.Dialog;
import android.view.View;

import com.welsavik.common.model.Shipment;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.ui.details.ShipmentDetailsFragment;

public class MarkDeliveredClickListener implements View.OnClickListener {
    public final ShipmentDetailsFragment fragment;
    public final Dialog dialog;

    public MarkDeliveredClickListener(ShipmentDetailsFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        fragment.markDeliveredButton.setVisibility(View.GONE);
        Shipment s = fragment.shipment;
        Shipment.ShipmentStatus status = Shipment.ShipmentStatus.DELIVERED;
        // The shipment object is changed in place, so the fragment's own copy already shows
        // delivered with today's received date before the update is sent.
        s.setStatus(new Shipment.Status(status.getValue(), status.toString()));

        s.setReceivedDate(DateUtils.getToday());
        fragment.shipmentController.updateShipmentStatus(s);
        dialog.dismiss();
    }
}
