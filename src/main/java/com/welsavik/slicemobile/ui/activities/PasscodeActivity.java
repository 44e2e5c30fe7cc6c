/*
 * Runs a chain of passcode dialogs: a create and confirm pair to set a new passcode, or an explain
 * prompt to unlock with the stored one, with an incorrect dialog for retries. onResume picks the
 * first dialog from the intent's requestCode, and each OK press routes through
 * handlePasscodeResult with that dialog's number, which stores the passcode, unlocks and finishes,
 * or dismisses the dialog and shows the next one. The dialog on screen is kept in the static
 * passcodeDialog, set both when a dialog is created and when it is prepared, and the read and
 * clear helpers act on that field. The first entry is held in the static savedPasscode until it is
 * confirmed, and all comparisons ignore case.
 */
package com.welsavik.slicemobile.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.utils.AccountUtils;
import com.welsavik.slicemobile.utils.StringUtils;
import com.welsavik.slicemobile.utils.TimeUtils;

/**
 * This Activity shows the passcode dialogs for creating, confirming and
 * checking the passcode.
 */
public class PasscodeActivity extends FragmentActivityWithAnalytics {

    /**
     * These ids double as the dialogNumber passed to the button listeners; the switches below
     * match them as the literals 1 to 3 and DIALOG_EXPLAIN, so they must stay equal.
     */
    private static int DIALOG_CREATE = 1;
    private static int DIALOG_CONFIRM = 2;
    private static int DIALOG_INCORRECT = 3;
    private static final int DIALOG_EXPLAIN = 4;
    /**
     * Holds the first entry from the create dialog, or the stored passcode after a failed explain
     * attempt.
     */
    static String savedPasscode;
    static AlertDialog passcodeDialog;

    @Override
    protected final boolean shouldTrackSession() {
        return false;
    }

    /**
     * Builds a non-cancelable dialog whose OK, Cancel and Forgot buttons carry the dialog number;
     * the message depends on that number.
     */
    private AlertDialog createPasscodeDialog(Context context, final int dialogNumber) {
        View layout = inflatePasscodeView(context);
        EditText passcodeEditText = (EditText) layout.findViewById(R.id.passcodeEditText);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder.setCancelable(false).setTitle(R.string.type_your_passcode)
                .setIcon(R.drawable.ic_lock_idle_lock)
                .setPositiveButton(android.R.string.ok, new PositiveClickListener(this, dialogNumber, layout))
                .setNegativeButton(android.R.string.cancel, new NegativeClickListener(this, dialogNumber))
                .setNeutralButton(R.string.forgot_passcode, new ForgotClickListener(this));
                // Default hint for every dialog; the incorrect dialog overwrites it below.
                setHintText(layout, R.string.type_passcode);
        switch (dialogNumber) {
            case 1:
                builder.setMessage(R.string.create_a_passcode_to_lock_your_application);
                break;
            case 2:
                builder.setMessage(R.string.re_type_to_confirm_your_new_passcode);
                break;
            case 3:
                builder.setMessage(R.string.you_entered_an_incorrect_passcode_please_type_again);
                setHintText(layout, R.string.incorrect_passcode);
                break;
            case DIALOG_EXPLAIN:
                builder.setMessage(R.string.as_an_additional_security_measure_your_slice_application_has_a_passcode);
                break;
        }
        return builder.create();
    }

