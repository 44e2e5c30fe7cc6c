/*
 * Drives the launcher's residency check end to end under Robolectric, with the GeoIP country
 * chosen by a system property before SplashActivity opens. askedInGermany signs in, opens the
 * splash screen with country DE, and collects started activities until the explanation screen
 * appears. Two tests then answer no or yes; the third uses country US, where nothing is asked.
 * Outcomes are read from preferences, the analytics helper, the pending-check flag, the event bus
 * and the server's /userAttestation record.
 */
package app.gdpr;

import android.app.Dialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.welsavik.R;
import com.welsavik.SliceApplication;
import com.welsavik.ui.common.EuGDPRCheckingActivity;
import com.welsavik.ui.common.EuGDPRExplanationActivity;
import com.welsavik.ShopTestKit;
import com.welsavik.ui.shipment.ShipmentsActivity;
import com.welsavik.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The residency check the launcher starts: the GeoIP lookup on the stand-in, the explanation screen for an EU address. */
@RunWith(RobolectricTestRunner.class)
public class ResidencyCheckTest {

    /** The launcher of a signed-in user in Germany: the waiting screen, then the question; "not resident" is sent to the server. */
    static EuGDPRExplanationActivity askedInGermany() throws Exception {
        ShopTestKit.signIn("kim@mail.example");
        // Set before the splash screen opens, because the check is started while it launches.
        System.setProperty("stub.geoip.country", "DE");
        SplashActivity splash = ShopTestKit.open(SplashActivity.class, null);
        assertTrue(GdprHelper.INSTANCE.getCheckPending());
        // The splash starts several screens at different moments, so each poll drains every
        // started intent into a map keyed by class name; a single getNextStartedActivity call
        // after the wait could miss the checking and shipments screens started earlier.
        java.util.Map<String, Intent> started = new java.util.HashMap<>();
        ShopTestKit.waitFor(() -> {
            for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) started.put(next.getComponent().getClassName(), next);
            return started.containsKey(EuGDPRExplanationActivity.class.getName());
        });
        assertTrue(started.containsKey(EuGDPRCheckingActivity.class.getName()));
        assertTrue(started.containsKey(ShipmentsActivity.class.getName()));
        Intent ask = started.get(EuGDPRExplanationActivity.class.getName());
        assertTrue(ask.getBooleanExtra("FromLauncher", false));
        // The question screen is opened with the very intent the splash built, so the FromLauncher
        // extra asserted above reaches the activity.
        return ShopTestKit.open(EuGDPRExplanationActivity.class, ask);
    }

    public static class Refreshes {
        /**
         * Collects each RefreshEvent posted to the app's bus while this object is registered.
         */
        final java.util.List<Object> seen = new java.util.ArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void onEvent(com.welsavik.network.controller.RefreshController.RefreshEvent event) {
            seen.add(event);
        }
    }

    /** "Not resident": saved, sent to the server, the SDKs turned on, and the drawer screen held meanwhile refreshes. */
    @Test public void notResidentIsSentAndTheAppGoesOn() throws Exception {
        EuGDPRExplanationActivity ask = askedInGermany();
        Refreshes refreshes = new Refreshes();
        ShopTestKit.app.getEventBus().register(refreshes);
        // The drawer screen is opened before the answer, and the empty check just after shows that
        // opening it posted nothing, so the single event counted after the click comes from the
        // answer.
        ShopTestKit.open(com.welsavik.ui.slicendice.SliceNDiceActivity.class, null);
        assertTrue(refreshes.seen.isEmpty());
        ask.findViewById(R.id.no).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, refreshes.seen.size());
        assertTrue(ask.isFinishing());
        assertEquals(ShipmentsActivity.class.getName(), shadowOf(ask).getNextStartedActivity().getComponent().getClassName());
        assertFalse(GdprHelper.INSTANCE.getCheckPending());
        assertTrue(ShopTestKit.app.getPreferences().getEuNotResident());
        assertTrue(SliceApplication.instance.firebaseHelper.initialized);
        // The attestation can reach the server after the click returns, so the test polls GET
        // /userAttestation until isResident is present and false instead of reading it once.
        ShopTestKit.waitFor(() -> {
            JsonObject attestation = ShopTestKit.call("GET", "/userAttestation");
            return attestation.has("isResident") && !attestation.get("isResident").getAsBoolean();
        });
    }

    /** "Resident": the account data is cleared, the SDKs stay off and the user is told. */
    @Test public void residentClearsTheAccountAndIsTold() throws Exception {
        EuGDPRExplanationActivity ask = askedInGermany();
        ask.findViewById(R.id.yes).performClick();
        ShadowLooper.idleMainLooper();
        Dialog told = ShadowDialog.getLatestDialog();
        assertTrue(told instanceof EuResidentDialog && told.isShowing());
        // A null request token shows the account data was cleared; the pending flag then stays
        // true, so after a resident answer the check is still outstanding.
        assertNull(ShopTestKit.app.getPreferences().getRequestToken());
        assertFalse(SliceApplication.instance.firebaseHelper.initialized);
        assertTrue(GdprHelper.INSTANCE.getCheckPending());
    }

    /** Outside the EU nothing is asked; the check ends, the waiting screen closes and the SDKs are turned on. */
    @Test public void outsideTheEuNothingIsAsked() throws Exception {
        // Unlike askedInGermany, this only brings the server and app up, with nobody signed in.
        ShopTestKit.start();
        System.setProperty("stub.geoip.country", "US");
        SplashActivity splash = ShopTestKit.open(SplashActivity.class, null);
        EuGDPRCheckingActivity waiting = ShopTestKit.open(EuGDPRCheckingActivity.class,
                ShopTestKit.started(splash, EuGDPRCheckingActivity.class));
        ShopTestKit.waitFor(() -> !GdprHelper.INSTANCE.getCheckPending());
        // Two seconds of looper time run after the flag clears so any delayed close is carried
        // out; the empty started-activity queue then shows no question screen was launched.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(waiting.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(SliceApplication.instance.firebaseHelper.initialized);
    }
}
