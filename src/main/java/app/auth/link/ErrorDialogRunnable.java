/*
 * Shows an alert dialog on the given activity with a fixed "Error" title, the supplied message and
 * a single positive button labelled "CANCEL", packaged as a Runnable so it can be run later.
 */
package app.auth.link;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.welsavik.common.ui.utils.DialogFragmentManager;

public final class ErrorDialogRunnable implements Runnable {
    public final String message;
    public final FragmentActivity activity;

    /**
     * The arguments go into a Bundle under the key names DialogFragmentManager reads. The strings
     * here are literals, not localized resources.
     */
    @Override public final void run() {
        String message = ErrorDialogRunnable.this.message;
        FragmentActivity activity = ErrorDialogRunnable.this.activity;
        Bundle b = new Bundle();
        b.putString("key_title", "Error");
        b.putString("key_message", message);
        b.putString("key_button_message_positive", "CANCEL");
        DialogFragmentManager.showDialogFragment(activity, DialogFragmentManager.DialogType.ALERT, b);
    }

    public ErrorDialogRunnable(String message, FragmentActivity activity) {
        this.message = message;
        this.activity = activity;
    }
}
