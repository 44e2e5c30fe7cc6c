/*
 * Updates the status of the price drop held by the hosting details activity, using that activity's
 * database, item controller and analytics helper, then tells the activity that the price drop
 * changed.
 */
package app.pricedrop;

import android.view.View;


import com.welsavik.ui.pricedrop.PriceDropDetailsActivity;
import com.welsavik.ui.pricedrop.PriceDropDetailsFragment;

public final class PriceDropActivityClickListener implements View.OnClickListener {
    public final PriceDropDetailsFragment fragment;

    public PriceDropActivityClickListener(PriceDropDetailsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        PriceDropDetailsActivity activity = (PriceDropDetailsActivity) fragment.getActivity();
        // A detached fragment returns null from getActivity, and then the click does nothing.
        if (activity != null) {
            PriceDropActions.updatePriceDropStatus(
                    activity.priceDrop,
                    activity.database,
                    activity.itemController,
                    activity.amplitudeHelper,
                    activity);
            activity.onPriceDropUpdated(activity.priceDrop);
        }
    }
}
