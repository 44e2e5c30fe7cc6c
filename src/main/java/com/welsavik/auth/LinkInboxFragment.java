/*
 * Hosts the screen where an email is entered to link a mailbox, and acts as the view for
 * LinkInboxPresenter's contract. onCreate builds the presenter and an EmailInputState from
 * AppDependencies, and onCreateView hands both to the data binding. The presenter's linkController
 * is started in onStart and unregistered from its event bus in onStop. The fragment itself stays
 * registered on the app event bus from onCreate to onDestroy, which is how it receives
 * CreateMailboxJob results.
 */
package com.welsavik.auth;

import androidx.appcompat.app.AppCompatActivity;
import com.welsavik.common.ui.utils.ActivityHelper;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.auth.link.EmailAutoCompleteAdapter;
import app.auth.link.EmailInputState;
import app.auth.link.GoogleAuthController;
import app.auth.link.InboxItemClickListener;
import app.auth.link.IntentFactory;
import app.auth.link.MailboxAdapter;
import app.auth.link.MailboxChooserListener;
import app.di.AppDependencies;

import com.welsavik.auth.databinding.FragmentLinkInboxBinding;
import com.welsavik.common.model.Mailbox;
import com.welsavik.common.model.Provider;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.common.utils.Utilities;
import com.welsavik.database.dao.ProviderDao;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.job.mailbox.CreateMailboxJob;


import java.util.HashMap;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;


public class LinkInboxFragment extends Fragment implements LinkInboxPresenter.LinkInboxFragmentContract {
    public FragmentLinkInboxBinding binding;

    @Inject
    public AppDependencies dependencies;
    public LinkInboxPresenter presenter;
    public EmailInputState viewModel;

    @Override
    public void linkInbox(Provider provider, String userId) {
        // Hands the provider and user id to IntentFactory with the action ACTION_LINK and the app
        // event bus.
        IntentFactory.openLinkFlow(provider, "ACTION_LINK", null, userId, this.dependencies.getEventBus());
    }

