/*
 * Builds a ProgressDialog from three string arguments: an optional title, the message and an
 * optional button label, with the button wired to the listener given to the constructor.
 */
package com.welsavik.slicemobile.ui.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    /**
     * Stays null when the no-argument constructor is used, and then any button gets a null
     * listener.
     */
    private DialogInterface.OnClickListener buttonListener = null;

    public ProgressDialogFragment() {
    }

    public ProgressDialogFragment(DialogInterface.OnClickListener listener) {
        buttonListener = listener;
    }

    /* Inherited Methods */

    @Override
    public final Dialog a() {
        // The argument bundle must be present, because a null bundle throws NullPointerException
        // on the first getString.
        Bundle args = i();

        String message = args.getString("key_message");
        String title = args.getString("key_title");
        String buttonMessage = args.getString("key_button_message");

        ProgressDialog dialog = new ProgressDialog(j());

        if (title != null)
            dialog.setTitle(title);

        dialog.setMessage(message);

        // Icon resource 0 means the dialog shows no icon.
        dialog.setIcon(0);

        // The button is added only when a label was supplied.
        if (buttonMessage != null) {
            dialog.setButton(buttonMessage, buttonListener);
        }

        return dialog;
    }
}
