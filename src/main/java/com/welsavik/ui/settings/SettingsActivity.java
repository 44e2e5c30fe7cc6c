/*
 * Hosts the settings screens in a single-pane activity. On first creation onCreate reads the last
 * path segment of a VIEW intent: two values start a linking activity and finish this one, and
 * hide_merchants sets the flag that createFragment reads to choose HideMerchantsFragment over
 * SettingsFragment. While started, ViewActionEvents from the bus swap the matching fragment into
 * the root container and add it to the back stack. Back pops those entries first and, once none
 * are left, finishes, opening home first for a deep-link launch. onResume acts on the
 * key_fix_mailbox and key_fix_amazon intent actions and removes the extra each one uses.
 */
package com.welsavik.ui.settings;

import timber.log.Timber;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.auth.link.IntentFactory;

import com.welsavik.R;
import com.welsavik.auth.ICloud2FactorInfoFragment;
import com.welsavik.auth.LinkInboxPasswordFragment;
import com.welsavik.auth.OAuthLinkInboxFragment;
import com.welsavik.common.model.LinkedAccount;
import com.welsavik.common.model.Mailbox;
import com.welsavik.common.model.Provider;
import com.welsavik.common.model.User;
import com.welsavik.common.ui.event.ViewActionEvent;
import com.welsavik.common.ui.utils.ActivityHelper;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.database.dao.ProviderDao;
import com.welsavik.ui.common.SimpleSinglePaneActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity for Settings UI.
 */

public class SettingsActivity extends SimpleSinglePaneActivity {


    //---------------------- START
    public boolean mLaunchedFromDeepLink = false;
    /**
     * Read by createFragment; set only by a hide_merchants deep link on first creation, so it
     * stays false after recreation.
     */
    public boolean mDeepLinkToHideMerchants = false;

    @Override
    public Fragment createFragment() {
        if (mDeepLinkToHideMerchants){
            return new HideMerchantsFragment();
        }
        return new SettingsFragment();
    }

    @Override
    public boolean showToolbar() {
        return true;
    }

