/*
 * Checks the price typed into a dialog against the purchase price. On success it stores the
 * difference as the price drop amount, saves it, closes the dialog and posts an update event. Each
 * failed check shows an error dialog on the UI thread and returns without changing the price drop.
 */
package app.pricedrop;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;


import com.welsavik.R;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.common.utils.Utilities;
import com.welsavik.ui.common.base.BaseFragment.ShowErrorDialog;
import com.welsavik.ui.event.ChangeType;
import com.welsavik.ui.event.UpdatedPriceDropUIEvent;
import com.welsavik.ui.pricedrop.PriceDropCheckFragment;

public class PriceInputSaveClickListener implements View.OnClickListener {

    public final PriceDropCheckFragment fragment;
    public final Dialog dialog;
    /**
     * Purchase price in cents; the entered price must be strictly below it.
     */
    public final Integer purchasePrice;

    public PriceInputSaveClickListener(PriceDropCheckFragment fragment, Dialog dialog, Integer purchasePrice) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.purchasePrice = purchasePrice;
    }

    @Override
    public void onClick(View v) {
        String priceToAdd = ((TextView) dialog.findViewById(
                R.id.price)).getText().toString();

        if (TextUtils.isEmpty(priceToAdd)){
            fragment.getActivity().runOnUiThread(new ShowErrorDialog(fragment, fragment.getString(R.string.error_item_price_required), null));
            return;
        }

        int priceInCents;
        try {
            // Text that the parser rejects with NumberFormatException is reported as an invalid
            // price.
            priceInCents = Utilities.parseCurrencyStringInCents(priceToAdd);
        } catch (NumberFormatException ex) {
            fragment.getActivity().runOnUiThread(new ShowErrorDialog(
                    fragment, fragment.getString(R.string.error_item_price_invalid), null));
            return;
        }

        if (priceInCents <= 0){
            fragment.getActivity().runOnUiThread(new ShowErrorDialog(
                    fragment, fragment.getString(R.string.error_item_price_invalid), null));
            return;
        }

        // An entered price equal to the purchase price is rejected, so a saved amount is always at
        // least one cent.
        if (priceInCents >= purchasePrice){
            fragment.getActivity().runOnUiThread(new ShowErrorDialog(
                    fragment, fragment.getString(R.string.error_item_price_needs_to_be_lower_than_purchase_price),
                    null));
            return;
        }

        fragment.priceDrop.setEffectiveDate(DateUtils.getToday());
        // The amount is the saving, not the new price: a purchase price of 5000 with an entered
        // price of 3999 cents stores 1001.
        fragment.priceDrop.setAmount(purchasePrice - priceInCents);
        // The price drop is saved before the dialog closes. The update event then carries the same
        // priceDrop object.
        PriceDropActions.updatePriceDrop(fragment.priceDrop, fragment.database, fragment.itemController);
        dialog.dismiss();
        fragment.popBackStackIfNeeded();
        fragment.eventBus.post(new UpdatedPriceDropUIEvent(fragment.priceDrop, ChangeType.UPDATE));
    }
}
