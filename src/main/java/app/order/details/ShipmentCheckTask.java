/*
 * Runs after a shipment check: closes the progress dialog, gives the map helper the fragment's
 * current shipment, then refreshes the shipment view.
 */
package app.order.details;

import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.ui.details.ShipmentDetailsFragment;

public class ShipmentCheckTask implements Runnable {
    public final ShipmentDetailsFragment fragment;
    public ShipmentCheckTask(ShipmentDetailsFragment fragment) {this.fragment = fragment;}

    @Override
    public void run() {
        timber.log.Timber.tag("ShipmentDetailsFragment").v("checkForShipment dismiss progress dialog");
        DialogFragmentManager.dismissDialogFragment(fragment.getActivity(), DialogFragmentManager.DialogType.PROGRESS);
        // Set before refreshShipment so the refresh sees the current shipment in the map helper.
        fragment.mapHelper.shipment = fragment.shipment;
        fragment.refreshShipment(true);
    }
}
