/*
 * Posts a fragment change event for the request option destination, passing the fragment's
 * arguments with its price drop added.
 */
package app.pricedrop;

import android.os.Bundle;
import android.view.View;

import com.welsavik.common.ui.event.ChangedFragmentEvent;
import com.welsavik.ui.pricedrop.PriceDropDetailsFragment;

/**
 * A click listener that opens the request options for the fragment's price drop.
 */
public final class PriceDropRequestClickListener implements View.OnClickListener {
    public final PriceDropDetailsFragment fragment;

    public PriceDropRequestClickListener(PriceDropDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Bundle args = fragment.getArguments();
        // With no argument bundle, the event carries null and the price drop is not passed on.
        if (args != null) {
            args.putSerializable("key_price_drop", fragment.priceDrop);
        }
        fragment.eventBus.post(new ChangedFragmentEvent(
                ChangedFragmentEvent.FragmentDestination.PriceDropRequestOption, args));
    }
}
