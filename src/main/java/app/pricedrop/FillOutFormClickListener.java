/*
 * Opens the form url in a browser, then records the chosen prompt and the refund request on the
 * request option fragment.
 */
package app.pricedrop;

import android.util.Log;
import android.view.View;

import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.ui.pricedrop.PriceDropRequestOptionFragment;

public class FillOutFormClickListener implements View.OnClickListener {


    public final PriceDropRequestOptionFragment fragment;
    public final String url;

    public FillOutFormClickListener(PriceDropRequestOptionFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // All three steps run in order inside one try, so a failure to open the browser skips both
        // tracking and the refund request. The exception is logged, not rethrown.
        try {
            UIHelper.startBrowserActivity(fragment.getActivity(), url);
            PriceDropRequestOptionFragment.trackPromptSelected(fragment, "Fill Out Form");
            PriceDropRequestOptionFragment.requestRefund(fragment);
        } catch (Exception e) {
            Log.e("FillOutFormClickListener", "Fill out form action failed", e);
        }
    }
}
