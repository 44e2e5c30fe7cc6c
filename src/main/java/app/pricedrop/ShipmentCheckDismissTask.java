/*
 * Posted to the UI thread by ShipmentTimeoutTask once a pending price drop is found. It dismisses
 * the progress dialog from the fragment's activity, then renders the price drop.
 */
package app.pricedrop;

import timber.log.Timber;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.ui.pricedrop.PriceDropDetailsFragment;

public final class ShipmentCheckDismissTask implements Runnable {

    public final PriceDropDetailsFragment fragment;

    public ShipmentCheckDismissTask(PriceDropDetailsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        PriceDropDetailsFragment fragment = this.fragment;
        Timber.tag("PDFragment").v("checkForShipment dismiss progress dialog");
        DialogFragmentManager.dismissDialogFragment(fragment.getActivity(), DialogFragmentManager.DialogType.PROGRESS);
        fragment.renderPriceDrop();
    }

}
