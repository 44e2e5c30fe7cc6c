/*
 * Starts a share intent whose text is only the share_price_drop_message string resource.
 */
package app.pricedrop;

import android.view.View;

import app.auth.link.IntentFactory;

import com.welsavik.R;
import com.welsavik.ui.pricedrop.PriceDropDetailsFragment;

public final class SharePriceDropClickListener implements View.OnClickListener {
    public final PriceDropDetailsFragment fragment;

    public SharePriceDropClickListener(PriceDropDetailsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.startActivity(IntentFactory.createShareIntent(fragment.getString(R.string.share_price_drop_message)));
    }

}
