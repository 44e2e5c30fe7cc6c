/*
 * Shows an alert dialog about a login failure on the controller's activity through
 * DialogFragmentManager. The title always comes from a string resource, and the message is the
 * given text or the generic unexpected-error string. A ResultReceiver stored in the dialog
 * arguments carries the user's answer back. On RESULT_OK it posts an OPEN_LOG_IN view action on
 * the controller's event bus, with the controller's email in its payload.
 */
package com.welsavik.auth;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.auth.link.LoggedInEventHandler;

import com.welsavik.common.ui.event.ViewActionEvent;
import com.welsavik.common.ui.utils.DialogFragmentManager;

/**
 * Shows an error dialog whose positive button opens the log in screen.
 */
public class LoginErrorDialogRunnable implements Runnable {
    public final LoggedInEventHandler controller;
    public final String message;

    public LoginErrorDialogRunnable(LoggedInEventHandler controller, String message) {
        this.controller = controller;
        this.message = message;
    }

    @Override
    public void run() {
        Bundle args = new Bundle();
        args.putString("key_title", controller.activity.getString(R.string.error_title));
        if (message != null) {
            args.putString("key_message", message);
        } else {
            args.putString("key_message", controller.activity.getString(R.string.error_unexpected));
        }
        args.putString("key_button_message_positive", "LOG IN");
        args.putString("key_button_message_negative", "CANCEL");
        // The no-argument Handler binds to the looper of the thread running this runnable, so
        // onReceiveResult is delivered on that thread; run() must therefore be called on a thread
        // with a looper, or the Handler constructor throws.
        args.putParcelable("key_result_receiver", new ResultReceiver(new Handler()) {
            @Override
            public void onReceiveResult(int resultCode, Bundle data) {
                // Any result code other than RESULT_OK, such as a cancel, leaves the dialog's
                // outcome unhandled.
                if (resultCode == android.app.Activity.RESULT_OK) {
                    try {
                        //Open login screen with previous email
                        Bundle args = new Bundle();
                        // This Bundle shadows the outer dialog arguments; it is only the payload
                        // of the view action.
                        args.putString("key_email", controller.email);
                        controller.eventBus.post(new ViewActionEvent(
                                ViewAction.OPEN_LOG_IN.name(), args));
                    } catch (Exception e) {
                    }
                }
            }
        });
        // The positive button's colour is resolved to an int here, so the dialog receives the
        // colour value and not the resource id.
        args.putInt("key_button_color_positive", controller.activity.getResources().getColor(R.color.tealish));
        DialogFragmentManager.showDialogFragment(controller.activity, DialogFragmentManager.DialogType.ALERT, args);
    }
}
