/*
 * Drives the settings screen and the screens it opens, as the app opens them, then checks the
 * effect on the server, the local database or the next started activity. Each test signs the same
 * user in first, and end() runs after it. The two helpers are used throughout. dialog() idles the
 * main looper and returns a tagged dialog fragment's AlertDialog. next() takes the next started
 * intent, checks its target class and returns it for opening that screen. Server state is polled
 * through ShopTestKit.call because uploads happen after the user action returns.
 */
package com.welsavik.ui.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.welsavik.ShopTestKit;
import com.welsavik.R;
import com.welsavik.database.SliceDB;
import com.welsavik.network.job.auth.ChangePasswordJob;
import com.welsavik.ui.splash.SplashActivity;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and its sub-screens, opened as the program opens them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Runs before every test, so each test starts signed in as the same user.
     */
    @Before public void signIn() throws Exception {
        ShopTestKit.signIn("kim@mail.example");
    }

    /** The jobs of one test (a password change, a link) must not answer into the next one's session. */
    @After public void end() throws Exception {
        ShopTestKit.end();
    }

    /**
     * Idling first lets a pending fragment transaction commit, so the tag lookup can find a dialog
     * just shown. The assertion names the tag when it is missing. The cast requires the fragment's
     * dialog to be an android.app.AlertDialog.
     */
    static AlertDialog dialog(FragmentActivity activity, String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " dialog", f);
        return (AlertDialog) f.getDialog();
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns. Each call therefore
     * checks the next activity started, and calling it twice for one start fails on null.
     */
    static Intent next(android.app.Activity activity, Class<?> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** About, then its licences row, opens the static licences screen. */
    @Test public void aboutOpensTheLicences() throws Exception {
        SettingsActivity settings = ShopTestKit.open(SettingsActivity.class, null);
        settings.findViewById(R.id.about).performClick();
        // The about fragment is added by a transaction, so the looper is idled before looking it
        // up by tag.
        ShadowLooper.idleMainLooper();
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag("TAG_ABOUT") instanceof AboutFragment);
        settings.findViewById(R.id.licenses).performClick();
        OpenSourceLicensesActivity licences = ShopTestKit.open(OpenSourceLicensesActivity.class, next(settings, OpenSourceLicensesActivity.class));
        // Only checks that the licences screen shows some text, not its content.
        assertTrue(ShopTestKit.texts(licences).length() > 0);
    }

    /** Notification preferences: a box turned off is saved in the application record on the server when the screen is left. */
    @Test public void notificationPreferencesReachTheServer() throws Exception {
        SettingsActivity settings = ShopTestKit.open(SettingsActivity.class, null);
        settings.findViewById(R.id.notification_preferences).performClick();
        // Built with Robolectric directly, so the test holds the controller and can pause the
        // screen. Pausing is when the preference is expected to be sent.
        ActivityController<NotificationPreferencesActivity> c = org.robolectric.Robolectric.buildActivity(NotificationPreferencesActivity.class,
                next(settings, NotificationPreferencesActivity.class)).setup();
        CheckBox delivered = c.get().findViewById(R.id.delivered);
        delivered.performClick();
        // The expected value is read back after the click, so the test holds whichever way the box
        // started.
        boolean now = delivered.isChecked();
        c.pause();
        ShopTestKit.waitFor(() -> {
            JsonObject prefs = ShopTestKit.call("GET", "/applications/1").getAsJsonObject("preferences");
            return prefs.has("enableDeliveredNotification") && prefs.get("enableDeliveredNotification").getAsBoolean() == now;
        });
    }

    /** Price-drop settings: auto refund asks first; an amount under one dollar is refused and the screen stays; a valid one is saved on the server and read back. */
    @Test public void priceDropMinimumUnderOneDollarIsRefused() throws Exception {
        SettingsActivity settings = ShopTestKit.open(SettingsActivity.class, null);
        settings.findViewById(R.id.price_drops).performClick();
        PriceDropsSettingActivity screen = ShopTestKit.open(PriceDropsSettingActivity.class, next(settings, PriceDropsSettingActivity.class));
        screen.findViewById(R.id.auto_request).performClick();
        android.app.Dialog legal = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(legal instanceof app.refund.AutoRefundDialog && legal.isShowing());
        legal.findViewById(R.id.yes).performClick();
        EditText min = screen.findViewById(R.id.price_drops_min);
        // 0.50 is under one dollar, so leaving is refused and the screen must not be finishing
        // after the looper runs.
        min.setText("0.50");
        screen.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());
        min.setText("7.00");
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        ShopTestKit.waitFor(() -> {
            JsonObject prefs = ShopTestKit.call("GET", "/applications/1").getAsJsonObject("preferences");
            // The minimum is kept on the server in cents: "7.00" is sent as 700. The auto-refund
            // flag accepted in the dialog must be saved in the same preferences.
            return prefs.has("priceDropMinValue") && prefs.get("priceDropMinValue").getAsInt() == 700
                    && prefs.get("autoRequestRefunds").getAsBoolean();
        });
        // A second, fresh instance shows the saved minimum, which proves the value is read back
        // rather than kept in memory.
        PriceDropsSettingActivity again = ShopTestKit.open(PriceDropsSettingActivity.class, null);
        EditText shown = again.findViewById(R.id.price_drops_min);
        ShopTestKit.waitFor(() -> shown.getText().toString().contains("7.00"));
    }

    /** Hide merchants: a merchant ticked is in the hidden list of the application record on the server. */
    @Test public void hiddenMerchantReachesTheServer() throws Exception {
        // a key not stored reads as a placeholder
        ShopTestKit.sync(new int[]{R.id.loader_merchants_from_server}, () -> SliceDB.merchantDao.getMerchant(8).getKey() == 8);
        SettingsActivity settings = ShopTestKit.open(SettingsActivity.class, null);
        settings.findViewById(R.id.hide_merchants).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = settings.findViewById(R.id.merchant_list);
        // The first row must carry the asserted name, so the list's order is part of what is
        // tested.
        assertEquals("Amazon", ((com.welsavik.common.model.Merchant) list.getItemAtPosition(0)).getName());
        int position = 0;
        while (((com.welsavik.common.model.Merchant) list.getItemAtPosition(position)).getKey() != 8) position++;
        // getView with a null convertView builds a fresh row for that position, so the checkbox
        // can be clicked even if the row is not laid out on screen.
        android.view.View row = list.getAdapter().getView(position, null, list);
        ((CheckBox) row.findViewById(R.id.checkbox)).performClick();
        // Leaving the list with back is what sends the hidden merchants.
        settings.onBackPressed();
        ShadowLooper.idleMainLooper();
        ShopTestKit.waitFor(() -> {
            JsonObject app = ShopTestKit.call("GET", "/applications/1");
            // Matches the href anywhere in the record's JSON, not in one named field.
            return app.toString().contains("/merchants/8");
        });
    }

    /** Hide merchants: an unsupported merchant, ticked here only, stays ticked when the server's application, which hides none, is fetched and taken. */
    @Test public void hiddenUnsupportedMerchantSurvivesTheFetch() throws Exception {
        // the unsupported merchants share one id and are told apart by name
        com.welsavik.common.model.Merchant corner = new com.welsavik.common.model.Merchant();
        // The key checked below, 99999, is the one this merchant is found by in the list.
        corner.setHref("/merchants/99999");
        corner.setName("Corner Shop");
        SliceDB.merchantDao.saveMerchant(corner);
        SettingsActivity settings = ShopTestKit.open(SettingsActivity.class, null);
        settings.findViewById(R.id.hide_merchants).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = settings.findViewById(R.id.merchant_list);
        int position = 0;
        while (((com.welsavik.common.model.Merchant) list.getItemAtPosition(position)).getKey() != 99999) position++;
        // A copy of the final position, because the lambda below cannot use the mutated position.
        int row = position;
        ((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.checkbox)).performClick();
        // meanwhile the user's other device hides free apps; an hour on, the app fetches its application again
        ShopTestKit.call("PUT", "/applications/1", "preferences", "{\"hideFreeMobileApps\":true}");
        // Zeroing the last load time makes the fetch count as due, as it would be an hour later.
        ShopTestKit.app.getPreferences().setLastApplicationDataLoadTime(0);
        ShopTestKit.app.getApplicationController().fetchApplication();
        // Waits until the fetched record is stored locally, so the next check runs after the fetch
        // was taken.
        ShopTestKit.waitFor(() -> Boolean.TRUE.equals(SliceDB.applicationDao.getApplication(1L).getPreferences().get("hideFreeMobileApps")));
        // Each poll rebuilds the row from the adapter, so the check follows the adapter's data and
        // not a view built earlier.
        ShopTestKit.waitFor(() -> ((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.checkbox)).isChecked());
    }

    /** Manage my data: turning research sharing off is kept on the server; download my data opens the web page with the token. */
    @Test public void manageMyDataOptsOutOnTheServer() throws Exception {
        SettingsActivity settings = ShopTestKit.open(SettingsActivity.class, null);
        settings.findViewById(R.id.manage_my_data).performClick();
        ManageMyDataActivity screen = ShopTestKit.open(ManageMyDataActivity.class, next(settings, ManageMyDataActivity.class));
        // The switch starts checked, which means research sharing is on. Turning it off opts out.
        SwitchCompat share = screen.findViewById(R.id.optedSwich);
        assertTrue(share.isChecked());
        // Marked pressed before the change, as it would be during a real tap.
        share.setPressed(true);
        share.setChecked(false);
        // The server's user record must show the opt-out first, then the locally stored user.
        ShopTestKit.waitFor(() -> ShopTestKit.call("GET", "/user").get("dataSharingOptOut").getAsBoolean());
        ShopTestKit.waitFor(() -> SliceDB.userDao.getUser().getDataSharingOptOut());
        screen.findViewById(R.id.mDownloadMyData).performClick();
        SettingsWebViewActivity web = ShopTestKit.open(SettingsWebViewActivity.class, next(screen, SettingsWebViewActivity.class));
        android.webkit.WebView view = web.findViewById(R.id.webView);
        // The loaded page must carry the current request token as its rt query parameter.
        assertEquals("https://www.company.example/settings/mydata?rt=" + ShopTestKit.app.getPreferences().getRequestToken(),
                shadowOf(view).getLastLoadedUrl());
    }

    /** Manage my data recreated by the system (a rotation): the opt-out still reaches the server. */
    @Test public void manageMyDataRecreatedStillOptsOutOnTheServer() throws Exception {
        SettingsActivity settings = ShopTestKit.open(SettingsActivity.class, null);
        settings.findViewById(R.id.manage_my_data).performClick();
        ManageMyDataActivity first = ShopTestKit.open(ManageMyDataActivity.class, next(settings, ManageMyDataActivity.class));
        // recreate() destroys the screen and builds a new instance. The switch is taken from the
        // new one, so its wiring after recreation is what is tested.
        android.app.Activity screen = ShopTestKit.screen(first).recreate().get();
        SwitchCompat share = screen.findViewById(R.id.optedSwich);
        share.setPressed(true);
        share.setChecked(false);
        ShopTestKit.waitFor(() -> ShopTestKit.call("GET", "/user").get("dataSharingOptOut").getAsBoolean());
    }

    /** Delete account: confirmed, the server forgets the user, local data is cleared and the splash opens. */
    @Test public void deleteAccountRemovesTheUserFromTheServer() throws Exception {
        // The token is read before the deletion clears local data, so the old session can be tried
        // afterwards.
        String token = ShopTestKit.app.getPreferences().getRequestToken();
        SettingsActivity settings = ShopTestKit.open(SettingsActivity.class, null);
        settings.findViewById(R.id.delete_account).performClick();
        dialog(settings, "ALERT").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        next(settings, SplashActivity.class);
        assertTrue(settings.isFinishing());
        assertNull(SliceDB.userDao.getUser());
        // Both must hold: the old token is refused as unauthenticated, and logging in with the old
        // password no longer returns a result.
        ShopTestKit.waitFor(() -> ShopTestKit.callAs(token, "GET", "/user").has("unauthenticated") && !ShopTestKit.callAs(null, "POST", "/actions/login", "userEmail", "kim@mail.example", "password", ShopTestKit.PASSWORD).has("result"));
    }

    /** Log out from the menu: the token is gone and the splash opens. */
    @Test public void logOutShowsTheSplash() throws Exception {
        SettingsActivity settings = ShopTestKit.open(SettingsActivity.class, null);
        // A RoboMenuItem with the logout id is passed straight to onOptionsItemSelected, with no
        // menu inflated.
        MenuItem item = new RoboMenuItem(R.id.mnuLogout);
        settings.onOptionsItemSelected(item);
        next(settings, SplashActivity.class);
        assertFalse(ShopTestKit.app.getAuthController().isAuthorized());
    }

    /**
     * Collects password-change events from the app's event bus in arrival order, so a test can
     * index the first and second results. The subscriber method is public, as EventBus needs.
     */
    public static class PasswordEvents {
        final List<ChangePasswordJob.ChangedPasswordEvent> seen = new ArrayList<>();

        @Subscribe
        public void onEvent(ChangePasswordJob.ChangedPasswordEvent event) {
            seen.add(event);
        }
    }

    /** Change password through the server: a wrong old password is refused; the right one changes it and the new one logs in. */
    @Test public void changePasswordNeedsTheOldOne() throws Exception {
        PasswordEvents events = new PasswordEvents();
        ShopTestKit.app.getEventBus().register(events);
        // A wrong old password must still post one event, marked unsuccessful.
        ShopTestKit.app.getAuthController().changePassword("wrong", "newer-2");
        ShopTestKit.waitFor(() -> events.seen.size() == 1);
        assertFalse(events.seen.get(0).isSuccess());
        ShopTestKit.app.getAuthController().changePassword(ShopTestKit.PASSWORD, "newer-2");
        ShopTestKit.waitFor(() -> events.seen.size() == 2);
        assertTrue(events.seen.get(1).isSuccess());
        // A null token logs in without a session. The new password must return a requestToken.
        JsonObject login = ShopTestKit.callAs(null, "POST", "/actions/login", "userEmail", "kim@mail.example", "password", "newer-2");
        assertTrue(login.toString(), login.has("requestToken"));
    }

    /** A linked inbox, fetched from the server, is listed; unlinking it confirmed removes it on the server and from the list. */
    @Test public void unlinkInboxRemovesItOnTheServer() throws Exception {
        // Posted to the server only, so the mailboxes loader must bring it into the local database
        // before settings opens.
        ShopTestKit.call("POST", "/mailboxes", "provider", "/providers/2", "email", "kim@yahoo.com", "password", "pw-1");
        ShopTestKit.sync(new int[]{R.id.loader_mailboxes_from_server}, () -> SliceDB.mailboxDao.getMailboxes(true).size() == 1);
        SettingsActivity settings = ShopTestKit.open(SettingsActivity.class, null);
        ListView inboxes = settings.findViewById(R.id.inbox_list);
        assertEquals(1, inboxes.getAdapter().getCount());
        // The section header counts linked inboxes.
        assertTrue(ShopTestKit.texts(settings).contains("Linked inboxes (1)"));
        android.view.View row = inboxes.getAdapter().getView(0, null, inboxes);
        // Tapping an inbox row asks for confirmation in the ALERT dialog.
        row.performClick();
        dialog(settings, "ALERT").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShopTestKit.waitFor(() -> inboxes.getAdapter().getCount() == 0);
        assertTrue(ShopTestKit.call("GET", "/mailboxes").getAsJsonArray("result").size() == 0);
    }

    /** Hide free purchases: the choice is kept in the application record on the server. */
    @Test public void hideFreePurchasesReachesTheServer() throws Exception {
        SettingsActivity settings = ShopTestKit.open(SettingsActivity.class, null);
        settings.findViewById(R.id.hide_free).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag("TAG_HIDE_FREE") instanceof HideFreeFragment);
        settings.findViewById(R.id.mobile_app).performClick();
        // Read after the click, so the expected value follows the box's new state.
        boolean hidden = ((CheckBox) settings.findViewById(R.id.mobile_app)).isChecked();
        settings.onBackPressed();
        ShopTestKit.waitFor(() -> {
            JsonObject prefs = ShopTestKit.call("GET", "/applications/1").getAsJsonObject("preferences");
            return prefs.has("hideFreeMobileApps") && prefs.get("hideFreeMobileApps").getAsBoolean() == hidden;
        });
    }

    /** Rate the app: confirmed, the store page opens. */
    @Test public void rateOpensTheStore() throws Exception {
        SettingsActivity settings = ShopTestKit.open(SettingsActivity.class, null);
        settings.findViewById(R.id.rate_app).performClick();
        dialog(settings, "ALERT").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(settings).getNextStartedActivity();
        // The confirmed rate prompt starts a view intent on the store's details URI for the app
        // id.
        assertEquals("market://details?id=com.example.app", store.getDataString());
    }

    /**
     * A retailer account in error: "fix" opens the retailer sign-in with its login, and signing in there makes it valid;
     * delete, confirmed, removes it here and marks it deleted in the element storage (UploadCredentialsJob).
     */
    @Test public void retailerAccountFixAndDelete() throws Exception {
        com.welsavik.amazon.ui.AmazonLinkingTest.newProcess();
        // The same login and password are saved locally with valid set to false, which puts the
        // account in error.
        com.welsavik.stub.RetailerSite.customer("kim@retailer.example", "pw-9");
        String userId = ShopTestKit.app.getPreferences().getUserId();
        com.welsavik.common.model.LinkedAccount account = new com.welsavik.common.model.LinkedAccount();
        account.setLogin("kim@retailer.example");
        account.setPassword("pw-9");
        account.setProvider("amazon");
        account.setValid(false);
        SliceDB.linkedAccountDao.saveAccount(userId, account);
        SettingsActivity settings = ShopTestKit.open(SettingsActivity.class, null);
        assertTrue(ShopTestKit.texts(settings).contains("kim@retailer.example"));
        settings.findViewById(R.id.fix_amazon_account).performClick();
        Intent fix = next(settings, com.welsavik.amazon.ui.AmazonLinkingActivity.class);
        com.welsavik.amazon.ui.AmazonLinkingActivity linking = ShopTestKit.open(com.welsavik.amazon.ui.AmazonLinkingActivity.class, fix);
        // The login form is reached through the login fragment's binding in the linking screen's
        // root container.
        com.welsavik.amazon.databinding.FragmentAmazonLoginBaseBinding form = ((com.welsavik.amazon.ui.AmazonLoginFragment)
                linking.getSupportFragmentManager().findFragmentById(R.id.root_container)).binding.loginBaseBinding;
        // The fix flow passes the stored login, so the email field is already filled.
        assertEquals("kim@retailer.example", form.emailEditText.getText().toString());
        form.passwordEditText.setText("pw-9");
        form.signInButton.performClick();
        ShopTestKit.waitFor(linking::isFinishing);
        assertTrue(SliceDB.linkedAccountDao.getAmazonAccount(userId).isValid());
        // The element storage entry for the user turns to OK once the sign-in is valid.
        ShopTestKit.waitFor(() -> "OK".equals(com.welsavik.stub.ShopServer.element(userId, "amzn_status")));
        settings.findViewById(R.id.delete_amazon_account).performClick();
        dialog(settings, "ALERT").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deletion is confirmed at once locally and in the settings text. The server's status
        // changes later, so it is polled.
        assertNull(SliceDB.linkedAccountDao.getAmazonAccount(userId));
        assertFalse(ShopTestKit.texts(settings).contains("kim@retailer.example"));
        ShopTestKit.waitFor(() -> "DELETED".equals(com.welsavik.stub.ShopServer.element(userId, "amzn_status")));
    }

    /** The drawer's settings item opens settings; the hide_merchants deep link opens that list directly. */
    @Test public void drawerItemAndDeepLinkOpenSettings() throws Exception {
        com.welsavik.ui.slicendice.SliceNDiceActivity drawer = ShopTestKit.open(com.welsavik.ui.slicendice.SliceNDiceActivity.class, null);
        // Drawer index 7 is the item expected to start settings.
        drawer.onDrawerItemSelected(7);
        next(drawer, SettingsActivity.class);
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.shop.example/settings/hide_merchants"));
        link.setClass(drawer, SettingsActivity.class);
        SettingsActivity settings = ShopTestKit.open(SettingsActivity.class, link);
        // The link's last path segment, hide_merchants, picks the fragment shown in the root
        // container.
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.root_container) instanceof HideMerchantsFragment);
    }
}
