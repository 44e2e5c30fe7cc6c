/*
 * Builds a ProgressDialog from the argument Bundle, which must be non-null. Title and a single
 * button are added only when their keys are present, while the message is set even when null.
 * Pressing the button posts an empty ProgressDialogEvent on the default EventBus, so subscribers
 * learn only that the button was pressed, not which dialog sent it.
 */
package com.welsavik.common.ui.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import org.greenrobot.eventbus.EventBus;

public class ProgressDialogFragment extends DialogFragment {

    public static class ProgressDialogEvent {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle fragmentArguments = getArguments();

        String message = fragmentArguments.getString("key_message");
        String title = fragmentArguments.getString("key_title");
        String positiveButtonMessage = fragmentArguments.getString("key_button_message_positive");

        ProgressDialog dialog = new ProgressDialog(getActivity());
        if( title != null ) {
            dialog.setTitle(title);
        }

        dialog.setMessage(message);
        // Icon resource 0 means no icon.
        dialog.setIcon(0);

        if( positiveButtonMessage != null ) {
            dialog.setButton(positiveButtonMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface
                                            dialogInterface, int which) {
                    EventBus.getDefault().post(new ProgressDialogEvent());
                }
            });
        }

        return dialog;
    }
}
