/*
 * Dismisses the given dialog when the view it is set on is clicked; only the dialog is kept.
 */
package app.order.details;

import android.app.Dialog;
import android.view.View;

import com.welsavik.ui.details.ShipmentDetailsFragment;

public class DismissDialogListener implements View.OnClickListener {

    public final Dialog dialog;

    public DismissDialogListener(ShipmentDetailsFragment fragment, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
