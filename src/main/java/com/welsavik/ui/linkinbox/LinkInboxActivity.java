/*
 * Activity that runs the inbox-linking flow in one container, swapping fragments as event-bus
 * events arrive. onCreate shows LinkInboxFragment and registers for events, and onDestroy
 * unregisters. ViewActionEvents push the matching screen. A finished link, by password or OpenID,
 * leads to Amazon login or bootstrap, depending on whether the saved user already has an Amazon
 * account. If that transition throws IllegalStateException, openIdLinked defers it until
 * onPostResume.
 */
package com.welsavik.ui.linkinbox;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.ui.binding.FrameLayoutBinding;
import app.slice.order.AppConfig;

import com.welsavik.R;
import com.welsavik.amazon.ui.AmazonLearnMoreFragment;
import com.welsavik.amazon.ui.AmazonLoginFragment;
import com.welsavik.auth.ICloud2FactorInfoFragment;
import com.welsavik.auth.LinkInboxFragment;
import com.welsavik.auth.LinkInboxPasswordFragment;
import com.welsavik.auth.LinkOtherInboxOnWebFragment;
import com.welsavik.auth.OAuthLinkInboxFragment;
import com.welsavik.auth.OAuthPresenter;
import com.welsavik.auth.PrivacyFragment;
import com.welsavik.auth.ViewAction;
import com.welsavik.common.ui.event.ViewActionEvent;
import com.welsavik.common.ui.utils.ActivityHelper;
import com.welsavik.database.SliceDB;
import com.welsavik.ui.common.base.BaseAuthActivity;

import androidx.databinding.DataBindingUtil;

import java.util.Objects;

import timber.log.Timber;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the inbox linking flow for the user.
 */
public class LinkInboxActivity extends BaseAuthActivity {

    /**
     * Holds the inflated layout; its rootContainer id is the container every showFragment call
     * replaces into.
     */
    public FrameLayoutBinding binding;

