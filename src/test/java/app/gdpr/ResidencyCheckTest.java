package app.gdpr;

import android.app.Dialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.welsavik.R;
import com.welsavik.SliceApplication;
import com.welsavik.ui.common.EuGDPRCheckingActivity;
import com.welsavik.ui.common.EuGDPRExplanationActivity;
import com.welsavik.ui.settings.Session;
import com.welsavik.ui.shipment.ShipmentsActivity;
import com.welsavik.ui.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    @Before public void fresh() {
        GdprHelper.INSTANCE.setCheckPending(false);
        GdprHelper.INSTANCE.setLastCheckMillis(0);
    }

    @After public void end() throws Exception {
        System.clearProperty("stub.geoip.country");
        Session.end();
    }

    /** The launcher of a signed-in user in Germany: the waiting screen, then the question; "not resident" is sent to the server. */
    static EuGDPRExplanationActivity askedInGermany() throws Exception {
        Session.signIn();
        System.setProperty("stub.geoip.country", "DE");
        SplashActivity splash = Session.open(SplashActivity.class, null).get();
        assertTrue(GdprHelper.INSTANCE.getCheckPending());
        java.util.Map<String, Intent> started = new java.util.HashMap<>();
        Session.waitFor(() -> {
            for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) started.put(next.getComponent().getClassName(), next);
            return started.containsKey(EuGDPRExplanationActivity.class.getName());
        });
        assertTrue(started.containsKey(EuGDPRCheckingActivity.class.getName()));
        assertTrue(started.containsKey(ShipmentsActivity.class.getName()));
        Intent ask = started.get(EuGDPRExplanationActivity.class.getName());
        assertTrue(ask.getBooleanExtra("FromLauncher", false));
        return Session.open(EuGDPRExplanationActivity.class, ask).get();
    }

    public static class Refreshes {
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
        Session.app.getEventBus().register(refreshes);
        Session.open(com.welsavik.ui.slicendice.SliceNDiceActivity.class, null);
        assertTrue(refreshes.seen.isEmpty());
        ask.findViewById(R.id.no).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, refreshes.seen.size());
        assertTrue(ask.isFinishing());
        assertEquals(ShipmentsActivity.class.getName(), shadowOf(ask).getNextStartedActivity().getComponent().getClassName());
        assertFalse(GdprHelper.INSTANCE.getCheckPending());
        assertTrue(Session.app.getPreferences().getEuNotResident());
        assertTrue(SliceApplication.instance.firebaseHelper.initialized);
        Session.waitFor(() -> {
            try {
                JsonObject attestation = Session.call("GET", "/userAttestation");
                return attestation.has("isResident") && !attestation.get("isResident").getAsBoolean();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** "Resident": the account data is cleared, the SDKs stay off and the user is told. */
    @Test public void residentClearsTheAccountAndIsTold() throws Exception {
        EuGDPRExplanationActivity ask = askedInGermany();
        ask.findViewById(R.id.yes).performClick();
        ShadowLooper.idleMainLooper();
        Dialog told = ShadowDialog.getLatestDialog();
        assertTrue(told instanceof EuResidentDialog && told.isShowing());
        assertNull(Session.app.getPreferences().getRequestToken());
        assertFalse(SliceApplication.instance.firebaseHelper.initialized);
        assertTrue(GdprHelper.INSTANCE.getCheckPending());
    }

    /** Outside the EU nothing is asked; the check ends, the waiting screen closes and the SDKs are turned on. */
    @Test public void outsideTheEuNothingIsAsked() throws Exception {
        Session.start();
        System.setProperty("stub.geoip.country", "US");
        SplashActivity splash = Session.open(SplashActivity.class, null).get();
        ActivityController<EuGDPRCheckingActivity> waiting = Session.open(EuGDPRCheckingActivity.class,
                Session.started(splash, EuGDPRCheckingActivity.class));
        Session.waitFor(() -> !GdprHelper.INSTANCE.getCheckPending());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(waiting.get().isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(SliceApplication.instance.firebaseHelper.initialized);
    }
}