    @Override
    public boolean displayHomeAsUp() {
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_simplepane2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Deep links are parsed only on first creation. Only the launch flag is saved and
        // restored on recreation.
        if (savedInstanceState == null){
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                String dataString = intent.getDataString();
                if (Intent.ACTION_VIEW.equals(action) && dataString != null) {
                    // Takes the text after the last slash, e.g. a/b/hide_merchants gives
                    // hide_merchants; with no slash lastIndexOf returns -1, so the whole string is
                    // used.
                    String path = dataString.substring(dataString.lastIndexOf("/") + 1);
                    Timber.tag("SettingsActivity").v("path is " + path);
                    if (path != null) {
                        // Any VIEW intent with data counts as a deep link here, even when the path
                        // matches none of the cases below.
                        mLaunchedFromDeepLink = true;
                        if ("link_inbox".equals(path)) {
                            startActivity(IntentFactory.createLinkInboxIntent(this));
                            // Finishing right after starting the linking screen keeps this
                            // activity from remaining beneath it.
                            finish();
                        } else if ("link_amazon".equals(path)) {
                            startActivity(IntentFactory.createLinkAmazonIntent(this, new Bundle()));
                            finish();
                        } else if ("hide_merchants".equals(path)) {
                            mDeepLinkToHideMerchants = true;
                        }
                    }
                }
            }
            Timber.tag("SettingsActivity").v("checkForDeepLink, mDeepLinkToHideMerchant " + mDeepLinkToHideMerchants);
        } else {
            mLaunchedFromDeepLink = savedInstanceState.getBoolean("key_launched_from_deep_link", false);
        }
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreate reads back on recreation.
        outState.putBoolean("key_launched_from_deep_link", mLaunchedFromDeepLink);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.welsavik.R.menu.settings, menu);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, so a ViewActionEvent posted while
        // stopped is not handled here.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Fragments added by showFragment with addToBackstack true are popped one per press before
        // the activity itself finishes.
        if (getSupportFragmentManager().getBackStackEntryCount()> 0){
            getSupportFragmentManager().popBackStack();
        } else {
            if (mLaunchedFromDeepLink) {
                // A deep-link launch opens the home screen before this activity finishes.
                startActivity(IntentFactory.createHomeIntent(this));
            }
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewActionEvent action) {
        // Matches the action string against enum names from both this package's ViewAction and the
        // auth package's ViewAction.
        if (action.getAction().equals(ViewAction.OPEN_ABOUT.name())) {
            showFragment("TAG_ABOUT", AboutFragment.class.getName(), action.getData(), true);
        } else if (action.getAction().equals(ViewAction.OPEN_HIDE_FREE.name())) {
            showFragment("TAG_HIDE_FREE", HideFreeFragment.class.getName(), action.getData(), true);
        } else if (action.getAction().equals(ViewAction.OPEN_HIDE_MERCHANTS.name())) {
            showFragment("TAG_HIDE_MERCHANTS", HideMerchantsFragment.class.getName(), action.getData(), true);
        } else if (action.getAction().equals(com.welsavik.auth.ViewAction.OPEN_ICLOUD_TWO_FACTOR_INFO.name())) {
            showFragment("TAG_ICLOUD_TWO_FACTOR_INFO", ICloud2FactorInfoFragment.class.getName(), action.getData(), true);
        } else if (action.getAction().equals(com.welsavik.auth.ViewAction.OPEN_LINK_INBOX_PASSWORD.name())) {
            showFragment("TAG_LINK_PASSWORD", LinkInboxPasswordFragment.class.getName(), action.getData(), true);
        } else if (action.getAction().equals(com.welsavik.auth.ViewAction.OPEN_OPENID.name())) {
            // getData must hold a Provider under key_provider here; for the Gmail provider no
            // fragment is shown and the keyboard is left as it is.
            Provider provider = (Provider) action.getData().getSerializable("key_provider");
            if (!ProviderDao.gmailProvider.equals(provider)) {
                showFragment("TAG_OAUTH", OAuthLinkInboxFragment.class.getName(), action.getData(), true);
                UIHelper.hideKeyboard(this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home button acts like back; menu items other than home and logout go to the
        // superclass.
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case com.welsavik.R.id.mnuLogout:
                authController.logoutAndShowSplash(this);
                break;
            default:
                handled = false;
        }
        if (!handled) {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    //---------------------- UTILITY METHODS

    public final void showFragment(final String tag, final String name, final Bundle data,
                              final boolean addToBackstack) {
        // Replaces the content of root_container with the fragment named by its class name,
        // passing data along.
        ActivityHelper.replaceFragment(this, tag, name, R.id.root_container, data, addToBackstack);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Intents without extras skip both fix actions.
        if (getIntent().getExtras() != null) {
            String action = getIntent().getAction();

            if ("key_fix_mailbox".equals(action)) {
                Mailbox box = (Mailbox) getIntent().getSerializableExtra("key_mailbox");
                if (box != null) {
                    IntentFactory.fixMailbox(box, database.providerDao, eventBus);
                    // Removing key_mailbox means a later onResume with the same intent finds no
                    // mailbox and does not repeat the fix.
                    getIntent().removeExtra("key_mailbox");
                }
            } else if ("key_fix_amazon".equals(action)) {
                // The Amazon account is looked up by the current user's id; with no user or no
                // account nothing is started.
                LinkedAccount account = null;
                User user = database.userDao.getUser();
                if (user != null) {
                    account = database.linkedAccountDao.getAmazonAccount(user.getId());
                }
                if (account != null) {
                    Bundle extra = new Bundle();
                    extra.putString("key_email", account.getLogin());
                    extra.putString("key_page_source", "Settings");
                    extra.putBoolean("key_fix_amazon", true);
                    startActivity(IntentFactory.createLinkAmazonIntent(this, extra));
                }
                // The extra is removed whether or not an account was found.
                getIntent().removeExtra("key_fix_amazon");
            }
        }
    }
}
