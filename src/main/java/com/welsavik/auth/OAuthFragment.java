/*
 * Hosts a provider's sign-in page in a WebView and turns the outcome into event-bus posts.
 * Subclasses supply the start URL, email and provider. onCreate builds an OAuthPresenter from
 * them, and onCreateView clears cookies and has the presenter load the page. The returned URL goes
 * back to the subclass through the callback. Failures pass through showError, and success ends in
 * postFinishedOpenIdEvent.
 */
package com.welsavik.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.auth.link.IntentFactory;
import app.di.AppDependencies;

import com.welsavik.auth.databinding.FragmentOauthBinding;
import com.welsavik.common.model.Provider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.inject.Inject;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OAuthFragment extends Fragment implements OAuthPresenter.OAuthCallback {

    @Inject
    public AppDependencies component;

    public OAuthPresenter presenter;
    public FragmentOauthBinding binding;
    public boolean showOpenIdTopPadding = false;
    public String action;

    /**
     * Only valid on an OAuthLinkInboxFragment because of the cast. It reports the link, logs out
     * through the component, then posts a non-error finished event.
     */
    public void onSuccessfulLinkedMailbox() {
        Timber.tag("OAuthFragment").v("on onSuccessfulLinkedMailbox");
        component.getAuthController().reportSuccessfulLinkInboxEvent(component.getUserId(), ((OAuthLinkInboxFragment) this).provider.getName());

        component.logout();
        postFinishedOpenIdEvent(false);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        component = IntentFactory.getComponent().dependenciesProvider.get();
        // Arguments must be non-null. Subclasses set their fields before calling this, since
        // getEmail and getProvider feed the presenter built below.
        Bundle args = getArguments();
        showOpenIdTopPadding = args.getBoolean("key_show_openid_top_padding");
        action = args.getString("key_action");

        presenter = new OAuthPresenter(getEmail(), getProvider(), action, this, component.getApplicationId(), component.getAuthController(), component.getAmplitudeHelper(), component.getUserId(), component.getEventBus(), this);

        // Runs only on first creation, and a null provider name is left out of the properties.
        if(savedInstanceState == null) {
            JSONObject properties = new JSONObject();
            String providerString = getProvider().getName();
            if(providerString != null) {
                try {
                    properties.put("Mail Provider", providerString);
                } catch(JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentOauthBinding.inflate(inflater);
        if(showOpenIdTopPadding) binding.topPadding.setVisibility(View.VISIBLE);
        else binding.topPadding.setVisibility(View.GONE);

        // Clears every stored WebView cookie first, so the provider page loads without cookies
        // from an earlier session.
        CookieSyncManager.createInstance(getContext());
        CookieManager.getInstance().removeAllCookie();

        presenter.showPage(binding.webView, binding.progressBar, getActionUrl(), component.getAuthController().getOAuthCallbackUrl());

        return binding.getRoot();
    }

    @Override public void onDestroy() {
        binding.webView.destroy();
        if(presenter != null) {
            presenter.clearReferences();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override public void onStart() {
        super.onStart();
        // The fragment is registered only while started, so job results posted while it is stopped
        // do not reach subclass subscribers.
        component.getEventBus().register(this);
    }

    @Override public void onStop() {
        super.onStop();
        component.getEventBus().unregister(this);
    }

    /**
     * Form-encodes the value as UTF-8: ("loginHint", null) gives "loginHint=", and an
     * UnsupportedEncodingException yields an empty string.
     */
    public String encodeParam(String key, String value) {
        String encodedParam = "";

        try {
            if(value == null) value = "";
            encodedParam = key + "=" + URLEncoder.encode(value, "UTF-8");

        } catch(UnsupportedEncodingException e) {
        }

        return encodedParam;
    }

    /**
     * Records the failure for the current action, then shows the dialog whose dismissal posts an
     * error event.
     */
    public void showError(String message) {
        presenter.onOpenIdFailed(action, message, component.getUserId());
        presenter.showError(message);
    }

    public void postFinishedOpenIdEvent(boolean newUser) {
        component.getEventBus().post(new OAuthPresenter.FinishedOpenIdEvent(false, newUser, action, getEmail()));
    }

    public abstract String getActionUrl();
    public abstract String getEmail();
    public abstract Provider getProvider();
}
