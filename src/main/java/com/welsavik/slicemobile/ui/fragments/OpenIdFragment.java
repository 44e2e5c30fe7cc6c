/*
 * Loads a sign-in URL, passed in the fragment arguments, into a web view. Cookies are cleared
 * first, and an encoded token is appended when the URL contains "openid" and the session is
 * already logged in. Building the view reads "key_data" and "key_action", configures the web view
 * and sets the activity result to canceled, so leaving early reports cancellation. While resumed,
 * the fragment is registered with the lifecycle tracker, and a GETUSER action status is passed to
 * a runnable on the UI thread. The Initialize task saves the current user in the background for a
 * login or signup action, then marks signup, sets RESULT_OK and finishes the activity.
 */
package com.welsavik.slicemobile.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.ui.views.WebView;
import com.welsavik.slicemobile.utils.AccountUtils;
import com.welsavik.slicemobile.utils.ActionStatus.ActionState;
import com.welsavik.slicemobile.utils.ActionStatus.ActionType;
import com.welsavik.slicemobile.utils.RequestType;
import com.welsavik.slicemobile.utils.StateListener;

import java.net.URLEncoder;

public class OpenIdFragment extends Fragment implements StateListener {
	private View rootView;
	WebView webView;
	
	ProgressBar progressBar;
	TextView progressText;
	
	String data;
	String action = null;
	
	/**
	 * A null message falls back to the generic OpenID error string, so callers without details can
	 * pass null. The alert's callback receives this fragment.
	 */
	private void showError(String message) {
		Bundle args = new Bundle();
		args.putString("key_title",
				getString(R.string.error_title));
		if (message != null) {
			args.putString("key_message", message);
		} else {
			args.putString("key_message",
					getString(R.string.error_open_id));
		}
		args.putString("key_button_message",
				getString(android.R.string.ok));

		DialogFragmentManager.showDialog(getActivity(),
				DialogFragmentManager.SliceDialogFragment.ALERT, args, new AlertCallback(this));
	}
	
	/**
	 * Captures the enclosing fragment once, so every step reads the same action and activity. The
	 * result only turns to OK in onPostExecute, after the background save has returned.
	 */
	protected class Initialize extends AsyncTask<Void, Void, String> {
		private OpenIdFragment fragment;
		protected Initialize() {
			super();
			fragment = OpenIdFragment.this;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Only a signup action with a current user is marked as signed up; a login skips this
			// step.
			if ("key_action_signup".equalsIgnoreCase(fragment.action) && SliceApplication.logoutHelper.getUser() != null) {
				AccountUtils.markSignedUp(SliceApplication.logoutHelper.getUser(), 0L);
			}

			// Replaces the RESULT_CANCELED set when the view was built, so the caller sees success
			// only after this point.
			fragment.getActivity().setResult(Activity.RESULT_OK, new Intent());
			fragment.getActivity().finish();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			publishProgress();

			// The comparison ignores case, and a null action matches neither constant, so in that
			// case no user is saved.
			if ("key_action_login".equalsIgnoreCase(fragment.action) || "key_action_signup".equalsIgnoreCase(fragment.action)) {
				SliceApplication.dataStore.saveUser(SliceApplication.logoutHelper.getUser());
			} 
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
		
		private void reset() {
			
		}
		
		/**
		 * Runs the same publish-and-save steps as doInBackground, and also returns null.
		 */
		private String saveOrder() {
			publishProgress();

			if ("key_action_login".equalsIgnoreCase(fragment.action) || "key_action_signup".equalsIgnoreCase(fragment.action)) {
				SliceApplication.dataStore.saveUser(SliceApplication.logoutHelper.getUser());
			}
			
			return null;
		}

		/**
		 * Runs the same signup marking and OK-and-finish sequence as onPostExecute, for the given
		 * error value.
		 */
		private void finishWithResult(String error) {
			super.onPostExecute(error);
			
			if ("key_action_signup".equalsIgnoreCase(fragment.action) && SliceApplication.logoutHelper.getUser() != null) {
				AccountUtils.markSignedUp(SliceApplication.logoutHelper.getUser(), 0L);
			}

			fragment.getActivity().setResult(Activity.RESULT_OK, new Intent());
			fragment.getActivity().finish();
		}
	}
	
	private void setupWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSavePassword(false);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setWebViewClient(new OpenIdWebViewClient(this));
		webView.setWebChromeClient(new OpenIdChromeClient(this));
		
		SliceApplication.logger.log("OPENIDURL:" + data);
		// The data field must be non-null at this point, so the arguments need to carry
		// "key_data". For example, a URL containing "openid" becomes that URL plus "&rt=" and the
		// URL-encoded token, and only when the session is logged in and the token is non-empty.
		if (data.contains("openid")) {
			String token = AccountUtils.getToken();
			if (SliceApplication.logoutHelper.getSession().isLoggedIn() && token != null && token.length() > 0) {
				data += "&rt=" + URLEncoder.encode(token);
			}
		}

		webView.loadUrl(data);
	}
	
	@Override
	public View a(LayoutInflater inflater, ViewGroup container) {
		// Creates the views, clears cookies, reads the arguments and then loads the page.
		// setupWebView relies on the data and action fields being set just before it runs.
		rootView = inflater.inflate(R.layout.web_fragment, container, false);

		progressText = (TextView) rootView.findViewById(R.id.textProgress);
		progressText.setText(R.string.login_with_openid);
				
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);		
		progressBar.setProgress(0);
		
		webView = (WebView) rootView.findViewById(R.id.webView);
		webView.setOnTouchListener(new WebTouchListener(this));
		
		// The sync manager is created before CookieManager is used. Removing every cookie stops
		// the sign-in page from reusing an earlier session.
		CookieSyncManager.createInstance(rootView.getContext());
		CookieManager.getInstance().removeAllCookie();
		
		Bundle args = getArguments();
		if (args != null) {
			data = args.getString("key_data");
			action = args.getString("key_action");
		}
				
		setupWebView();
		
		getActivity().setResult(Activity.RESULT_CANCELED);
		return rootView;
	}
	
	@Override
	public void onResume() {
		SliceApplication.logger.log("RESUME");
		// Registration happens on resume and unregistration on pause, so status callbacks only
		// arrive while the fragment is in the foreground.
		SliceApplication.lifecycleTracker.register(OpenIdFragment.this);
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		SliceApplication.lifecycleTracker.unregister(OpenIdFragment.this);
		
		super.onPause();
	}

	@Override
	public void onActionStatus(ActionType action, ActionState state, Bundle data) {
		SliceApplication.logger.log("STATUS: " + state + " ACTION: " + action);
		// Only GETUSER statuses are acted on. runOnUiThread moves the handling to the UI thread,
		// whichever thread delivers the status.
		if (action == RequestType.GETUSER) {
			getActivity().runOnUiThread(new LoginResultRunnable(OpenIdFragment.this, state));
		}
	}
}
