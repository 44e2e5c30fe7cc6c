package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welsavik.slicemobile.core.SessionManager;
import com.welsavik.slicemobile.core.SliceApplication;

public class FacebookConnector {
	
	private Facebook facebook;
	
	/**
	 * Built eagerly when the class loads, and the constructor reads SliceApplication.instance.
	 * That means this class must not be touched before SliceApplication.onCreate has set it.
	 */
	public static FacebookConnector instance = new FacebookConnector();
	private FacebookConnector() {
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		
        new AsyncFacebookRunner(facebook);
        
        // Restores any stored session into facebook, so login() can skip the dialog when that
        // session is still valid.
        SessionStore.restore(facebook, SliceApplication.instance.getApplicationContext());
        SessionEvents.addAuthListener(new FBAuthListener());
        SessionEvents.addLogoutListener(new FBLogoutListener());
	}
	
    private final class FBAuthListener implements SessionEvents.AuthListener {
    	private FacebookConnector connector = FacebookConnector.this;
        
    	public final void onAuthSucceed() {
        	SliceApplication.logger.info("Slice FB", "you've logged in fb");        	
        }

        public final void onAuthFail(String error) {
        	SliceApplication.logger.info("Slice FB", "log in failed");
        }
    }
    
    private final class FBLogoutListener implements SessionEvents.LogoutListener {
    	private FacebookConnector connector = FacebookConnector.this;

    	public final void onLogoutBegin() {
        	SliceApplication.logger.info("Slice FB", "logging out...");
        }

        public final void onLogoutFinish() {
        	SliceApplication.logger.info("Slice FB", "you've logged out fb");
        }
    }
    
	private final class FBLoginDialogListener implements Facebook.DialogListener {
		private FacebookConnector connector = FacebookConnector.this;
		
		public final void onComplete(Bundle values) {
        	// Listeners hear of the success before the session is saved. The completed flag is set
        	// back to true only here, after login() cleared it.
        	SessionEvents.onLoginSuccess();
        	
        	SessionStore.save(connector.facebook, SliceApplication.instance.getApplicationContext());
			SessionStore.setCompleted(SliceApplication.instance.getApplicationContext(), true);
        	SessionManager.saveAccessToken(connector.facebook.getAccessToken());
        	
        }

        public final void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
        }
        
        public final void onError(DialogError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

        /**
         * Cancelling is reported as a login error, with the message "Action Canceled".
         */
        public final void onCancel() {
            SessionEvents.onLoginError("Action Canceled");
        }
    }
	
	/*
	 * Callback to continue Facebook connect process
	 * Should be called from that Activity which will invoke the connect
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	/*
	 * Initiate the login/connection with Facebook
	 */
    public void login(Activity activity) {
    	// With a valid session, no dialog is shown and the current token is only handed to
    	// SessionManager again.
    	if(facebook.isSessionValid()) {
    		SessionManager.saveAccessToken(facebook.getAccessToken());
    	} else {
    		// Cleared before authorizing, so the completed flag stays false unless onComplete
    		// runs.
    		SessionStore.setCompleted(SliceApplication.instance.getApplicationContext(), false);
    		facebook.authorize(activity, new String[]{}, new FBLoginDialogListener());
    	}
    }
	
}