    private View inflatePasscodeView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.passcode_dialog, (ViewGroup) findViewById(R.id.layout_root));
        return layout;
    }

    private void handlePasscodeResult(int dialogNumber, DialogInterface dialog) {
        String passcode = AccountUtils.getPasscode();
        String enteredPasscode;
        switch (dialogNumber) {
            // Create step: keeps the first entry, clears the box, and replaces this dialog with
            // the confirm dialog.
            case 1:
                savedPasscode = readPasscodeInput();
                clearPasscodeInput();
                dialog.dismiss();
                try {
                    showDialog(DIALOG_CONFIRM);
                } catch (WindowManager.BadTokenException e) {
                }
                break;
            case 2:
            case 3:
                enteredPasscode = readPasscodeInput();
                clearPasscodeInput();
                // With no stored passcode, an entry matching savedPasscode becomes the new
                // passcode and the activity finishes.
                if (StringUtils.isEmpty(passcode) && StringUtils.isNotEmpty(savedPasscode)
                        && savedPasscode.equalsIgnoreCase(enteredPasscode)) {
                    AccountUtils.setPasscode(savedPasscode);
                    finish();
                } else if (StringUtils.isNotEmpty(passcode)
                        && StringUtils.isNotEmpty(savedPasscode)
                        && savedPasscode.equalsIgnoreCase(enteredPasscode)
                        && passcode.equalsIgnoreCase(savedPasscode)) {
                    unlockAndFinish();
                } else {
                    showIncorrectDialog(dialog);
                }
                break;
            case DIALOG_EXPLAIN:
                enteredPasscode = readPasscodeInput();
                clearPasscodeInput();
                // Explain step compares the entry directly with the stored passcode.
                if (StringUtils.isNotEmpty(passcode) && StringUtils.isNotEmpty(enteredPasscode)
                        && passcode.equalsIgnoreCase(enteredPasscode)) {
                    unlockAndFinish();
                } else {
                    // Copies the stored passcode into savedPasscode so the incorrect dialog's
                    // check can succeed on the next try.
                    savedPasscode = AccountUtils.getPasscode();
                    showIncorrectDialog(dialog);
                }
                break;
        }
    }

    /**
     * Clears the box and dismisses the current dialog before showing the incorrect dialog; a
     * BadTokenException is ignored.
     */
    private void showIncorrectDialog(DialogInterface dialog) {
        clearPasscodeInput();
        dialog.dismiss();
        try {
            showDialog(DIALOG_INCORRECT);
        } catch (WindowManager.BadTokenException e) {
        }
    }

    private static void setHintText(View layout, int textId) {
        EditText messageText = (EditText) layout.findViewById(R.id.passcodeEditText);
        messageText.setHint(textId);
    }

    /**
     * Reads from passcodeDialog, so that field must point at the dialog now on screen.
     */
    static String readPasscodeInput() {
        EditText passcodeEditText = (EditText) passcodeDialog.findViewById(R.id.passcodeEditText);
        String enteredPasscode = passcodeEditText.getText().toString();
        return enteredPasscode;
    }

    /**
     * Marks the application as running and finishes with RESULT_CANCELED; the new-passcode path
     * finishes without setting a result.
     */
    final void unlockAndFinish() {
        SliceApplication.setRunning(true);
        setResult(RESULT_CANCELED);
        finish();
    }

    static void clearPasscodeInput() {
        EditText passcodeEditText = (EditText) passcodeDialog.findViewById(R.id.passcodeEditText);
        passcodeEditText.setText("");
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        // Each id builds its dialog and also stores it in passcodeDialog; any unknown id leaves
        // both null.
        switch (id) {
            case 1:
                dialog = passcodeDialog = createPasscodeDialog(this, DIALOG_CREATE);
                break;
            case 2:
                dialog = passcodeDialog = createPasscodeDialog(this, DIALOG_CONFIRM);
                break;
            case 3:
                    dialog = passcodeDialog = createPasscodeDialog(this, DIALOG_INCORRECT);
                if (passcodeDialog != null) {
                    // Only the incorrect dialog gets a show listener.
                    passcodeDialog.setOnShowListener(new DialogShowListener(this));
                }
                break;
            case DIALOG_EXPLAIN:
                dialog = passcodeDialog = createPasscodeDialog(this, DIALOG_EXPLAIN);
                break;
            default:
                dialog = passcodeDialog = null;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        // showDialog on an id already created skips onCreateDialog but still calls this method, so
        // reassigning here keeps passcodeDialog on the dialog being shown.
        passcodeDialog = (AlertDialog) dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        TimeUtils.activityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses any dialog left from an earlier resume before showing a fresh one.
        if (passcodeDialog != null) {
            passcodeDialog.dismiss();
        }
        // The intent must carry extras; requestCode 1 shows the create dialog, and any other
        // value, including a missing key that reads as 0, shows the explain dialog.
        int requestCode = getIntent().getExtras().getInt("requestCode");
        if (requestCode == 1) {
            try {
                showDialog(DIALOG_CREATE);
            } catch (WindowManager.BadTokenException e) {
            }
        } else {
            try {
                showDialog(DIALOG_EXPLAIN);
            } catch (WindowManager.BadTokenException e) {
            }
        }
        TimeUtils.activityResumed(this);
    }
}
