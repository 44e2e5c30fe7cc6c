package com.welsavik.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.welsavik.R;
import com.welsavik.ShopTestKit;
import com.welsavik.ui.settings.SettingsActivity;
import com.welsavik.ui.slicendice.SliceNDiceActivity;
import com.welsavik.ui.splash.SplashActivity;

import org.junit.Before;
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


    @Before public void signIn() throws Exception {
        ShopTestKit.signIn("kim@mail.example");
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
        SettingsActivity settings = ShopTestKit.open(SettingsActivity.class, null);
        settings.findViewById(R.id.passcode).performClick();
        Intent create = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(PasscodeActivity.class.getName(), create.getComponent().getClassName());
        PasscodeActivity screen = ShopTestKit.open(OnDevice.class, create);
        type(code);
        type("9999");
        assertFalse(screen.isFinishing());
        type(code);
        assertTrue(screen.isFinishing());
    }

    /** A drawer screen opened after the passcode was set asks for it; a wrong code asks again, the right one unlocks. */
    @Test public void setInSettingsThenAskedOnDrawerScreens() throws Exception {
        turnOn("4321");
        assertTrue(ShopTestKit.app.getPreferences().getPasscode());
        assertEquals("4321", ShopTestKit.app.getPreferences().getDecryptedPasscode());

        Activity drawer = ShopTestKit.open(SliceNDiceActivity.class, null);
        Intent ask = shadowOf(drawer).getNextStartedActivity();
        assertNotNull("passcode asked", ask);
        assertEquals(PasscodeActivity.class.getName(), ask.getComponent().getClassName());
        PasscodeActivity unlock = ShopTestKit.open(OnDevice.class, ask);
        type("0000");
        assertFalse(unlock.isFinishing());
        type("4321");
        assertTrue(unlock.isFinishing());
        assertTrue(ShopTestKit.app.getAppConfig().isFirstRun);
    }

    /** "Forgot" on the unlock dialog clears the passcode and logs out to the splash. */
    @Test public void forgotLogsOut() throws Exception {
        turnOn("1111");
        Intent ask = new Intent(ShopTestKit.app.getContext(), PasscodeActivity.class).putExtra("key_request_code", 4);
        PasscodeActivity unlock = ShopTestKit.open(OnDevice.class, ask);
        PasscodeActivity.passcodeDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(SplashActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShopTestKit.app.getPreferences().getPasscode());
        assertFalse(ShopTestKit.app.getAuthController().isAuthorized());
    }
}
