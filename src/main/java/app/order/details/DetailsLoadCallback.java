/*
 * Picasso callback for the fragment's merchant logo load: on success the logo shows and the
 * merchant text hides, and on error the reverse, so exactly one of the two is visible once the
 * load ends.
 */
package app.order.details;

import android.view.View;

import com.welsavik.ui.details.OrderDetailsFragment;

public class DetailsLoadCallback implements com.squareup.picasso.Callback {
    public final OrderDetailsFragment fragment;

    public DetailsLoadCallback(OrderDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Exception error) {
        fragment.merchantLogo.setVisibility(View.GONE);
        fragment.merchantText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess() {
        fragment.merchantLogo.setVisibility(View.VISIBLE);
        fragment.merchantText.setVisibility(View.GONE);
    }
}
