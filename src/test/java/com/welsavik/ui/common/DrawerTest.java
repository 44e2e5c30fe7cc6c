/*
 * Checks navigation from the home screen's drawer and floating menu, the redirect of signed-out
 * users to the splash screen, and the passcode screen shown in front of drawer screens. Screens
 * are opened through ShopTestKit, which closes them all after each test. The helper next lets
 * queued main-thread work run before reading which activity a screen asked to start.
 */
package com.welsavik.ui.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.welsavik.R;
import com.welsavik.ShopTestKit;
import com.welsavik.ui.deal.DealsActivity;
import com.welsavik.ui.linkinbox.LinkInboxActivity;
import com.welsavik.ui.details.AddOrderActivity;
import com.welsavik.ui.details.AddShipmentActivity;
import com.welsavik.ui.order.OrdersActivity;
import com.welsavik.ui.pricedrop.PriceDropsActivity;
import com.welsavik.ui.purchase.PurchasesActivity;
import com.welsavik.ui.settings.SettingsActivity;
import com.welsavik.ui.shipment.ShipmentsActivity;
import com.welsavik.ui.slicendice.SliceNDiceActivity;
import com.welsavik.ui.splash.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.welsavik.ShopTestKit.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The drawer and the FAB menu of the home screen, and the login and passcode gates of the drawer screens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @After public void tearDown() {
        ShopTestKit.closeAll();
    }

    /**
     * Runs 300 ms of main-looper time so that delayed starts are issued, then returns the class
     * name of the next started activity, or null if none was started.
     */
    static String next(android.app.Activity home) {
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test public void drawerAndFabOpenTheirScreens() throws Exception {
        ShopTestKit.signIn("fay@aol.com");
        PurchasesActivity home = open(PurchasesActivity.class, null);
        ListView drawer = home.findViewById(R.id.left_drawer);
        // One entry per drawer row, in row order. Row 6 is null because it starts no activity, and
        // the last row opens a support library's screen.
        Class<?>[] screens = {ShipmentsActivity.class, OrdersActivity.class, PurchasesActivity.class, PriceDropsActivity.class,
                SliceNDiceActivity.class, DealsActivity.class, null, SettingsActivity.class, com.zendesk.sdk.support.SupportActivity.class};
        for (int position = 0; position < screens.length; position++) {
            // Clicks each row with its child view, passing the position as both the position and
            // the id.
            drawer.performItemClick(drawer.getChildAt(position), position, position);
            String opened = next(home);
            assertEquals("drawer row " + position, screens[position] == null ? null : screens[position].getName(), opened);
        }
        // Parallel arrays: each menu button id is paired with the screen it must open.
        int[] fab = {R.id.link_inbox, R.id.add_purchase, R.id.add_shipment};
        String[] targets = {LinkInboxActivity.class.getName(), AddOrderActivity.class.getName(), AddShipmentActivity.class.getName()};
        for (int i = 0; i < fab.length; i++) {
            home.findViewById(fab[i]).performClick();
            String opened = next(home);
            assertEquals(targets[i], opened);
        }
    }

    @Test public void signedOutScreensGoToTheSplash() throws Exception {
        // The kit is started with no user signed in.
        ShopTestKit.start();
        OrdersActivity orders = open(OrdersActivity.class, null);
        // Each drawer screen finishes at once and starts the splash screen.
        assertTrue(orders.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
        LinkInboxActivity linkInbox = open(LinkInboxActivity.class, null);
        assertTrue(linkInbox.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(linkInbox).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void passcodeAskedBeforeADrawerScreenUntilEntered() throws Exception {
        ShopTestKit.signIn("gus@aol.com");
        SettingsActivity settings = open(SettingsActivity.class, null);
        // Sets the passcode to "1234" and turns the lock on through the settings screen's
        // preferences.
        settings.preferences.setPasscode("1234");
        settings.preferences.setPasscode(true);
        SliceNDiceActivity screen = open(SliceNDiceActivity.class, null);
        // With the lock on, opening a drawer screen first starts the passcode screen.
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), ask.getComponent().getClassName());

        PasscodeActivity passcode = open(PasscodeActivity.class, ask);
        // Robolectric's showDialog calls only onCreateDialog(int); a device calls onCreateDialog(int, Bundle), as here
        passcode.onCreateDialog(4, null).show();
        // The wrong code is entered first.
        enter("9999");
        passcode.onCreateDialog(5, null).show();
        assertFalse("a wrong passcode does not unlock", passcode.isFinishing());
        enter("1234");
        // The right code finishes the passcode screen with result code 0.
        assertTrue(passcode.isFinishing());
        assertEquals(0, shadowOf(passcode).getResultCode());
        SliceNDiceActivity again = open(SliceNDiceActivity.class, null);
        // Once the code is entered, a drawer screen opens without asking again.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    /**
     * Types the code into the static passcodeDialog field's dialog, presses its positive button,
     * and idles the main looper so the check runs before the caller asserts.
     */
    static void enter(String code) {
        AlertDialog dialog = PasscodeActivity.passcodeDialog;
        ((EditText) dialog.findViewById(R.id.passcodeEditText)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
