/*
 * Manages the user's linked mail inboxes: one row per linked account, showing import progress or
 * an item count, an add button capped by account count, and unlinking by tapping a row. Rows are
 * rebuilt from the user settings' linked accounts and keyed by email in prefsByProvider, which the
 * progress updaters use to find the row for each import entry. While resumed, the activity listens
 * to the lifecycle tracker and chains requests: a finished GETUSER requests orders, finished
 * orders request new data, and a finished new-data pass posts a UI refresh. onActivityResult
 * handles a link attempt, either restarting sync and opening the main screen or turning the
 * returned data into an error message.
 */
package com.welsavik.slicemobile.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.WindowManager;
import android.widget.Button;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SessionManager;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.SyncManager;
import com.welsavik.slicemobile.core.dao.AccountDao.ImportEntry;
import com.welsavik.slicemobile.core.dao.AccountDao.ImportEntry.ImportStatus;
import com.welsavik.slicemobile.core.dao.ImportProviders;
import com.welsavik.slicemobile.core.dao.ImportProviders.ImportProvider;
import com.welsavik.slicemobile.ui.adapters.ProviderAdapter;
import com.welsavik.slicemobile.utils.AccountUtils;
import com.welsavik.slicemobile.utils.RequestState.ActionState;
import com.welsavik.slicemobile.utils.RequestState.ActionType;
import com.welsavik.slicemobile.utils.RequestType;
import com.welsavik.slicemobile.utils.StateListener;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsLinkActivity extends PreferenceActivityWithAnalytics implements
        SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener, StateListener {

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_PROGRESS = 10;
    private static final int DIALOG_DELINK_ERROR = 100;
    private final static int DIALOG_ERROR = 1000;

    private Button addInboxButton;
    protected Preference unlinkPreference;
    PreferenceCategory linkedCategory;
    ProviderAdapter providerAdapter;

    /**
     * Two slots shared by all instances; onCreate puts a gmail provider at index 0 and a yahoo
     * provider at index 1 before handing the array to ProviderAdapter.
     */
    public static ImportProvider[] linkProviders = new ImportProviders.ImportProvider[2];
    /**
     * Maps each linked account's email to its row. It is replaced with a fresh map on every
     * rebuild, so lookups only find rows that are currently on screen.
     */
    HashMap<String, AccountPreference> prefsByProvider = new HashMap<String, AccountPreference>();

    /**
     * Linear scan of the import list for the first entry whose account id matches; returns null
     * when the list is null, empty or has no match.
     */
    private static ImportEntry findImportById(long id) {
        ImportEntry entry = null;

        if (SliceApplication.dataStore.getImportState().getImports() != null
                && SliceApplication.dataStore.getImportState().getImports().size() > 0) {
            ArrayList<ImportEntry> entries = SliceApplication.dataStore.getImportState().getImports();
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).getAccountId() == id)
                    return entries.get(i);
            }
        }

        return entry;
    }

    private void refreshProgress() {
        updateAllProgress();
    }

    /**
     * Applies one import entry to its row. A progress value other than -1 moves the bar, so 40
     * gives 40 of 100. A SUCCEEDED or FAILED entry without progress shows how many orders the
     * account has. Any exception in that count branch is printed and the row is left as it was.
     */
    private void updateImportProgress(ImportEntry impEntry) {

        ImportStatus istatus = impEntry.getStatus();
        AccountPreference pref = prefsByProvider.get(impEntry.getEmail());
        SliceApplication.logger.debug("PROGRESS:------" + impEntry.getProgress());

        if (impEntry != null && pref != null && impEntry.getProgress() != -1) {

            pref.setProgress(100, impEntry.getProgress());
        } else if (istatus == ImportStatus.SUCCEEDED || istatus == ImportStatus.FAILED) {

            try {
                int size = SliceApplication.dataStore.getOrders().countForAccount(impEntry.getAccountId());
                pref.setStatusText(String.format(getString(R.string.import_items), size));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Called from onCreate only after addInboxButton is assigned, since the last step enables or
     * disables it.
     */
    final void rebuildAccountPreferences() {
        ArrayList<ImportProvider> accounts = SliceApplication.logoutHelper.getUserSettings()
                .getLinkedAccounts();

        // Clearing the category and the map together keeps rows and map entries in step.
        linkedCategory.removeAll();
        prefsByProvider = new HashMap<String, AccountPreference>();

        for (int i = 0; i < accounts.size(); i++) {

            AccountPreference accountPref = prefsByProvider.get(accounts
                    .get(i).getEmail());
            // Two linked accounts with the same email share one row; the second skips creation but
            // still applies its own import state to that row.
            if (accountPref == null) {
                // Type matching ignores case; types other than gmail and yahoo get -1 as the icon.
                if (accounts.get(i).getType().equalsIgnoreCase("gmail"))
                    accountPref = new AccountPreference(this,
                            R.drawable.googleicon, accounts.get(i).getAccountId());
                else if (accounts.get(i).getType().equalsIgnoreCase("yahoo"))
                    accountPref = new AccountPreference(this,
                            R.drawable.yahooicon, accounts.get(i).getAccountId());
                else
                    accountPref = new AccountPreference(this, -1, accounts
                            .get(i).getAccountId());

                accountPref.setTitle(accounts.get(i).getEmail());
                accountPref.setSummary(null);
                accountPref.setOnPreferenceClickListener(this);
                linkedCategory.addPreference(accountPref);
                prefsByProvider.put(accounts.get(i).getEmail(), accountPref);
                // Each new row starts at 0 of 100 until an import entry says otherwise.
                accountPref.setProgress(100, 0);
            }

            ImportEntry iEntry = findImportById(accounts.get(i).getAccountId());
            if (iEntry != null) {

                // A progress of -1 means the entry has no progress value; then only a finished
                // import shows a count, and any other status leaves the bar as set.
                if (iEntry.getProgress() != -1) {
                    accountPref.setProgress(100, iEntry.getProgress());
                } else if (iEntry.getStatus() == ImportStatus.SUCCEEDED
                        || iEntry.getStatus() == ImportStatus.FAILED) {

                    int size = SliceApplication.dataStore.getOrders().countForAccount(
                            accounts.get(i).getAccountId());
                    accountPref.setStatusText(String.format(getString(R.string.import_items), size));
                }
            } else {
                accountPref.setSummary(null);
            }
        }

        // Five or more linked accounts disable the add button. Fewer accounts enable it again.
        addInboxButton.setEnabled(accounts.size() < 5);
    }

    /**
     * Same rules as updateImportProgress, applied to every import entry, so rows catch up with
     * imports that moved while paused. It expects getImports to return a list, since it is not
     * checked for null here.
     */
    final void updateAllProgress() {
        ArrayList<ImportEntry> iList = SliceApplication.dataStore.getImportState().getImports();

        for (int i = 0; i < iList.size(); i++) {

            ImportEntry impEntry = iList.get(i);
            ImportStatus istatus = impEntry.getStatus();
            AccountPreference pref = prefsByProvider.get(impEntry.getEmail());
            SliceApplication.logger.debug("PROGRESS:------" + impEntry.getProgress());

            if (impEntry != null && pref != null && impEntry.getProgress() != -1) {

                pref.setProgress(100, impEntry.getProgress());
            } else if (istatus == ImportStatus.SUCCEEDED || istatus == ImportStatus.FAILED) {

                try {
                    int size = SliceApplication.dataStore.getOrders().countForAccount(impEntry.getAccountId());
                    pref.setStatusText(String.format(getString(R.string.import_items), size));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * showDialog throws BadTokenException when the activity's window can no longer show a dialog;
     * the exception is swallowed, so the dialog is simply dropped.
     */
    public final void showDialogSafely(int id, Bundle args) {
        try {
            if (args != null)
                showDialog(id, args);
            else
                showDialog(id);
        } catch (WindowManager.BadTokenException e) {
        }

    }

    /**
     * Lifecycle tracker callback, registered only between onResume and onPause. Each finished step
     * sets its state on the tracker to STATE_REMOVE.
     */
    @Override
    public final void onActionStatusChanged(ActionType actionType, ActionState actionStatus, final Bundle params) {
        SliceApplication.logger.debug("ACTION: " + actionType + " STATUS: "
                + actionStatus);
        if (RequestType.UNLINK == actionType) {

            if (actionStatus == ActionState.STATE_DONE) {
                SliceApplication.dataStore.resetUser(SliceApplication.logoutHelper.getCurrentUser());
                SessionManager.onInboxUnlinked();
                SliceApplication.lifecycleTracker.setState(RequestType.UNLINK, ActionState.STATE_REMOVE);
            } else if (actionStatus == ActionState.STATE_ERROR)
                runOnUiThread(new UnlinkErrorRunnable(this, params));
        } else if (RequestType.GETUSER == actionType) {
            try {
                // dismissDialog throws IllegalArgumentException if the progress dialog was never
                // shown; that case is ignored.
                dismissDialog(DIALOG_PROGRESS);
            } catch (IllegalArgumentException e) {
            }

            if (actionStatus == ActionState.STATE_DONE) {
                // With no linked accounts left, the user data is reset; otherwise sync continues
                // by requesting orders, whose completion is handled in the ORDERS branch.
                if (SliceApplication.logoutHelper.getUserSettings().getLinkedAccounts().size() == 0) // zero
                                                                       // linked
                                                                       // account?
                {
                    SliceApplication.dataStore.resetUser(SliceApplication.logoutHelper.getCurrentUser());
                } else {
                    SyncManager.requestOrders();
                }

                SliceApplication.lifecycleTracker.setState(RequestType.GETUSER,
                        ActionState.STATE_REMOVE);

            }
        } else if (actionType == RequestType.ORDERS) {
            if (actionStatus == ActionState.STATE_DONE) {
                SyncManager.requestNewData();
                SliceApplication.lifecycleTracker.setState(RequestType.ORDERS, ActionState.STATE_REMOVE);
            }

        } else if (actionType == RequestType.NEWDATA) {

            // Both STATE_DONE and STATE_ERROR end the new-data step; the UI refresh is posted only
            // when at least one import entry exists.
            if (actionStatus != ActionState.STATE_INPROGRESS) {

                if (SliceApplication.dataStore.getImportState().getImports() != null
                        && SliceApplication.dataStore.getImportState().getImports().size() > 0)
                {
                    runOnUiThread(new NewDataRunnable(this));
                }
                SliceApplication.lifecycleTracker.setState(RequestType.NEWDATA, ActionState.STATE_REMOVE);
            }

        }

        // Runs for every action type after its branch, so an UNLINK error posts both
        // UnlinkErrorRunnable and ActionErrorRunnable.
        if (actionStatus == ActionState.STATE_ERROR)
            runOnUiThread(new ActionErrorRunnable(this, params));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A successful link rebuilds the rows and resets the last sync time to 0. New data is
        // requested only if no import was started yet; the flag is then set, so a later result
        // with the same import state skips the request.
        if (resultCode == RESULT_OK) {
            rebuildAccountPreferences();
            AccountUtils.setLastSyncTime(SliceApplication.logoutHelper.getCurrentUser(), 0L);
            if (SliceApplication.logoutHelper.getUserSettings().getLinkedAccounts().size() == 0) // zero
                                                                   // linked
                                                                   // account?
            {
                SliceApplication.dataStore.resetUser(SliceApplication.logoutHelper.getCurrentUser());
            } else if (!SliceApplication.dataStore.getImportState().isImportStarted()) {
                SyncManager.requestNewData();
            }

            SliceApplication.dataStore.getImportState().setImportStarted(true);
            SliceApplication.lifecycleTracker.setState(RequestType.GETUSER, ActionState.STATE_REMOVE);
            // The main screen is started with an empty extras bundle.
            startActivity(IntentFactory.createMainIntent(new Bundle()));
        } else {
            // On failure the returned key_data string is scanned. "fail" without "error" maps to
            // the OpenID error string. Otherwise the value after "error=", up to the next "&" or
            // to the end, is URL-decoded.
            String data = (intent != null) ? intent.getStringExtra("key_data") : null;
            String error = null;
            if (data != null) {

                if (error == null) {
                    if (data.indexOf("fail") != -1 && data.indexOf("error") == -1)
                        error = getString(R.string.error_open_id);
                }

                if (error == null) {
                    // For data "cb?error=auth%20denied&x=1", errorStart points just past "error=",
                    // errorEnd points at the "&", and decoding yields "auth denied".
                    if (data.indexOf("error=") != -1) {
                        {
                            int errorStart = data.indexOf("error=")
                                    + "error=".length();
                            int errorEnd = data.indexOf("&", errorStart);
                            if (errorEnd < 0)
                                error = java.net.URLDecoder.decode(data
                                        .substring(errorStart));
                            else
                                error = java.net.URLDecoder.decode(data
                                        .substring(errorStart, errorEnd));
                        }

                    }
                }

                // "duplicate" anywhere in the message selects the duplicate-link text. "auth"
                // selects a provider message by request code, 1 for yahoo and 0 for gmail, and
                // other codes keep the decoded text. Any other message is shown as decoded.
                if (error != null) {
                    if (error.indexOf("duplicate") != -1)
                        error = getString(R.string.error_linking_duplicate);
                    else if (error.indexOf("auth") != -1) {
                        if (requestCode == 1)
                            error = getString(R.string.error_yahoo);
                        else if (requestCode == 0)
                            error = getString(R.string.error_gmail);
                    }
                    // Posted through a new Handler on the current thread's looper, so the error UI
                    // runs after this callback returns.
                    new Handler().post(new AuthErrorRunnable(this, error));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be loaded before findPreference, and the button must exist before
        // rebuildAccountPreferences sets its enabled state.
        addPreferencesFromResource(R.xml.preferences_link);
        setContentView(R.layout.link_inboxes);
        linkedCategory = (PreferenceCategory) getPreferenceScreen()
                .findPreference("linkedInboxesCategory");

        addInboxButton = (Button) findViewById(R.id.btnAddInbox);
        addInboxButton.setOnClickListener(new AddInboxClickListener(this));

        {
            ImportProviders.ImportProvider gmailProv = new ImportProviders.ImportProvider();
            gmailProv.setType("gmailProvider");
            linkProviders[0] = gmailProv;
        }

        {
            ImportProviders.ImportProvider gmailProv = new ImportProviders.ImportProvider();
            gmailProv.setType("yahooProvider");
            linkProviders[1] = gmailProv;
        }

        providerAdapter = new ProviderAdapter(this, linkProviders);

        rebuildAccountPreferences();
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        AlertDialog dialog = null;

        if (DIALOG_PROGRESS == id) {
            ProgressDialog d = new ProgressDialog(this);
            dialog = d;

            d.setTitle(getString(R.string.settings_unlink_inbox));
            d.setMessage(getString(R.string.progress_please_wait));
            d.setCancelable(false);
        } else if (DIALOG_DELINK_ERROR == id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.settings_unlink_inbox));
            if (args != null && args.getString("key_error_description") != null)
                builder.setMessage(args.getString("key_error_description"));
            else
                builder.setMessage(getString(R.string.error_delinking));

            dialog = builder.create();
        } else if (DIALOG_ERROR == id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.error_title));

            final String errDesc = args.getString("key_error_description");
            builder.setMessage(errDesc);

            builder.setPositiveButton(android.R.string.ok, new ErrorOkClickListener(this, errDesc));

            dialog = builder.create();
        }

        return dialog;
    }

    /**
     * Unregistering both listeners here, paired with onResume, keeps callbacks from reaching the
     * activity while it is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);

        SliceApplication.lifecycleTracker.removeListener(this);

    }

    /**
     * Only the linked-account rows register this listener, so the title is the account's email. It
     * goes to UnlinkConfirmListener, which runs only when OK is pressed.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        final String title = preference.getTitle().toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.settings_unlink_inbox);
        builder.setMessage(R.string.settings_unlink_message);

        DialogInterface.OnClickListener linkSelectedListener = new UnlinkConfirmListener(this, title);
        builder.setPositiveButton(android.R.string.ok, linkSelectedListener);
        builder.setNegativeButton(android.R.string.cancel, new CancelClickListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();

        return true;
    }

    /**
     * Registers the listeners removed in onPause, then refreshes every row's progress.
     */
    @Override
    protected void onResume() {
        super.onResume();

        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        SliceApplication.lifecycleTracker.addListener(this);
        updateAllProgress();
    }
}
