package com.welsavik.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.welsavik.R;
import com.welsavik.ui.settings.Session;
import com.welsavik.ui.settings.SettingsActivity;
import com.welsavik.ui.slicendice.SliceNDiceActivity;
import com.welsavik.ui.splash.SplashActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The passcode: turned on in settings, then asked for on the drawer screens. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeActivityTest {

    @After public void end() throws Exception {
        Session.end();
    }


    @Before public void signIn() throws Exception {
        Session.signIn();
        PasscodeActivity.passcodeDialog = null;
        PasscodeActivity.pendingPasscode = null;
    }

    /**
     * Robolectric's showDialog calls only onCreateDialog(int); a device calls onCreateDialog(int, Bundle),
     * which this screen implements. This passes the one on to the other, as the framework does.
     */
    public static class OnDevice extends PasscodeActivity {
        @Override public android.app.Dialog onCreateDialog(int id) {
            return onCreateDialog(id, null);
        }
    }

    static void type(String code) {
        AlertDialog dialog = PasscodeActivity.passcodeDialog;
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.passcodeEditText)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Turned on from settings: created, a mismatching confirmation asks again, the matching one stores it. */
    static void turnOn(String code) {
        SettingsActivity settings = Session.open(SettingsActivity.class, null).get();
        settings.findViewById(R.id.passcode).performClick();
        Intent create = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(PasscodeActivity.class.getName(), create.getComponent().getClassName());
        PasscodeActivity screen = Session.open(OnDevice.class, create).get();
        type(code);
        type("9999");
        assertFalse(screen.isFinishing());
        type(code);
        assertTrue(screen.isFinishing());
    }

    /** A drawer screen opened after the passcode was set asks for it; a wrong code asks again, the right one unlocks. */
    @Test public void setInSettingsThenAskedOnDrawerScreens() throws Exception {
        turnOn("4321");
        assertTrue(Session.app.getPreferences().getPasscode());
        assertEquals("4321", Session.app.getPreferences().getDecryptedPasscode());

        Activity drawer = Session.open(SliceNDiceActivity.class, null).get();
        Intent ask = shadowOf(drawer).getNextStartedActivity();
        assertNotNull("passcode asked", ask);
        assertEquals(PasscodeActivity.class.getName(), ask.getComponent().getClassName());
        PasscodeActivity unlock = Session.open(OnDevice.class, ask).get();
        type("0000");
        assertFalse(unlock.isFinishing());
        type("4321");
        assertTrue(unlock.isFinishing());
        assertTrue(Session.app.getAppConfig().isFirstRun);
    }

    /** "Forgot" on the unlock dialog clears the passcode and logs out to the splash. */
    @Test public void forgotLogsOut() throws Exception {
        turnOn("1111");
        Intent ask = new Intent(Session.app.getContext(), PasscodeActivity.class).putExtra("key_request_code", 4);
        PasscodeActivity unlock = Session.open(OnDevice.class, ask).get();
        PasscodeActivity.passcodeDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(SplashActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Session.app.getPreferences().getPasscode());
        assertFalse(Session.app.getAuthController().isAuthorized());
    }
}
