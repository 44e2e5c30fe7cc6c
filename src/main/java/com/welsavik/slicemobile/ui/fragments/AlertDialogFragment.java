/*
 * Builds an AlertDialog from strings in its argument Bundle, with a positive button always and a
 * negative button only when a negative label is given; the click listeners come from static fields
 * that the two-listener constructor sets.
 */
package com.welsavik.slicemobile.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class AlertDialogFragment extends DialogFragment {
    /**
     * Static, so every instance shares the listeners from the last constructor call that set them;
     * the no-argument constructor leaves them unchanged.
     */
    private static DialogInterface.OnClickListener positiveListener = null;
    private static DialogInterface.OnClickListener negativeListener = null;

    public AlertDialogFragment() {
    }

    private AlertDialogFragment(DialogInterface.OnClickListener listener) {
        this(listener, null);
    }

    public AlertDialogFragment(DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialogFragment.positiveListener = positiveListener;
        AlertDialogFragment.negativeListener = negativeListener;
    }

    @Override
    public final Dialog a() {
        Bundle args = this.i();
        String message = args.getString("key_message");
        String title = args.getString("key_title");
        String buttonMessage = args.getString("key_button_message");
        String buttonMessageNegative = args.getString("key_button_message_negative");

        AlertDialog.Builder builder = new AlertDialog.Builder(this.j());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(buttonMessage, positiveListener);
        // Without a key_button_message_negative string the dialog has only the positive button.
        if (buttonMessageNegative != null) {
            builder.setNegativeButton(buttonMessageNegative, negativeListener);
        }

        return builder.create();
    }
}
