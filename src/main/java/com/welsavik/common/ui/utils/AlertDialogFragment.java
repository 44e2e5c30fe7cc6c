/*
 * Builds a platform AlertDialog from the fragment's argument Bundle, which must be set because it
 * is read without a null check. Title, message, button labels, an optional request code and a
 * ResultReceiver come from fixed keys. Each button listener gets the receiver, the whole argument
 * Bundle and the request code. After the dialog is built, setupDialog attaches a
 * ButtonColorOnShowListener made from the same arguments. AlertDialogEvent is a plain holder of
 * button type, request code and parameters.
 */
package com.welsavik.common.ui.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.fragment.app.DialogFragment;

import app.ui.dialog.ButtonColorOnShowListener;
import app.ui.dialog.NegativeButtonClickListener;
import app.ui.dialog.NeutralButtonClickListener;
import app.ui.dialog.PositiveButtonClickListener;

public class AlertDialogFragment extends DialogFragment {

    public static final int DEFAULT_REQUEST_CODE = 0;

    public enum AlertDialogEventType {POSITIVE, NEGATIVE, NEUTRAL}

    public static class AlertDialogEvent {
        public AlertDialogEventType type;
        public int requestCode;
        public Bundle params;

        public AlertDialogEvent(AlertDialogEventType type,
                                int requestCode,
                                Bundle params) {
            this.type = type;
            this.requestCode = requestCode;
            this.params = params;
        }

        public Bundle getParams() {
            return params;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public AlertDialogEventType getType() {
            return type;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        /*
        Show a dialog requiring user interaction
         */
        Bundle fragmentArguments = getArguments();

        // Without key_request_code the code falls back to DEFAULT_REQUEST_CODE, 0, so callers that
        // omit it cannot be told apart by code.
        int requestCode;
        if (fragmentArguments.containsKey("key_request_code")) {
            requestCode = fragmentArguments.getInt("key_request_code");
        } else {
            requestCode = DEFAULT_REQUEST_CODE;
        }

        String message = fragmentArguments.getString("key_message");
        String title = fragmentArguments.getString("key_title");
        String positiveButtonMessage = fragmentArguments.getString("key_button_message_positive");
        String negativeButtonMessage = fragmentArguments.getString("key_button_message_negative");
        String neutralButtonMessage = fragmentArguments.getString("key_button_message_neutral");
        // May be null when no receiver was put in the arguments; it is passed on unchanged.
        ResultReceiver receiver = fragmentArguments.getParcelable("key_result_receiver");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);

        // The positive button is always set, even when its label key is absent.
        PositiveButtonClickListener positiveButtonClickListener =
                new PositiveButtonClickListener(receiver, fragmentArguments, requestCode);
        alertDialogBuilder.setPositiveButton(positiveButtonMessage, positiveButtonClickListener);

        // Negative and neutral buttons are added only when their labels are present.
        if (negativeButtonMessage != null) {
            NegativeButtonClickListener negativeButtonClickListener = new NegativeButtonClickListener(
                    receiver,
                    fragmentArguments,
                    requestCode);
            alertDialogBuilder.setNegativeButton(negativeButtonMessage, negativeButtonClickListener);
        }

        if (neutralButtonMessage != null) {
            NeutralButtonClickListener neutralButtonClickListener = new NeutralButtonClickListener(
                    receiver,
                    fragmentArguments,
                    requestCode);
            alertDialogBuilder.setNeutralButton(neutralButtonMessage, neutralButtonClickListener);
        }

        AlertDialog dialog = alertDialogBuilder.create();
        return dialog;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        Bundle fragmentArguments = getArguments();

        // The dialog here is the one built in onCreateDialog, so the cast holds.
        AlertDialog alertDialog = (AlertDialog)dialog;
        ButtonColorOnShowListener buttonColorOnShowListener = new ButtonColorOnShowListener(fragmentArguments, alertDialog);
        // Set as a show listener because an AlertDialog's buttons can only be fetched once it is
        // shown.
        dialog.setOnShowListener(buttonColorOnShowListener);
    }
}
