package app.pricedrop;

import android.app.Dialog;

import com.google.gson.JsonObject;
import com.welsavik.R;
import com.welsavik.ui.shipment.ShipmentsActivity;
import com.welsavik.ui.shipment.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AutoRefundDialogTest {

    @After public void signOut() {
        SignedIn.stop();
    }

    private static boolean autoRefunds() throws Exception {
        JsonObject prefs = SignedIn.api("GET", "/applications/1").getAsJsonObject("result").getAsJsonObject("preferences");
        return prefs.get("autoRequestRefunds").getAsBoolean();
    }

    /** The home screen's prompt, then the legal confirmation: "yes" turns auto refunds on in application 1's preferences on the server. */
    @Test public void promptThenConfirmTurnsOnAutoRefunds() throws Exception {
        SignedIn.start();
        SignedIn.open(ShipmentsActivity.class, null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof AutoRefundDialog);
        assertFalse(autoRefunds());
        prompt.findViewById(R.id.enableAutoRefund).performClick();
        ShadowLooper.idleMainLooper();
        Dialog legal = ShadowDialog.getLatestDialog();
        assertTrue(legal instanceof app.refund.AutoRefundDialog);
        legal.findViewById(R.id.yes).performClick();
        SignedIn.waitFor(AutoRefundDialogTest::autoRefunds);
    }

    /** "No thanks" closes the prompt and leaves auto refunds off. */
    @Test public void noThanksLeavesAutoRefundsOff() throws Exception {
        SignedIn.start();
        SignedIn.open(ShipmentsActivity.class, null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.noThanks).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prompt.isShowing());
        Thread.sleep(500);
        assertFalse(autoRefunds());
    }
}
