/*
 * Runs a dialog-driven passcode flow that either creates and confirms a new passcode or unlocks
 * with the stored one. onResume shows dialog 1 (create) when the intent's key_request_code extra
 * is 1 and dialog 4 (unlock) otherwise. handlePasscodeAction then compares the typed text with
 * pendingPasscode and the stored decrypted passcode and either shows dialog 2, 3 or 5 or finishes
 * the activity. The static passcodeDialog, kept current by onPrepareDialog, is the dialog every
 * input helper reads, and pendingPasscode carries the first entry from one dialog to the next.
 */
package com.welsavik.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.crashreport.ZendeskHelper;
import app.di3.ActivityComponentImpl;

import com.welsavik.R;
import com.welsavik.SliceAppConfig;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.external.FirebaseHelper;
import com.welsavik.network.ApiServiceFactory;
import com.welsavik.network.controller.AuthController;
import com.welsavik.network.controller.UserController;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.utils.Preferences;

import java.util.Objects;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

public class PasscodeActivity extends BaseActivity {

    /**
     * Filled by hand in onCreate from a second getAuthController call, and used only by the
     * forgot-passcode button.
     */
    @Inject
    public AuthController authController2;

    /**
     * Static, so it is shared by all instances; it holds the entry from dialog 1 until dialog 2 or
     * 3 confirms it, and a failed unlock overwrites it with the stored passcode.
     */
    public static String pendingPasscode;

    /**
     * getEnteredPasscode, clearPasscodeInput and both listeners read this field rather than the
     * dialog they are given, so it must point at the dialog on screen.
     */
    public static AlertDialog passcodeDialog;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActivityComponentImpl component = activityComponent;
        EventBus bus = component.appComponent.getEventBus();
        // Each component getter is checked the same way, and a null result throws
        // NullPointerException with this message and stops onCreate. For preferences and the API
        // factory the first call is only checked and a second call supplies the value.
        Objects.requireNonNull(bus, "Cannot return null from a non-@Nullable component method");
        eventBus = bus;
        AmplitudeHelper amplitude = component.appComponent.getAmplitudeHelper();
        Objects.requireNonNull(amplitude, "Cannot return null from a non-@Nullable component method");
        amplitudeHelper = amplitude;
        ZendeskHelper zendesk = component.appComponent.getZendeskHelper();
        Objects.requireNonNull(zendesk, "Cannot return null from a non-@Nullable component method");
        zendeskHelper = zendesk;
        FirebaseHelper firebase = component.appComponent.getFirebaseHelper();
        Objects.requireNonNull(firebase, "Cannot return null from a non-@Nullable component method");
        firebaseHelper = firebase;
        Objects.requireNonNull(component.appComponent.getApplication(), "Cannot return null from a non-@Nullable component method");
        SliceAppConfig config = component.appComponent.getAppConfig();
        Objects.requireNonNull(config, "Cannot return null from a non-@Nullable component method");
        appConfig = config;
        SliceDB db = component.appComponent.getDatabase();
        Objects.requireNonNull(db, "Cannot return null from a non-@Nullable component method");
        database = db;
        Objects.requireNonNull(component.appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
        Preferences prefs = component.appComponent.getPreferences();
        Objects.requireNonNull(prefs, "Cannot return null from a non-@Nullable component method");
        preferences = prefs;
        AuthController auth = component.appComponent.getAuthController();
        Objects.requireNonNull(auth, "Cannot return null from a non-@Nullable component method");
        authController = auth;
        UserController user = component.appComponent.getUserController();
        Objects.requireNonNull(user, "Cannot return null from a non-@Nullable component method");
        userController = user;
        Objects.requireNonNull(component.appComponent.getApiServiceFactory(), "Cannot return null from a non-@Nullable component method");
        ApiServiceFactory factory = component.appComponent.getApiServiceFactory();
        Objects.requireNonNull(factory, "Cannot return null from a non-@Nullable component method");
        apiServiceFactory = factory;
        AuthController injectedAuth = component.appComponent.getAuthController();
        Objects.requireNonNull(injectedAuth, "Cannot return null from a non-@Nullable component method");
        authController2 = injectedAuth;
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // Only ids 3 and 5 get the show listener. Ids outside 1 to 5 make onCreateDialog return
        // null and set the static field to null.
        switch (id) {
            case 1:
                passcodeDialog = createPasscodeDialog(this, 1);
                break;
            case 2:
                passcodeDialog = createPasscodeDialog(this, 2);
                break;
            case 3:
            case 5:
                passcodeDialog = createPasscodeDialog(this, id);
                if (passcodeDialog != null) {
                    passcodeDialog.setOnShowListener(new PasscodeShowListener(PasscodeActivity.this, id));
                }
                break;
            case 4:
                passcodeDialog = createPasscodeDialog(this, 4);
                break;
            default:
                passcodeDialog = null;
        }
        return passcodeDialog;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        // Called on every showDialog, so the field follows the dialog on screen.
        passcodeDialog = (AlertDialog) dialog;
    }

