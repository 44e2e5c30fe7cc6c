/*
 * Checks the automatic refund prompt that ShipmentsActivity shows a newly signed-in user.
 * Accepting it opens a second confirmation dialog whose yes turns autoRequestRefunds on in
 * application 1's preferences on the server; no thanks closes the prompt and leaves the flag off.
 * Each test reads the flag through the server's API, not from app state.
 */
package app.pricedrop;

import android.app.Dialog;

import com.google.gson.JsonObject;
import com.welsavik.R;
import com.welsavik.ui.shipment.ShipmentsActivity;
import com.welsavik.ShopTestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AutoRefundDialogTest {

    /**
     * Reads the flag from the server's JSON; if the preferences object is missing, getAsJsonObject
     * returns null and the next line throws instead of returning false.
     */
    private static boolean autoRefunds() {
        JsonObject prefs = ShopTestKit.call("GET", "/applications/1").getAsJsonObject("preferences");
        return prefs.get("autoRequestRefunds").getAsBoolean();
    }

    /** The home screen's prompt, then the legal confirmation: "yes" turns auto refunds on in application 1's preferences on the server. */
    @Test public void promptThenConfirmTurnsOnAutoRefunds() throws Exception {
        ShopTestKit.signIn("ann@mail.example");
        ShopTestKit.open(ShipmentsActivity.class, null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof AutoRefundDialog);
        assertFalse(autoRefunds());
        prompt.findViewById(R.id.enableAutoRefund).performClick();
        ShadowLooper.idleMainLooper();
        Dialog legal = ShadowDialog.getLatestDialog();
        // The confirmation is a different AutoRefundDialog class, from package app.refund, than
        // the prompt in this package.
        assertTrue(legal instanceof app.refund.AutoRefundDialog);
        legal.findViewById(R.id.yes).performClick();
        ShopTestKit.waitFor(AutoRefundDialogTest::autoRefunds);
    }

    /** "No thanks" closes the prompt and leaves auto refunds off. */
    @Test public void noThanksLeavesAutoRefundsOff() throws Exception {
        ShopTestKit.signIn("ann@mail.example");
        ShopTestKit.open(ShipmentsActivity.class, null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.noThanks).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prompt.isShowing());
        // Half a second lets any request the dialog may send reach the server before the flag is
        // read once; waitFor cannot serve here because false is the expected outcome.
        Thread.sleep(500);
        assertFalse(autoRefunds());
    }
}
