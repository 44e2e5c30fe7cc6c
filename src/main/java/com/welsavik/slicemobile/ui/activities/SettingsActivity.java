/*
 * Settings screen built from R.xml.preferences. onCreate looks up the preferences by key, shows
 * the app version, attaches click listeners and disables the merchant-related entries for
 * logged-out or restricted accounts. While resumed, it listens to shared preference changes: the
 * free-app option reloads merchants, and the new-data timestamp refreshes the linked inbox count.
 * Push notification options set settingsChanged, which onPause turns into a single
 * SessionManager.updatePushSettings call.
 */
package com.welsavik.slicemobile.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SessionManager;
import com.welsavik.slicemobile.core.SliceApplication;

public class SettingsActivity extends PreferenceActivityWithAnalytics implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String PASSCODE_KEY = "passcode";
    private static final String FEEDBACK_KEY = "feedback";
    private static final String INVITE_FRIEND_KEY = "inviteFriend";
    private static final String VERSION_KEY = "version";
    private static final String EMAIL_KEY = "email";
    private static final String WEB_KEY = "web";
    private static final String HIDE_MERCHANTS_KEY = "hideMerchants";
    private static final String SHOW_FREE_MOBILE_APP_KEY = "showFreeMobileApp";
    private static final String LINKED_INBOXES_KEY = "linkedInboxes";
    private Preference emailPref;
    private Preference feedbackPref;
    private Preference inviteFriendPref;
    private Preference linkedInboxesPref;
    private CheckBoxPreference passcodePref;
    private Preference hideMerchantsPref;
    private Preference showFreeAppPref;
    private Preference versionPref;
    private PreferenceScreen screen;
    private boolean settingsChanged = false;
    private Preference webPref;

    /**
     * Puts the number of linked inboxes into the settings_linked string; for example, two linked
     * inboxes format a count of 2 into the title.
     */
    private void updateLinkedCount() {
        this.linkedInboxesPref.setTitle(String.format(getString(R.string.settings_linked), new Object[]{Integer.valueOf(SliceApplication.logoutHelper.getImportProviders().getLinkedInboxes().size())}));
    }

    /**
     * true disables the linked inboxes, hide merchants, free app and email entries, and false
     * enables them; z always ends up as the negation of the argument.
     */
    private void setMerchantOptionsEnabled(boolean noImportProvider) {
        boolean z = true;
        this.linkedInboxesPref.setEnabled(!noImportProvider);
        this.hideMerchantsPref.setEnabled(!noImportProvider);
        this.showFreeAppPref.setEnabled(!noImportProvider);
        Preference preference = this.emailPref;
        if (noImportProvider) {
            z = false;
        }
        preference.setEnabled(z);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // responseCode 1 unchecks the passcode entry, and requestCode 1 sets the application
        // running again. The two checks are independent, so one result can trigger both.
        if (responseCode == 1) {
            this.passcodePref.setChecked(false);
        }
        if (requestCode == 1) {
            SliceApplication.setRunning(true);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.preferences);
        this.linkedInboxesPref = findPreference("linkedInboxes");
        this.passcodePref = (CheckBoxPreference) findPreference("passcode");
        this.hideMerchantsPref = findPreference("hideMerchants");
        this.showFreeAppPref = findPreference("showFreeMobileApp");
        this.webPref = findPreference("web");
        this.emailPref = findPreference("email");
        this.versionPref = findPreference("version");
        this.inviteFriendPref = findPreference("inviteFriend");
        this.feedbackPref = findPreference("feedback");
        this.versionPref.setTitle((int) R.string.slice_version);
        try {
            // The package's versionName becomes the summary; if the lookup fails, the summary
            // stays as the XML left it.
            this.versionPref.setSummary(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        this.feedbackPref.setOnPreferenceClickListener(new FeedbackClickListener(this));
        this.inviteFriendPref.setOnPreferenceClickListener(new InviteFriendClickListener(this));
        this.webPref.setOnPreferenceClickListener(new WebClickListener(this));
        this.emailPref.setOnPreferenceClickListener(new EmailClickListener(this));
        this.linkedInboxesPref.setOnPreferenceClickListener(new LinkedInboxesClickListener(this));
        this.passcodePref.setOnPreferenceClickListener(new PasscodeClickListener(this));
        this.hideMerchantsPref.setOnPreferenceClickListener(new HideMerchantsClickListener(this));
        // Merchant options are disabled when the user is not logged in or the account is
        // restricted, and enabled otherwise.
        if (!SliceApplication.logoutHelper.getImportProviders().isLoggedIn() || SliceApplication.logoutHelper.getImportProviders().isRestricted()) {
            setMerchantOptionsEnabled(true);
        } else {
            setMerchantOptionsEnabled(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here matches the registration in onResume, so changes are observed only
        // while the screen is in front.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        // Pending push setting changes are sent once when leaving the screen, and the flag is
        // reset, so several toggles cost one update.
        if (this.settingsChanged) {
            SessionManager.updatePushSettings();
            this.settingsChanged = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        updateLinkedCount();
        // Resetting the flag on each resume means only changes made during this visit are sent.
        this.settingsChanged = false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys are compared case-insensitively, and keys not listed here are ignored.
        if (key.equalsIgnoreCase(SHOW_FREE_MOBILE_APP_KEY)) {
            SliceApplication.dataStore.reloadMerchants();
        } else if (key.equalsIgnoreCase("lastTimestamp_newdata") || key.equalsIgnoreCase("lastTimestamp_newdata")) {
            updateLinkedCount();
        } else if (key.equalsIgnoreCase("pnShipped") || key.equalsIgnoreCase("pnOutForDelivery") || key.equalsIgnoreCase("pnDelivered") || key.equalsIgnoreCase("pnSound") || key.equalsIgnoreCase("pnVibrate")) {
            // push notification settings are sent to the server when the screen is left
            this.settingsChanged = true;
        }
    }
}
