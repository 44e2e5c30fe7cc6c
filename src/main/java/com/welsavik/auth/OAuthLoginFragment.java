/*
 * Signs a user in or up through a third-party provider's web page. getActionUrl targets
 * thirdPartyAuthenticate with the provider's account type, and handleCallbackUrl decodes the
 * returned token. A new user on ACTION_LOGIN must first accept a terms dialog, whose answer
 * arrives in onActivityResult. The login result then comes back on the bus as
 * LoggedInEvent.Success, which saves the session and posts the finished event.
 */
package com.welsavik.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.welsavik.common.model.Mailbox;
import com.welsavik.common.model.Provider;
import com.welsavik.common.ui.event.ViewActionEvent;
import com.welsavik.database.dao.ProviderDao;
import com.welsavik.network.job.auth.OAuthLogInJob;
import com.welsavik.network.response.ThirdPartyAuthenticateResponse;

import timber.log.Timber;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OAuthLoginFragment extends OAuthFragment implements OAuthPresenter.OAuthCallback {

    public String email = null;
    public Provider provider = null;
    public Mailbox mailbox = null;

    /**
     * A null parsed response shows the generic error, and a response without a result shows its
     * own error. Only a new user on ACTION_LOGIN is routed through the terms dialog. An existing
     * user, or any other action, logs in at once.
     */
    @Override public void handleCallbackUrl(String callbackUrl) {
        Timber.tag("OAuthLoginFragment").v("handleCallbackUrl");
        String encodedResultJson = presenter.extractResultParam(callbackUrl);
        ThirdPartyAuthenticateResponse response = encodedResultJson != null ? new Gson().fromJson(encodedResultJson, ThirdPartyAuthenticateResponse.class) : null;

        Timber.tag("OAuthLoginFragment").v("response " + response + ", mAction " + action);

        if(response != null) {

            if(response.getResult() != null) {
                Timber.tag("OAuthLoginFragment").v("response.getResult " + response.getResult());
                if(response.getResult().isNewUser() && "ACTION_LOGIN".equals(action)) {
                    // show TOS dialog
                    TOSDialogFragment dialog = new TOSDialogFragment();
                    Bundle dialogBundle = new Bundle();
                    dialogBundle.putBoolean("NEW_USER", response.getResult().isNewUser());
                    dialogBundle.putString("THIRD_PARTY_TOKEN", response.getResult().getThirdPartyAuthenticationToken());
                    dialogBundle.putString("AUTH_ACTION", action);
                    dialog.setArguments(dialogBundle);
                    // 43532 is the request code onActivityResult checks for the dialog's answer.
                    // The token, new-user flag and action travel in the dialog arguments, so the
                    // login can resume from the returned extras.
                    dialog.setTargetFragment(this, 43532);
                    dialog.show(getActivity().getSupportFragmentManager(), "tag");
                } else {
                    // The application id is narrowed to a byte, keeping only its low 8 bits; for
                    // example, 300 becomes 44.
                    component.getAuthController().oAuthLogin(response.getResult().getThirdPartyAuthenticationToken(), response.getResult().isNewUser(), (byte)component.getApplicationId(), action, getAccountType());
                }
            } else {
                showError(response.getError().getError());
            }
        } else {
            showError(getString(R.string.error_open_id));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.tag("OAuthLoginFragment").v("onActivityResult, requestCode " + requestCode + ", resultCode " + resultCode);
        // data must be non-null here, since its extras are read before the request code is
        // checked.
        Bundle bundle = data.getExtras();

        if (requestCode == 43532) {
            if (resultCode == Activity.RESULT_OK) {
                component.getAuthController().oAuthLogin(bundle.getString("THIRD_PARTY_TOKEN"), bundle.getBoolean("NEW_USER"), (byte)component.getApplicationId(), bundle.getString("AUTH_ACTION"), getAccountType());
            } else {
                // Declining the terms posts REJECT_TOS instead of logging in.
                component.getEventBus().post(new ViewActionEvent(ViewAction.REJECT_TOS.name()));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Arguments are read before super.onCreate because the presenter built there calls getEmail
     * and getProvider. provider is read as a Serializable and must be non-null.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        email = args.getString("key_email");
        provider = (Provider)args.getSerializable("key_provider");
        mailbox = (Mailbox)args.get("key_mailbox");

        Timber.tag("OAuthLoginFragment").v("email " + email + ", provider " + provider.getName() + ", mailbox " + mailbox);

        super.onCreate(savedInstanceState);
    }

    /**
     * Event bus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OAuthLogInJob.LoggedInEvent.Success loggedIn) {
        // Login results for other account types are ignored. A match reports sign-up or login,
        // stores the user, request token and login type, then posts the finished event with the
        // new-user flag.
        Timber.tag("OAuthLoginFragment").v("on LoggedInEvent, provider " + provider.getKey());
        if(getAccountType().equals(loggedIn.getAccountType())) {
            if(loggedIn.getNewUser()) {
                component.getAuthController().reportSuccessfulSignUpEvent(getAccountType(), loggedIn.getUser().getId());
            } else {
                component.getAuthController().reportSuccessfulLoginEvent(getAccountType());
            }
            component.getAuthController().saveLoginPreferences(loggedIn.getUser(), loggedIn.getUser().getRequestToken());
            component.getAuthController().saveLoginType(getAccountType());
            postFinishedOpenIdEvent(loggedIn.getNewUser());
        }
    }
    @Override public String getActionUrl() {
        // The provider parameter is the upper-cased account type, so Google gives provider=GOOGLE.
        // The encoded callback URL and login hint follow it.
        String actionUrl = component.getApiBaseUrl() + "/actions/thirdPartyAuthenticate?"
                + encodeParam("provider", getAccountType().toUpperCase()) + "&"
                + encodeParam("callbackUrl", component.getAuthController().getOAuthCallbackUrl()) + "&"
                + encodeParam("loginHint", email);

        Timber.tag("OAuthLoginFragment").v("actionUrl " + actionUrl);
        return actionUrl;
    }

    @Override public String getEmail() {
        return email;
    }

    @Override public Provider getProvider() {
        return provider;
    }

    /**
     * Matches the provider by equals against the three known providers and returns Google, Yahoo
     * or Microsoft; any other provider gives null.
     */
    public String getAccountType() {
        if(provider.equals(ProviderDao.gmailProvider))
            return "Google";
        else if(provider.equals(ProviderDao.yahooProvider))
            return "Yahoo";
        else if(provider.equals(ProviderDao.outlookProvider))
            return "Microsoft";
        return null;
    }
}