    @Override
    public void showMailboxes(String email, Mailbox[] providers) {
        // Puts the email into the which_email_service format string to build the dialog title.
        String message = String.format(getString(R.string.which_email_service), new Object[]{email});
        UIHelper.hideKeyboard(getActivity(), this.binding.emailInput.getWindowToken());
        MailboxAdapter adapter = new MailboxAdapter(getActivity(), R.layout.mail_provider_picker_item, providers);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(message);
        builder.setAdapter(adapter, new MailboxChooserListener(this, providers));
        builder.create().show();
        UIHelper.hideKeyboard(getActivity(), this.binding.emailInput.getWindowToken());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LinkInboxPresenter presenter = this.presenter;
        Timber.tag("LinkInboxPresenter").v("onActivityResult " + requestCode);
        // Set when the request code is consumed here; any other code is passed on to the Fragment
        // default.
        boolean isHandled = false;
        // Result of the Google sign-in flow
        if (requestCode == 10000) {
            Timber.tag("LinkInboxPresenter").v("handleGoogleLoginResponse");
            // Forwards the sign-in data with the presenter's action type and ACTION_LINK;
            // resultCode is not checked on this path.
            presenter.linkController.handleSignInResult(data, presenter.actionType, "ACTION_LINK");
            isHandled = true;
        }
        if (!isHandled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @Inject field is filled by hand here, from the component's provider.
        this.dependencies = IntentFactory.getComponent().dependenciesProvider.get();
        // A null bundle means a first creation, so the screen is tracked once and not again when
        // the fragment is recreated from saved state.
        if (savedInstanceState == null) {
            this.dependencies.getAmplitudeHelper().trackScreen("Link Inbox");
        }
        // This must follow the assignment above, since every argument comes from dependencies.
        this.presenter = new LinkInboxPresenter(this, this.dependencies.getDaoFactory(), this.dependencies.getAmplitudeHelper(), this.dependencies.getEventBus(), this.dependencies.getGoogleClientId(), 1, this.dependencies.getAuthController(), this.dependencies.getMailboxController());
        this.viewModel = new EmailInputState("");
        // Pairs with the unregister in onDestroy, so CreatedMailboxEvent is delivered for the
        // whole fragment life, even while its view is gone.
        this.dependencies.getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent and attachToParent false, so the container is not used here.
        this.binding = (FragmentLinkInboxBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_link_inbox, null, false, null);
        this.binding.setPresenter(this.presenter);
        this.binding.setViewModel(this.viewModel);
        // The adapter and item click listener go onto the bound email field.
        // executePendingBindings then applies the presenter and viewModel at once instead of on a
        // later frame.
        this.binding.emailInput.setAdapter(new EmailAutoCompleteAdapter(getActivity(), R.layout.account_item));
        this.binding.emailInput.setOnItemClickListener(new InboxItemClickListener(this));
        this.binding.executePendingBindings();
        return this.binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the presenter's view and controller references and drops the presenter. The null
        // check keeps a second pass from failing in this block.
        LinkInboxPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.view = null;
            presenter.linkController = null;
            this.presenter = null;
        }
        this.dependencies.getEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final CreateMailboxJob.CreatedMailboxEvent ev) {
        Timber.tag("LinkInboxFragment").v(new StringBuilder("on CreateMailboxJob.CreatedMailboxEvent :").append(ev.isSuccess()).append(", provider ").append(ev.getProvider()).toString());
        // The progress dialog is dismissed for every event, whatever its provider or result.
        DialogFragmentManager.dismissDialogFragment(getActivity(), DialogFragmentManager.DialogType.PROGRESS);
        // Only Gmail results are handled; events for other providers end after the dialog is
        // dismissed.
        if (ProviderDao.gmailProvider.equals(ev.getProvider())) {
            if (ev.isSuccess()) {
                // On success, the stored mailbox found by the event's email gets status code 200
                // and is saved. If none is stored, this step is skipped but the rest still runs.
                Mailbox mailbox = this.dependencies.getDaoFactory().getMailboxDao().findByEmail(ev.getMailbox().getEmail());
                if (mailbox != null) {
                    Mailbox.Status status = new Mailbox.Status();
                    status.setCode(200);
                    mailbox.setStatus(status);
                    this.dependencies.getDaoFactory().getMailboxDao().saveMailbox(mailbox);
                }
                this.dependencies.getEventBus().post(new LinkInboxPasswordFragment.LinkedInboxEvent(ev.getMailbox().getEmail()));
                // Runs after LinkedInboxEvent is posted, and is followed by reporting the link to
                // the three analytics helpers with Manual as the type.
                this.dependencies.logout();
                AmplitudeHelper.EventProperties eventProperties = new AmplitudeHelper.EventProperties();
                eventProperties.set("Type", "Manual");
                eventProperties.set("External Id", this.dependencies.getUserId());
                eventProperties.set("Mail Provider", ev.getProvider().getName());
                this.dependencies.getAmplitudeHelper().trackEventWithProperties("Linked Inbox", eventProperties);
                HashMap<String, String> localParams = new HashMap<>();
                localParams.put("Type", "Manual");
                localParams.put("Mail_Provider", ev.getProvider().getName());
                this.dependencies.getFirebaseHelper().trackEvent("Link_Inbox", localParams);
                this.dependencies.getBranchHelper().trackCompletedAction("Linked Inbox");
            } else {
                String error;
                // Error code 3 shows the event's own error text after sanitizing it, and every
                // other code shows the error_linking_inbox string. The chosen text is also sent as
                // the Message property.
                if (ev.getError().getCode() == 3) {
                    error = Utilities.sanitizeResponseError(ev.getError().getError());
                } else {
                    error = getString(R.string.error_linking_inbox);
                }
                ActivityHelper.showError((AppCompatActivity) getActivity(), error, null);
                AmplitudeHelper.EventProperties eventProperties2 = new AmplitudeHelper.EventProperties();
                eventProperties2.set("Type", "Manual");
                eventProperties2.set("External Id", this.dependencies.getUserId());
                eventProperties2.set("Mail Provider", ev.getProvider().getName());
                eventProperties2.set("Message", error);
                this.dependencies.getAmplitudeHelper().trackEventWithProperties("Link Inbox Failed", eventProperties2);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // presenter is built in onCreate, which runs before onStart, so it is not null here.
        this.presenter.linkController.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.tag("LinkInboxFragment").v("onStop");
        // Unregisters only the controller from its event bus; the fragment stays registered until
        // onDestroy.
        GoogleAuthController controller = this.presenter.linkController;
        controller.eventBus.unregister(controller);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }
}
