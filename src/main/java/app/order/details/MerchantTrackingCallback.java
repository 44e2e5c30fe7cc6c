/*
 * Picasso callback for the shipper logo. A failed load hides it; a successful one shows it and
 * makes a tap open the merchant tracking url in a browser.
 */
package app.order.details;

import android.view.View;

import com.squareup.picasso.Callback;

import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.ui.details.ShipmentDetailsFragment;

public class MerchantTrackingCallback implements Callback {

    public final ShipmentDetailsFragment fragment;
    public final String merchantUrl;

    public MerchantTrackingCallback(ShipmentDetailsFragment fragment, String merchantUrl) {
        this.fragment = fragment;
        this.merchantUrl = merchantUrl;
    }

    @Override
    public void onError(Exception e) {
        fragment.shipperLogo.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess() {
        fragment.shipperLogo.setVisibility(View.VISIBLE);
        // The click listener is set only after a successful load, so a hidden logo never opens the
        // url; the url is fixed at construction.
        fragment.shipperLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timber.log.Timber.tag("ShipmentDetailsFragment")
                        .v("merchant tracking url " + merchantUrl);
                UIHelper.startBrowserActivity(fragment.getActivity(), merchantUrl);
            }
        });
    }
}
