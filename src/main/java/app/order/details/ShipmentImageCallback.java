/*
 * Picasso callback for the merchant logo: failure hides the logo, and success shows it along with
 * the from-to row.
 */
package app.order.details;

import android.view.View;

import com.squareup.picasso.Callback;

import com.welsavik.ui.details.ShipmentDetailsFragment;

public class ShipmentImageCallback implements Callback {
    public final ShipmentDetailsFragment fragment;

    public ShipmentImageCallback(ShipmentDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Exception e) {
        // The from-to row is left as it was on failure.
        this.fragment.merchantLogo.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess() {
        this.fragment.merchantLogo.setVisibility(View.VISIBLE);
        this.fragment.fromToRow.setVisibility(View.VISIBLE);
    }
}
