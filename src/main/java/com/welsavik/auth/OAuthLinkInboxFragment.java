/*
 * Links or re-authorizes a mailbox through the provider's web sign-in. getActionUrl points the
 * page at the authorizeMailbox action. handleCallbackUrl decodes the returned JSON and starts a
 * create or password-update job chosen by action. The job's result event then arrives on the bus
 * and either finishes the flow or shows an error.
 */
package com.welsavik.auth;

import android.os.Bundle;

import com.google.gson.Gson;
import com.welsavik.common.model.Mailbox;
import com.welsavik.common.model.Provider;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.utils.Utilities;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.mailbox.CreateMailboxJob;
import com.welsavik.network.job.mailbox.UpdateMailboxPasswordJob;
import com.welsavik.network.response.AuthorizeMailboxResponse;

import timber.log.Timber;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OAuthLinkInboxFragment extends OAuthFragment implements OAuthPresenter.OAuthCallback {

    public String email = null;
    public Provider provider = null;
    public Mailbox mailbox = null;

    /**
     * A missing result parameter, or JSON that parses to null, shows the generic error. A response
     * without a result shows its own error text. With a result, ACTION_LINK creates a mailbox,
     * ACTION_EDIT updates the given mailbox with the token, and any other action does nothing.
     */
    @Override public void handleCallbackUrl(String callbackUrl) {
        Timber.tag("OAuthLinkInboxFragment").v("handleCallbackUrl");

        String encodedResultJson = presenter.extractResultParam(callbackUrl);
        AuthorizeMailboxResponse response = encodedResultJson != null ? new Gson().fromJson(encodedResultJson, AuthorizeMailboxResponse.class) : null;

        Timber.tag("OAuthLinkInboxFragment").v("response " + response + ", mAction " + action);

        if(response != null) {

            if(response.getResult() != null) {
                Timber.tag("OAuthLinkInboxFragment").v("response.getResult " + response.getResult());
                String tokenString = response.getResult().getMailboxAuthorizationToken();

                if("ACTION_LINK".equals(action)) {
                    component.getMailboxController().createOauthMailbox(provider, tokenString);

                } else if("ACTION_EDIT".equals(action)) {
                    component.getMailboxController().updateOauthMailboxPassword(mailbox, tokenString);
                }
            } else {
                showError(response.getError().getError());
            }
        } else {
            showError(getString(R.string.error_open_id));
        }
    }

    /**
     * Arguments are read before super.onCreate, which needs getEmail and getProvider to build the
     * presenter. provider must be non-null, because its name is logged.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        email = args.getString("key_email");
        provider = (Provider) args.get("key_provider");
        mailbox = (Mailbox)args.get("key_mailbox");

        Timber.tag("OAuthLinkInboxFragment").v("email " + email + ", provider " + provider.getName() + ", mailbox " + mailbox);

        super.onCreate(savedInstanceState);
    }

    @Override public String getActionUrl() {
        String providerString = BaseJob.createHref(component.getApiBaseUrl(), "/providers/", provider.getId());
        String actionUrl = component.getApiBaseUrl() + "/actions/authorizeMailbox?"
                + encodeParam("provider", providerString) + "&"
                + encodeParam("callbackUrl", component.getAuthController().getOAuthCallbackUrl()) + "&"
                + encodeParam("loginHint", email);

        Timber.tag("OAuthLinkInboxFragment").v("actionUrl " + actionUrl);

        return actionUrl;
    }

    @Override public String getEmail() {
        return email;
    }

    @Override public Provider getProvider() {
        return provider;
    }

    /**
     * Event bus
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateMailboxJob.CreatedMailboxEvent event) {
        // Handles the create job's result on the main thread. Success runs
        // onSuccessfulLinkedMailbox, and failure shows the error text after passing it through
        // sanitizeResponseError.
        Timber.tag("OAuthLinkInboxFragment").v("on CreatedMailboxEvent :" + event.isSuccess());
        if(event.isSuccess()) {
            onSuccessfulLinkedMailbox();
        } else {
            showError(Utilities.sanitizeResponseError(event.getError().getError()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateMailboxPasswordJob.UpdatedMailboxPasswordEvent event) {
        Timber.tag("OAuthLinkInboxFragment").v("on UpdatedMailboxPasswordEvent :" + event.isSuccess());

        // Dismisses the progress dialog before either outcome. On failure the error text is shown
        // as it arrives.
        DialogFragmentManager.dismissDialogFragment(getActivity(), DialogFragmentManager.DialogType.PROGRESS);

        if(event.isSuccess()) {
            onSuccessfulLinkedMailbox();
        } else {
            showError(event.getError().getError());
        }
    }
}
