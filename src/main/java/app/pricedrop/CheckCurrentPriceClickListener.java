/*
 * Handles a tap on the current price check. It first records an analytics event that carries the
 * item key, then posts a fragment change event with the fragment's price drop to the event bus.
 * The fragment's public fields priceDrop, amplitudeHelper and eventBus must be set before a click.
 */
package app.pricedrop;

import android.os.Bundle;
import android.view.View;

import com.welsavik.common.ui.event.ChangedFragmentEvent;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.ui.pricedrop.PriceDropDetailsFragment;

/**
 * A click listener that opens the current price check for the fragment's price drop.
 */
public final class CheckCurrentPriceClickListener implements View.OnClickListener {
    public final PriceDropDetailsFragment fragment;

    public CheckCurrentPriceClickListener(PriceDropDetailsFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public final void onClick(View v) {
        PriceDropDetailsFragment fragment = this.fragment;
        // Log check current price event
        AmplitudeHelper.EventProperties eventProperties = new AmplitudeHelper.EventProperties();
        eventProperties.set("Action", "Check Current Price");
        // A price drop with no item object is logged with an empty item id.
        eventProperties.set("Item Id", fragment.priceDrop.getItem() != null ?
                String.valueOf(fragment.priceDrop.getItem().getKey()) : "");
        fragment.amplitudeHelper.trackEventWithProperties("Check Current Price", eventProperties);

        // The price drop is written into the fragment's own argument bundle. With no bundle, a
        // null one is posted and the destination gets no price drop.
        Bundle args = fragment.getArguments();
        if (args != null) {
            args.putSerializable("key_price_drop", fragment.priceDrop);
        }
        fragment.eventBus.post(new ChangedFragmentEvent(
                ChangedFragmentEvent.FragmentDestination.PriceDropCheck, args));
    }

}
