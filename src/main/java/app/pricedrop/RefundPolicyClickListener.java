package app.pricedrop;

import android.util.Log;
import android.view.View;

import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.ui.pricedrop.PriceDropRequestOptionFragment;

public class RefundPolicyClickListener implements View.OnClickListener {


    public final PriceDropRequestOptionFragment fragment;
    public final String url;

    public RefundPolicyClickListener(PriceDropRequestOptionFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        try {
            // Tracking runs only if opening the browser does not throw, and any exception is
            // logged. No refund request is recorded for this option.
            UIHelper.startBrowserActivity(fragment.getActivity(), url);
            PriceDropRequestOptionFragment.trackPromptSelected(fragment, "Review Refund Policy");
        } catch (Exception e) {
            Log.e("RefundPolicyClickListener", "Refund policy action failed", e);
        }
    }
}
