/*
 * Base activity shared by the screens here. It opens and closes an analytics session in onStart
 * and onStop, and asks the application to show the login screen on resume unless a subclass turns
 * that check off. On pause it marks the application as not running when another app is on top or
 * the screen is off. It also gives helpers for showing dialogs that ignore a closed window, and
 * for a network error alert, and it enables or disables a trailing logout menu item based on the
 * session.
 */
package com.welsavik.slicemobile.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.ui.fragments.DialogFragmentManager;
import com.welsavik.slicemobile.utils.NetworkUtils;

public class FragmentActivityWithAnalytics extends FragmentActivity {
	
	/**
	 * Subclasses return false to skip the login check in onResume.
	 */
	protected boolean shouldTrackSession() {
		return true;
	}
	
	/**
	 * Shows the dialog, ignoring the case where the window is no longer valid.
	 * @param dialogId
	 */
	public final void showDialogSafely(int dialogId) {
		try {
			// Android throws BadTokenException when the activity's window is already gone, for
			// example after the activity has finished. The dialog is then simply not shown.
			this.showDialog(dialogId);
		} catch(WindowManager.BadTokenException e) {}
	}
	
	/**
	 * Shows an alert telling whether there is no connection or the server
	 * could not be reached.
	 */
	public final void showNetworkErrorDialog() {
		Bundle params = new Bundle();
		params.putString("key_title", getString(R.string.error_title));
		
		// No connection gives the no-internet message. Otherwise the connection is up, so the
		// server is reported as unreachable.
		if(!NetworkUtils.isNetworkAvailable()) {
			params.putString("key_message", getString(R.string.error_no_internet));
		} else {
			params.putString("key_message", getString(R.string.error_server_not_reachable));
		}
		
		params.putString("key_button_message", getString(android.R.string.ok));
		
		DialogFragmentManager.showDialog(this, DialogFragmentManager.SliceDialogFragment.ALERT, params, null);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		if(SliceApplication.isOtherAppOnTop()){
			SliceApplication.setRunning(false);
		}else if(!isScreenOn){
			SliceApplication.setRunning(false);
		}
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only the last item is checked, and only when the menu has at least two items. If that
		// item is logout, it is disabled for guests and for sessions that are not logged in. Any
		// other last item is always enabled.
		if(menu.size() > 1){
			if(menu.getItem(menu.size() - 1).getItemId() == R.id.mnuLogout && 
					(!SliceApplication.logoutHelper.getSession().isLoggedIn() || SliceApplication.logoutHelper.getSession().isGuest())){
				menu.getItem(menu.size() - 1).setEnabled(false);
			}else{
				menu.getItem(menu.size() - 1).setEnabled(true);
			}
		}
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(shouldTrackSession()) {
			SliceApplication.showLoginIfNeeded(this);
		}
	}
	
	@Override
    public void onStart()
    {
        super.onStart();
        
        // Initiate a new flurry session 
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
	@Override
    public void onStop()
    {
		 super.onStop();
		
		// Terminate the Flurry session
        FlurryAgent.onEndSession(this);
    }
}
