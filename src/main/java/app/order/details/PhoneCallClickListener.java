/*
 * Starts a phone-call intent through the fragment for the number given at construction.
 */
package app.order.details;

import android.view.View;

import com.welsavik.common.ui.utils.BaseIntentFactory;
import com.welsavik.ui.details.OrderDetailsFragment;

public class PhoneCallClickListener implements View.OnClickListener {
    public final OrderDetailsFragment fragment;
    public final String phoneNumber;

    public PhoneCallClickListener(OrderDetailsFragment fragment, String phoneNumber) {
        this.fragment = fragment;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View v) {
        // Any exception from building or starting the intent, such as no app to handle it, is
        // caught, so the click then has no effect.
        try {
            fragment.startActivity(BaseIntentFactory.createPhoneCallIntent(phoneNumber));
        } catch (Exception e) {
            // If the call cannot be started, do nothing.
        }
    }

}
