/*
 * Closes a dialog and then asks the price drop check fragment to finish its activity, which it
 * does only when that was requested.
 */
package app.pricedrop;

import android.app.Dialog;
import android.view.View;

import com.welsavik.ui.pricedrop.PriceDropCheckFragment;

public class CancelPriceDialogClickListener implements View.OnClickListener {


    public final PriceDropCheckFragment fragment;
    public final Dialog dialog;

    public CancelPriceDialogClickListener(PriceDropCheckFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so it is already gone if the activity then finishes.
        dialog.dismiss();
        fragment.finishActivityIfRequested();
    }
}
