/*
 * Changes the text color of an AlertDialog's positive, negative and neutral buttons, using colors
 * stored in a Bundle, once the dialog appears.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welsavik.common.ui.utils.AlertDialogFragment;

public final class ButtonColorOnShowListener implements DialogInterface.OnShowListener
{
    public final Bundle extras;
    public final AlertDialog dialog;
    
    public ButtonColorOnShowListener(final Bundle extras, final AlertDialog dialog) {
        super();
        this.extras = extras;
        this.dialog = dialog;
    }
    
    /**
     * Runs on show because AlertDialog.getButton returns the buttons only after the dialog has
     * been created.
     */
    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        Bundle extras = this.extras;
        AlertDialog dialog = this.dialog;
        int defaultDialogId = AlertDialogFragment.DEFAULT_REQUEST_CODE;
        // With null extras, all three buttons keep their default colors.
        if (extras != null) {
            // A color of 0 leaves the button's default color
            int positiveColor = extras.getInt("key_button_color_positive");
            // Bundle.getInt gives 0 for a missing key, so absent colors are skipped as well.
            if (positiveColor != 0) {
                // The values -1, -2 and -3 are DialogInterface's positive, negative and neutral
                // button ids.
                dialog.getButton(-1).setTextColor(positiveColor);
            }
            int negativeColor = extras.getInt("key_button_color_negative");
            if (negativeColor != 0) {
                dialog.getButton(-2).setTextColor(negativeColor);
            }
            int neutralColor = extras.getInt("key_button_color_neutral");
            if (neutralColor != 0) {
                dialog.getButton(-3).setTextColor(neutralColor);
            }
        }
    }
}
