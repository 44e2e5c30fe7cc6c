/*
 * Robolectric tests for linking a mail inbox from LinkInboxActivity. linkInbox types an address on
 * the first fragment and presses link. The address decides what follows, and each test polls
 * shown(activity) for it: a password page, a provider web page that followToCallback completes, or
 * a chooser dialog. submitPassword builds on linkInbox for the password path. setUp signs in
 * before each test and tearDown closes all screens. Success is checked through SliceDB's mailbox
 * records, toasts and the password error view.
 */
package com.welsavik.ui.linkinbox;

import android.widget.EditText;
import android.widget.TextView;

import com.welsavik.R;
import com.welsavik.ShopTestKit;
import com.welsavik.auth.LinkInboxFragment;
import com.welsavik.auth.LinkInboxPasswordFragment;
import com.welsavik.auth.OAuthLinkInboxFragment;
import com.welsavik.database.SliceDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;
import com.welsavik.auth.LinkOtherInboxOnWebFragment;

import static com.welsavik.ShopTestKit.followToCallback;
import static com.welsavik.ShopTestKit.open;
import static com.welsavik.ShopTestKit.shown;
import static com.welsavik.ShopTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Linking an inbox from LinkInboxActivity, by password and through the provider's web page. */
@RunWith(RobolectricTestRunner.class)
public class LinkInboxTest {

    @Before public void setUp() throws Exception {
        ShopTestKit.signIn("owner@aol.com");
    }

    @After public void tearDown() {
        ShopTestKit.closeAll();
    }

    /**
     * Opens a new activity on every call, so a second link starts from a fresh first screen. It
     * returns without waiting; callers wait for whichever fragment they expect next.
     */
    static LinkInboxActivity linkInbox(String email) throws Exception {
        LinkInboxActivity activity = open(LinkInboxActivity.class, null);
        LinkInboxFragment first = (LinkInboxFragment) shown(activity);
        first.binding.emailInput.setText(email);
        first.binding.linkButton.performClick();
        return activity;
    }

    static LinkInboxPasswordFragment submitPassword(String email, String password) throws Exception {
        LinkInboxActivity activity = linkInbox(email);
        // The password page replaces the first fragment asynchronously, so it is polled for before
        // the cast.
        waitFor("password screen", () -> shown(activity) instanceof LinkInboxPasswordFragment);
        LinkInboxPasswordFragment page = (LinkInboxPasswordFragment) shown(activity);
        ((EditText) page.getView().findViewById(R.id.password)).setText(password);
        // Submits the password; the caller checks the outcome.
        page.getView().findViewById(R.id.button).performClick();
        return page;
    }

    /** The second link of the same inbox shows the server's refusal under the password. */
    @Test public void linkInboxByPasswordOnce() throws Exception {
        submitPassword("kay@icloud.com", "kays-app-pass");
        // Linking counts as done once a local mailbox record exists for the address; the toast
        // that names it may come separately.
        waitFor("linked", () -> SliceDB.mailboxDao.findByEmail("kay@icloud.com") != null);
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("kay@icloud.com"));

        // Same address and password again through a new activity, while the mailbox is already
        // linked.
        LinkInboxPasswordFragment again = submitPassword("kay@icloud.com", "kays-app-pass");
        TextView error = again.getView().findViewById(R.id.password_error);
        // The error view becomes visible only after the server answers, so it is polled for before
        // its text is compared.
        waitFor("refused", () -> error.getVisibility() == android.view.View.VISIBLE);
        assertEquals("This mailbox is already linked", error.getText().toString());
    }

    @Test public void linkInboxThroughTheProvidersPage() throws Exception {
        LinkInboxActivity activity = linkInbox("lia@yahoo.com");
        waitFor("web page", () -> shown(activity) instanceof OAuthLinkInboxFragment);
        // Drives the web view through to its callback, which should link the inbox as the password
        // path does.
        followToCallback(((OAuthLinkInboxFragment) shown(activity)).binding.webView);
        waitFor("linked", () -> SliceDB.mailboxDao.findByEmail("lia@yahoo.com") != null);
    }

    /** An unknown domain offers the chooser: Other opens the not-supported page; Gmail needs Play services, missing here. */
    @Test public void unknownDomainOffersTheChooser() throws Exception {
        LinkInboxActivity activity = linkInbox("zed@example.org");
        // The unknown domain makes the first screen show a chooser dialog; the test expects its
        // entry at index 3 to open the not-supported page.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        waitFor("not-supported page", () -> shown(activity) instanceof LinkOtherInboxOnWebFragment);
        String page = shadowOf(((LinkOtherInboxOnWebFragment) shown(activity)).webView).getLastLoadedUrl();
        assertEquals(ShopTestKit.auth().getNotSupportedInboxUrl(), page);

        // Back from the web page should return to the first fragment. Link is then pressed again
        // without retyping the address, and the newest chooser's first entry is picked.
        activity.onBackPressed();
        waitFor("first screen", () -> shown(activity) instanceof LinkInboxFragment);
        ((LinkInboxFragment) shown(activity)).binding.linkButton.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Without Play services in the test environment, that entry only shows the error toast.
        assertEquals(activity.getString(R.string.error_google_play_services), ShadowToast.getTextOfLatestToast());
    }
}
