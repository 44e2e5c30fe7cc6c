/*
 * Checks under Robolectric that local broadcasts of the two residency actions drive the
 * application's helpers. After sign-in, analytics is uninitialized and holds the preferences' user
 * id as pending, and deep-link tracking is off. The not-resident action initializes analytics,
 * clears the pending id, and enables tracking, crash reporting and Sentry logging. The resident
 * action sent after it turns analytics and tracking off again, so that step checks a switch-off
 * rather than the starting state.
 */
package app.crashreport;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.welsavik.SliceApplication;
import com.welsavik.common.ui.EuGDPRIntent;
import com.welsavik.external.FirebaseHelper;
import com.welsavik.ShopTestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The residency broadcasts switch the crash, analytics and deep-link SDKs on or off through the receivers SliceApplication registers. */
@RunWith(RobolectricTestRunner.class)
public class ResidencyReceiversTest {

    /**
     * Local broadcasts are delivered through the main looper, so the looper is idled after
     * sending; without it the receivers would not yet have run when the assertions read state.
     */
    static void broadcast(String action) {
        LocalBroadcastManager.getInstance(SliceApplication.instance).sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    @Test public void notResidentTurnsTheSdksOnWithTheUserIdAndResidentTurnsThemOff() throws Exception {
        ShopTestKit.signIn("kim@mail.example");
        SliceApplication app = SliceApplication.instance;
        FirebaseHelper firebase = app.firebaseHelper;
        assertFalse(firebase.initialized);
        assertEquals(app.preferences.getUserId(), firebase.pendingUserId);
        assertTrue(app.branchHelper.branch.isTrackingDisabled());

        broadcast(EuGDPRIntent.getACTION_NOT_EU_RESIDENT());
        assertTrue(firebase.initialized);
        assertNull(firebase.pendingUserId);
        assertNotNull(FirebaseHelper.firebaseAnalytics);
        assertFalse(app.branchHelper.branch.isTrackingDisabled());
        assertTrue(CrashReportInitializer.getInstance().getInitialized());
        // The crash key is compared to a fixed literal, so any change to the value the app stores
        // under GIT_SHA_KEY fails here.
        assertEquals("5a79739", Crashlytics.keys.get("GIT_SHA_KEY"));
        assertTrue(SentryLogger.getInstance().getEnabled());

        broadcast(EuGDPRIntent.getACTION_IS_EU_RESIDENT());
        assertFalse(firebase.initialized);
        assertTrue(app.branchHelper.branch.isTrackingDisabled());
    }
}
