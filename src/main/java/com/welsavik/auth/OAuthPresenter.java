/*
 * Drives the web sign-in page and the error path shared by the OAuth fragments. showPage
 * configures the WebView and installs clients built around this presenter and the callback URL.
 * extractResultParam pulls the encoded JSON out of a returned URL for the callback. onOpenIdFailed
 * and showErrorDialog report and display failures, and dismissing the dialog posts an error
 * FinishedOpenIdEvent. The fragment supplies strings and the activity, so any error dialog must
 * come before clearReferences.
 */
package com.welsavik.auth;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.auth.link.OAuthTouchListener;
import app.auth.link.OAuthWebViewClient;
import app.auth.link.ProgressWebChromeClient;

import com.welsavik.common.model.Provider;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.ui.widget.WebView;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.controller.AbstractAuthController;

import java.net.URLDecoder;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;

public class OAuthPresenter {

    public String email;
    public boolean loadingPage = false;
    public Fragment fragment;
    public OAuthCallback callback;
    public AbstractAuthController authController;
    public Provider provider;
    public AmplitudeHelper amplitudeHelper;
    public EventBus eventBus;

    /**
     * action is only logged, and applicationId and userId are not kept.
     */
    public OAuthPresenter(String email, Provider provider, String action, Fragment fragment, int applicationId, AbstractAuthController authController, AmplitudeHelper amplitudeHelper, String userId, EventBus eventBus, OAuthCallback callback) {
        Timber.tag("OAuthPresenter").v("email " + email + ", action " + action);

        this.email = email;
        this.fragment = fragment;
        this.provider = provider;
        this.authController = authController;
        this.amplitudeHelper = amplitudeHelper;
        this.eventBus = eventBus;
        this.callback = callback;
    }

    /**
     * Resets the progress bar and enables JavaScript. A wide viewport is turned on only when the
     * URL contains yahoo or live.com. Both clients are constructed with this presenter, and the
     * WebView client also gets callbackUrl.
     */
    void showPage(WebView webView, ProgressBar progressBar, String url, String callbackUrl) {
        Timber.tag("OAuthPresenter").v("showPage: " + url);
        progressBar.setProgress(0);
        webView.setOnTouchListener(new OAuthTouchListener(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        if(url.contains("yahoo") || url.contains("live.com")) {
            webView.getSettings().setUseWideViewPort(true);
        }
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSavePassword(false);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setWebViewClient(new OAuthWebViewClient(this, webView, callbackUrl));
        webView.setWebChromeClient(new ProgressWebChromeClient(this, progressBar));
        webView.loadUrl(url);
        loadingPage = false;
    }

    /**
     * After this, showError and showErrorDialog can no longer run, because they read fragment.
     */
    void clearReferences() {
        fragment = null;
        callback = null;
    }

    /**
     * Matches the action ignoring case. Sign-up and login failures go to the auth controller, and
     * a link failure is tracked with the provider name and user id. Any other action, such as
     * ACTION_EDIT, records nothing.
     */
    void onOpenIdFailed(String action, String message, String userId) {
        String providerName = provider.getName();
        if("ACTION_SIGNUP".equalsIgnoreCase(action)) {
            authController.reportFailedSignUpEvent(providerName, message);
        } else if("ACTION_LOGIN".equalsIgnoreCase(action)) {
            authController.reportFailedLoginEvent(providerName, message);
        } else if("ACTION_LINK".equalsIgnoreCase(action)) {
            AmplitudeHelper.EventProperties properties = new AmplitudeHelper.EventProperties();
            if(providerName != null) {
                properties.set("Mail Provider", providerName);
            }
            properties.set("External Id", userId);
            amplitudeHelper.trackEventWithProperties("Link Inbox Failed", properties);
        }
    }

    void showError(String message) {
        showErrorDialog(message);
    }

    /**
     * A null message falls back to the generic OpenID error text.
     */
    void showErrorDialog(String message) {
        Bundle args = new Bundle();
        args.putString("key_title", fragment.getString(R.string.error_title));
        if (message != null) {
            args.putString("key_message", message);

        } else {
            args.putString("key_message", fragment.getString(R.string.error_open_id));
        }

        // The receiver's Handler uses the calling thread's looper. Whatever result code comes
        // back, it posts an error event with no action or email.
        ResultReceiver receiver = new ResultReceiver(new Handler()) {
            @Override public void onReceiveResult(int resultCode, Bundle resultData) {
                    Timber.tag("OAuthPresenter").v("post open id error");
                    eventBus.post(new FinishedOpenIdEvent(true, false, null, null));
            }
        };
        args.putParcelable("key_result_receiver", receiver);
        args.putString("key_button_message_positive", fragment.getString(android.R.string.ok));

        DialogFragmentManager.showDialogFragment(fragment.getActivity(), DialogFragmentManager.DialogType.ALERT, args);
    }

    /**
     * Event that ends the flow. The constructor takes an action but stores only error, newUser and
     * email.
     */
    public static class FinishedOpenIdEvent {
        public boolean error = false;
        public boolean newUser = false;
        public String email = null;

        public FinishedOpenIdEvent(boolean error, boolean newUser, String action, String email) {
            this.error = error;
            this.newUser = newUser;
            this.email = email;
        }
    }

    /**
     * Returns the URL-decoded value after the first result=, up to the next & or the end, or null
     * when it is absent; for example, cb?result=%7B%7D&x=1 yields {}. A match at index 0 is not
     * accepted, because the check is index > 0.
     */
    public String extractResultParam(String callbackUrl) {
        String result = null;
        String resultParam = "result=";

        int index = callbackUrl.indexOf(resultParam);
        if(index > 0) {
            int endIndex = callbackUrl.indexOf("&", index);
            Timber.tag("OAuthPresenter").v("index " + index + ", endIndex " + endIndex);
            if(endIndex > -1) {
                result = callbackUrl.substring(index + resultParam.length(), endIndex);
            } else {
                result = callbackUrl.substring(index + resultParam.length());
            }

        }

        if(result != null) {
            result = URLDecoder.decode(result);
        }

        return result;
    }

    /**
     * Implemented by the fragments, which decode the result parameter of the URL they are given.
     */
    public interface OAuthCallback {
        void handleCallbackUrl(String callbackUrl);
    }
}
