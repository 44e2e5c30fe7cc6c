/*
 * Closes the dialog it was built with when the view is clicked, and does nothing else.
 */
package app.pricedrop;

import android.app.Dialog;
import android.view.View;

import com.welsavik.ui.pricedrop.PriceDropCheckFragment;

public class DismissDialogClickListener implements View.OnClickListener {

    public final Dialog dialog;

    public DismissDialogClickListener(PriceDropCheckFragment fragment, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
