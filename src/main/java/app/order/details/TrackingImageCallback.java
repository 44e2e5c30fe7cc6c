/*
 * Picasso callback for the shipper logo on the tracking path. Failure hides the logo; success
 * shows it and, when the shipment has a tracking url, makes a tap open that url in a browser.
 */
package app.order.details;

import android.text.TextUtils;
import android.view.View;

import com.squareup.picasso.Callback;

import com.welsavik.common.model.Shipment;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.ui.details.ShipmentDetailsFragment;

public class TrackingImageCallback implements Callback {
    public final ShipmentDetailsFragment fragment;
    public TrackingImageCallback(ShipmentDetailsFragment fragment) {this.fragment = fragment;}

    @Override
    public void onError(Exception e) {
        fragment.shipperLogo.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess() {
        fragment.shipperLogo.setVisibility(View.VISIBLE);
        final Shipment shipment = fragment.shipment;
        if (shipment != null && !TextUtils.isEmpty(shipment.getTrackingUrl())) {
            fragment.shipperLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The url is read from fragment.shipment at tap time, not from the shipment
                    // checked above, so the tap follows any later replacement of the shipment.
                    UIHelper.startBrowserActivity(fragment.getActivity(),
                            fragment.shipment.getTrackingUrl());
                }
            });
        }
    }
}
