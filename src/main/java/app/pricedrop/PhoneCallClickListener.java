package app.pricedrop;

import android.util.Log;
import android.view.View;

import com.welsavik.common.ui.utils.BaseIntentFactory;
import com.welsavik.ui.pricedrop.PriceDropRequestOptionFragment;

public class PhoneCallClickListener implements View.OnClickListener {
    public final PriceDropRequestOptionFragment fragment;
    public final String phoneNumber;

    public PhoneCallClickListener(PriceDropRequestOptionFragment fragment, String phoneNumber) {
        this.fragment = fragment;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View v) {
        try {
            // The refund request is recorded only after the call intent starts and tracking
            // completes. An exception at any step is logged and skips the remaining steps.
            fragment.startActivity(BaseIntentFactory.createPhoneCallIntent(phoneNumber));
            PriceDropRequestOptionFragment.trackPromptSelected(fragment, "Call");
            PriceDropRequestOptionFragment.requestRefund(fragment);
        } catch (Exception e) {
            Log.e("PhoneCallClickListener", "Call action failed", e);
        }
    }


}