    /**
     * Set in onCreate and null before it, so onActivityResult depends on onCreate having run.
     */
    public FragmentManager fragmentManager = null;
    /**
     * Set when showing the next screen after an OpenID link threw IllegalStateException;
     * onPostResume clears it and retries.
     */
    public boolean openIdLinked = false;


    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        Timber.tag("LinkInboxActivity").v("requestCode " + requestCode + " responseCode " + responseCode);
        // Only these two request codes are forwarded. The fragment is found by its class name
        // because showFragment uses the class name as the tag.
        if (requestCode == 19544 || requestCode == 19543) {
            AmazonLoginFragment loginFragment = (AmazonLoginFragment) fragmentManager.findFragmentByTag(AmazonLoginFragment.class.getName());
            // If the Amazon login page is no longer in the fragment manager, the result is
            // dropped.
            if (loginFragment != null) {
                loginFragment.onActivityResult(requestCode, responseCode, intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first page is never on the back stack, so this counts only pushed screens. With one
        // entry, back finishes the activity instead of returning to the first page.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_simplepane2);
        fragmentManager = getSupportFragmentManager();

        Bundle extras = new Bundle();
        extras.putString("key_google_client_id", AppConfig.getGoogleClientId());
        // The first fragment is shown without a back-stack entry. It receives the Google client id
        // under "key_google_client_id". A recreated activity keeps the pages it had.
        if (savedInstanceState == null) {
            showFragment(LinkInboxFragment.class.getName(), extras, false);
        }

        // Registered after the first page is queued; onDestroy unregisters it.
        eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    /**
     * Actions are matched by enum name. The Amazon actions come from the separate
     * com.welsavik.amazon.ui.ViewAction enum. Each matched screen is added to the back stack, and any
     * action not matched is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewActionEvent viewActionEvent) {
        if (viewActionEvent.getAction().equals(ViewAction.OPEN_PRIVACY.name())) {
            showFragment(PrivacyFragment.class.getName(), viewActionEvent.getData(), true);
        } else if (viewActionEvent.getAction().equals(ViewAction.OPEN_LINK_OTHER_INBOX.name())) {
            showFragment(LinkOtherInboxOnWebFragment.class.getName(), viewActionEvent.getData(), true);
        } else if (viewActionEvent.getAction().equals(ViewAction.OPEN_ICLOUD_TWO_FACTOR_INFO.name())) {
            showFragment(ICloud2FactorInfoFragment.class.getName(), viewActionEvent.getData(), true);
        } else if (viewActionEvent.getAction().equals(ViewAction.OPEN_LINK_INBOX_PASSWORD.name())) {
            showFragment(LinkInboxPasswordFragment.class.getName(), viewActionEvent.getData(), true);
        } else if (viewActionEvent.getAction().equals(ViewAction.OPEN_OPENID.name())) {
            showFragment(OAuthLinkInboxFragment.class.getName(), viewActionEvent.getData(), true);
        } else if (viewActionEvent.getAction().equals(com.welsavik.amazon.ui.ViewAction.OPEN_AMAZON_LOGIN.name())) {
            // withBootstrapSource writes the page source into the event's own bundle, or into a
            // new one when the event carried none.
            showFragment(AmazonLoginFragment.class.getName(), withBootstrapSource(viewActionEvent.getData()), true);
        } else if (viewActionEvent.getAction().equals(com.welsavik.amazon.ui.ViewAction.OPEN_AMAZON_LEARN_MORE.name())) {
            showFragment(AmazonLearnMoreFragment.class.getName(), withBootstrapSource(viewActionEvent.getData()), true);
        } else if (viewActionEvent.getAction().equals(com.welsavik.amazon.ui.ViewAction.CLOSE_AMAZON_LOGIN.name()) || viewActionEvent.getAction().equals(com.welsavik.amazon.ui.ViewAction.SKIP_AMAZON_LOGIN.name())) {
            Timber.tag("LinkInboxActivity").d("event.finishAmazon is true");
            // Closing or skipping Amazon login pushes bootstrap with no extras, so it also becomes
            // a back-stack entry.
            showFragment(BootstrapFragment.class.getName(), null, true);
        } else if (viewActionEvent.getAction().equals(ViewAction.CLOSE_BOOTSTRAP.name())) {
            finish();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Set up the toolbar.
        ActivityHelper.trySetActionBar(this, R.id.toolbar);
        // Wires the toolbar's up button once the content view exists.
        ActivityHelper.setupToolbarUpButton(this, R.id.toolbar);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        Timber.tag("LinkInboxActivity").v("onPostResume , mOpenIdLinked " + openIdLinked);
        // If showing the next fragment failed in onEvent(OAuthPresenter.FinishedOpenIdEvent event),
        // it is shown here instead.
        if (openIdLinked) {
            // Cleared before the retry, so each recorded failure leads to at most one deferred
            // attempt here.
            openIdLinked = false;

            showInitialFragment();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LinkInboxPasswordFragment.LinkedInboxEvent event) {
        Timber.tag("LinkInboxActivity").v("on LinkInboxFinished ");
        // The toast text fills the linked address into the inbox_x_linked format string.
        Toast.makeText(this, String.format(getString(R.string.inbox_x_linked), event.email), Toast.LENGTH_LONG).show();
        // Password linking continues to the same Amazon-or-bootstrap choice as the OpenID path.
        showInitialFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final OAuthPresenter.FinishedOpenIdEvent event) {
        if(!event.error){
            Toast.makeText(this, String.format(getString(R.string.inbox_x_linked), event.email), Toast.LENGTH_LONG).show();
            try {
                // If this throws IllegalStateException, the screen change is not lost; the flag
                // below makes onPostResume redo it.
                this.showInitialFragment();
            } catch (IllegalStateException e) {
                openIdLinked = true;
            }
        } else {
            // A failed OpenID link closes the whole flow without a message.
            finish();
        }
    }


    /**
     * Chooses the screen after a successful link. With no Amazon account linked for the saved user id it
     * goes to Amazon login, otherwise to bootstrap. Either screen is pushed onto the back stack.
     */
    public final void showInitialFragment() {
        String userId = preferences.getUserId();
        // Fails fast with NullPointerException if the database was never injected, even though the
        // lookup goes through the static SliceDB.linkedAccountDao.
        Objects.requireNonNull(database);
        // A null result from the DAO means this user has no Amazon account, so the login page
        // comes next.
        if (SliceDB.linkedAccountDao.getAmazonAccount(userId) == null) {
            // Passing null yields a new bundle holding only the "Bootstrap" page source.
            showFragment(AmazonLoginFragment.class.getName(), withBootstrapSource(null), true);
        } else {
            showFragment(BootstrapFragment.class.getName(), null, true);
        }
    }

    public final void showFragment(String tag, Bundle extras, boolean addToBackStack) {
        // The class name serves as both fragment name and tag, which is what lets onActivityResult
        // find AmazonLoginFragment by tag.
        ActivityHelper.replaceFragment(this, tag, tag, binding.rootContainer.getId(), extras, addToBackStack);
    }

    public final Bundle withBootstrapSource(Bundle data) {
        // A non-null bundle is changed in place and returned; for example, null becomes a new
        // bundle holding key_page_source = "Bootstrap".
        Bundle bundle = (data == null) ? new Bundle() : data;
        bundle.putString("key_page_source", "Bootstrap");
        return bundle;
    }
}
