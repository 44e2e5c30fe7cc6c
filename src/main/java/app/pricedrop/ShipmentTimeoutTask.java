/*
 * Runs after the wait for a price drop that is still loading. If the fragment is attached and a
 * load is pending, it looks the price drop up again by href. When found, it clears the pending
 * flag and posts ShipmentCheckDismissTask to the UI thread. Otherwise it dismisses the progress
 * dialog and shows a not found alert.
 */
package app.pricedrop;

import timber.log.Timber;
import android.os.Bundle;
import android.text.TextUtils;

import com.welsavik.R;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.ui.pricedrop.PriceDropDetailsFragment;

public final class ShipmentTimeoutTask implements Runnable {

    public final PriceDropDetailsFragment fragment;

    public ShipmentTimeoutTask(PriceDropDetailsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        PriceDropDetailsFragment fragment = this.fragment;
        Timber.tag("PDFragment").v("checkForShipment after timeout");
        // The isAdded check guards the later getString and requireActivity calls, which need an
        // attached fragment.
        if (fragment.isAdded() && fragment.isAdded() && fragment.pendingLoad) {
            // An empty href keeps whatever priceDrop the fragment already holds, so an earlier one
            // still counts as found.
            if (!TextUtils.isEmpty(fragment.resourceHref)) {
                fragment.priceDrop = fragment.findPriceDropByHref(fragment.resourceHref);
            }
            Timber.tag("PDFragment").v("checkForPriceDrop %s", fragment.priceDrop);
            boolean priceDropFound = false;
            if (fragment.priceDrop != null) {
                priceDropFound = true;
                fragment.pendingLoad = false;
                fragment.requireActivity().runOnUiThread(new ShipmentCheckDismissTask(fragment));
            }
            if (!priceDropFound) {
                DialogFragmentManager.dismissDialogFragment(fragment.getActivity(), DialogFragmentManager.DialogType.PROGRESS);
                // loadRequested makes the alert show at most once per fragment, even if this task
                // runs again.
                if (!fragment.loadRequested) {
                    fragment.loadRequested = true;
                    Bundle args = new Bundle();
                    args.putString("key_title", fragment.getString(R.string.error_title));
                    args.putString("key_message", fragment.getString(R.string.dialog_price_drop_not_found));
                    args.putString("key_button_message_positive", fragment.getString(R.string.button_ok));
                    DialogFragmentManager.showDialogFragment(fragment.requireActivity(), DialogFragmentManager.DialogType.ALERT, args);
                }
            }
        }
    }

}
