/*
 * Robolectric tests for the two ways into SupportActivity, checked through the intent each one
 * starts and through the identity left in ZendeskConfig. Signed in, the drawer path sends a fixed
 * ticket subject, extra info that includes the apk version, and an anonymous identity built from
 * the user's email. Signed out, the tour path sends the same subject and empty extra info.
 */
package com.welsavik.ui.common;

import android.content.Intent;

import com.welsavik.R;
import com.welsavik.ShopTestKit;
import com.welsavik.ui.slicendice.SliceNDiceActivity;
import com.welsavik.ui.splash.SplashActivity;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.support.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help: the drawer's help item and the tour's FAQ open the support screen (the Zendesk stand-in). */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /** From the drawer, with the signed-in user's details. */
    @Test public void drawerHelpOpensSupportWithTheUser() throws Exception {
        ShopTestKit.signIn("kim@mail.example");
        SliceNDiceActivity drawer = ShopTestKit.open(SliceNDiceActivity.class, null);
        // The drawer item is selected by position, not by a view click, so the started intent is
        // ready at once in the activity's shadow.
        drawer.onDrawerItemSelected(8);
        Intent support = shadowOf(drawer).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), support.getComponent().getClassName());
        assertEquals("Tessera App [Android] Ticket", support.getStringExtra(SupportActivity.EXTRA_REQUEST_SUBJECT));
        assertTrue(support.getStringExtra(SupportActivity.EXTRA_ADDITIONAL_INFO).contains("apk version:"));
        // The identity is read from the global ZendeskConfig singleton, which opening support
        // fills in as a side effect.
        AnonymousIdentity identity = (AnonymousIdentity) ZendeskConfig.INSTANCE.identity;
        assertEquals("kim@mail.example", identity.email);
        assertEquals("kim", identity.name);
    }

    /** From the tour's FAQ, signed out: the same helper, so the same ticket subject, and no user details. */
    @Test public void tourFaqOpensSupport() throws Exception {
        ShopTestKit.start();
        SplashActivity splash = ShopTestKit.open(SplashActivity.class, null);
        splash.findViewById(R.id.tour_faq_view).performClick();
        // The click's work is posted to the main looper, so it has to run before any started
        // activity can be looked for.
        ShadowLooper.idleMainLooper();
        Intent support = ShopTestKit.started(splash, SupportActivity.class);
        assertEquals("Tessera App [Android] Ticket", support.getStringExtra(SupportActivity.EXTRA_REQUEST_SUBJECT));
        // With no user signed in, the extra is present but holds no text.
        assertEquals("", support.getStringExtra(SupportActivity.EXTRA_ADDITIONAL_INFO));
    }
}