    /**
     * The input cleared is the one in the dialog still held by passcodeDialog, which is the dialog
     * just answered. The field moves to the new dialog only when showDialog reaches
     * onPrepareDialog.
     */
    public final void resetAndShowDialog(int errorId) {
        clearPasscodeInput();
        showDialog(errorId);
    }

    public final void clearPasscodeInput() {
        ((EditText) passcodeDialog.findViewById(R.id.passcodeEditText)).setText("");
    }

    /**
     * Builds a non-cancelable dialog whose buttons and message depend on requestCode: ids 1 to 3
     * get Cancel, 4 and 5 get Forgot passcode, and any id gets OK. Example: id 5 gives OK and
     * Forgot passcode, the incorrect-passcode message and the incorrect-passcode hint.
     */
    public final AlertDialog createPasscodeDialog(final Context context, final int requestCode) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_passcode, (ViewGroup) findViewById(R.id.layout_root));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        builder.setCancelable(false)
                .setTitle(R.string.type_your_passcode)
                .setIcon(R.drawable.ic_lock_idle_lock)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // For dialogs 1, 2 and 4 this builder listener handles OK, and AlertDialog
                        // dismisses the dialog after it returns. Dialogs 3 and 5 replace it
                        // through PasscodeShowListener.
                        handlePasscodeAction(PasscodeActivity.this, requestCode, dialogView, dialog);
                    }
                });

        if (requestCode == 1 ||
                requestCode == 2 ||
                requestCode == 3) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancelling clears a passcode flagged by getPasscode when no decrypted
                    // passcode is stored.
                    if (preferences.getPasscode() && TextUtils.isEmpty(preferences.getDecryptedPasscode())
                            && requestCode != 4) {
                        preferences.resetPasscode();
                    }
                    // The caller gets RESULT_FIRST_USER here, which differs from the
                    // RESULT_CANCELED that unlockAndFinish sets.
                    setResult(RESULT_FIRST_USER);
                    finish();
                }
            });
        }
        else if (requestCode == 4 ||
                requestCode == 5) {
            builder.setNeutralButton(R.string.forgot_passcode, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The stored passcode is reset before logoutAndShowSplash is called with this
                    // activity.
                    preferences.resetPasscode();
                    authController2.logoutAndShowSplash(PasscodeActivity.this);
                }
            });
        }

        EditText editText = dialogView.findViewById(R.id.passcodeEditText);
        // Every dialog starts with this hint; ids 3 and 5 replace it with the incorrect-passcode
        // hint below.
        editText.setHint(R.string.type_passcode);

        switch (requestCode) {
            case 1:
                builder.setMessage(R.string.create_a_passcode_to_lock_your_application);
                break;
            case 2:
                builder.setMessage(R.string.re_type_to_confirm_your_new_passcode);
                break;
            case 3:
                builder.setMessage(R.string.you_entered_an_incorrect_passcode_please_type_again);
                editText = dialogView.findViewById(R.id.passcodeEditText);
                editText.setHint(R.string.incorrect_passcode);
                break;
            case 5:
                builder.setMessage(R.string.you_entered_an_incorrect_passcode_please_type_again);
                editText = dialogView.findViewById(R.id.passcodeEditText);
                editText.setHint(R.string.incorrect_passcode);
                break;
            case 4:
                builder.setMessage(R.string.as_an_additional_security_measure_your_slice_application_has_a_passcode);
        }

        return builder.create();
    }

    /**
     * Handles the OK button of a passcode dialog.
     * Dialog 1 asks for a new passcode, 2 and 3 confirm it, 4 and 5 unlock the application
     * with the stored passcode.
     *
     * @param main the passcode activity showing the dialog.
     * @param requestCode the id of the shown dialog.
     * @param dialogView the dialog's content view.
     * @param dialogInterface the dialog.
     */
    public static void handlePasscodeAction(PasscodeActivity main, int requestCode, View dialogView, DialogInterface dialogInterface) {
        // Read once before the switch; in the confirm cases an empty value means no passcode is
        // saved yet, which picks saving over verifying.
        String storedPasscode = main.preferences.getDecryptedPasscode();
        switch (requestCode) {
            case 1:
                // The first entry is kept only in pendingPasscode; nothing is stored until dialog
                // 2 or 3 confirms it.
                pendingPasscode = main.getEnteredPasscode();
                main.clearPasscodeInput();
                main.showDialog(2);
                break;
            case 4:
            case 5:
                String confirmPasscodeStr = main.getEnteredPasscode();
                main.clearPasscodeInput();
                // Comparison ignores case, and an empty stored value or an empty entry fails.
                // Example: with "ab12" stored, typing "AB12" unlocks, while typing nothing shows
                // dialog 5.
                if (!TextUtils.isEmpty(storedPasscode) && !TextUtils.isEmpty(confirmPasscodeStr) &&
                        storedPasscode.equalsIgnoreCase(confirmPasscodeStr)) {
                    main.unlockAndFinish();
                }
                else {
                    pendingPasscode = main.preferences.getDecryptedPasscode();
                    main.resetAndShowDialog(5);
                }
                break;
            case 2:
            case 3:
                // Example: typing "1234" in dialog 1 and "1234" here with nothing stored saves the
                // passcode. Typing "1235" instead shows dialog 3, where a later "1234" still saves
                // it, because pendingPasscode is kept.
                confirmPasscodeStr = main.getEnteredPasscode();
                main.clearPasscodeInput();
                if (TextUtils.isEmpty(storedPasscode) && !TextUtils.isEmpty(pendingPasscode) &&
                        pendingPasscode.equalsIgnoreCase(confirmPasscodeStr)) {
                    // The flag and the passcode are saved in two calls, and finish runs without
                    // setResult.
                    main.preferences.setPasscode(true);
                    main.preferences.setPasscode(pendingPasscode);
                    main.finish();
                }
                else if (!TextUtils.isEmpty(storedPasscode) && !TextUtils.isEmpty(pendingPasscode) &&
                        pendingPasscode.equalsIgnoreCase(confirmPasscodeStr) &&
                        storedPasscode.equalsIgnoreCase(pendingPasscode)) {
                    main.unlockAndFinish();
                }
                else {
                    main.resetAndShowDialog(3);
                }
                break;
        }
    }

    public final String getEnteredPasscode() {
        // The text comes from the static dialog field, not from any view passed in by a listener.
        EditText editText = passcodeDialog.findViewById(R.id.passcodeEditText);
        return editText.getText().toString();
    }

    public final void unlockAndFinish() {
        appConfig.isFirstRun = true;
        // RESULT_CANCELED is the result this activity sets for a successful unlock.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Installed for dialogs 3 and 5. When the dialog shows, it puts a plain click listener on the
     * positive button, so OK runs handlePasscodeAction without AlertDialog's automatic dismissal
     * and the dialog stays open while the next step is chosen.
     */
    private static class PasscodeShowListener implements DialogInterface.OnShowListener {

        private final PasscodeActivity activity;
        private final int requestCode;

        PasscodeShowListener(PasscodeActivity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        @Override
        public void onShow(DialogInterface dialogInterface) {
            Button button = passcodeDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(new PasscodeButtonClickListener(this));
        }
    }

    private static class PasscodeButtonClickListener implements View.OnClickListener {

        private final PasscodeShowListener showListener;

        PasscodeButtonClickListener(PasscodeShowListener showListener) {
            this.showListener = showListener;
        }

        @Override
        public void onClick(View v) {
            // The button's parent is not the inflated content view; handlePasscodeAction reads
            // neither this view nor the dialog argument.
            final View dialogView = (View) v.getParent();
            handlePasscodeAction(showListener.activity, showListener.requestCode, dialogView, passcodeDialog);
        }
    }

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    @Override
    public boolean shouldCheckPasscode() {
        return false;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onResume() {
        super.onResume();

        // dismiss any passcode dialog
        if (passcodeDialog != null) {
            passcodeDialog.dismiss();
        }

        Bundle bundle = getIntent().getExtras();
        // An extra of 1 starts the create flow. Missing extras or any other value, for example 4
        // or 0, shows the unlock dialog 4.
        boolean isFirstRun = (bundle != null && bundle.getInt("key_request_code") == 1);
        if (isFirstRun) {
            showDialog(1);
        }
        else {
            showDialog(4);
        }
        // The keyboard is shown here and hidden in onPause, so it follows the activity being in
        // the foreground.
        UIHelper.showKeyboard(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UIHelper.hideKeyboard(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared static is cleared only when this instance owns the dialog, so a dialog stored
        // by another instance stays in place.
        if (passcodeDialog != null && passcodeDialog.getOwnerActivity() == this) {
            passcodeDialog = null;
        }
    }
}
