/*
 * Opens the edit screen for the fragment's order, sliding in from the right, and shows the card or
 * not depending on the host activity's condition check.
 */
package app.order.details;

import android.view.View;

import com.welsavik.common.ui.event.ChangedFragmentEvent;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.details.ShipmentDetailsFragment;

import app.auth.link.IntentFactory;
import app.gdpr.ConditionCheck;

public class ShipmentEditClickListener implements View.OnClickListener {
    public final ShipmentDetailsFragment fragment;
    public ShipmentEditClickListener(ShipmentDetailsFragment  fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        boolean showCard = false;
        // The host activity must implement ConditionCheck and extend BaseActivity, or the casts
        // here and below fail.
        showCard = ((ConditionCheck) (fragment.getActivity())).check();
        IntentFactory.openEditOrder(
                (BaseActivity) fragment.getActivity(),
                fragment.eventBus,
                showCard,
                fragment.order.getKey(),
                null,
                ChangedFragmentEvent.TransitionType.SLIDE_FROM_RIGHT);
    }
}
