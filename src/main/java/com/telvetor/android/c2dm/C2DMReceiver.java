package com.telvetor.android.c2dm;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class C2DMReceiver extends BroadcastReceiver {

	private final String logTag = "C2DMReceiver";
	
	/**
	 * The extras are tested in the order registration_id, unregistered, error. The first non-empty
	 * one decides the event, so an error is ignored when an id is present.
	 */
	private static void handleRegistration(Context context, C2DMManager manager, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		String unregistered = intent.getStringExtra("unregistered");
		String error = intent.getStringExtra("error");
		
		Log.i("C2DMReceiver", "Rid="+registrationId+" Unregistered="+unregistered+" error="+error);
		
		C2DMEventType type = null;
		
		if (registrationId != null && registrationId.length() > 0) {
			type = C2DMEventType.C2DMREGISTRATION;
			manager.updateRegistrationId(context, registrationId);
		}
		else if (unregistered != null && unregistered.length() > 0) {
			type = C2DMEventType.C2DMUNREGISTRATION;
			// Null clears the stored registration id.
			manager.updateRegistrationId(context, null);
		}
		else if (error != null && error.length() > 0) {	
			type = C2DMEventType.C2DMERROR;			
		}
			
		// When none of the three extras is non-empty, nothing is dispatched.
		if (type != null)
			manager.getDispatcher().dispatch(type, intent);
	}
	
	private static void dispatchMessage(C2DMManager manager, Intent intent) {
		manager.getDispatcher().dispatch(C2DMEventType.C2DMMESSAGE, intent);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(logTag, "C2DMReceiver -> " + intent);
		
		String action = intent.getAction();
		
		Log.i(logTag, "C2DMPackage=>" + intent.getPackage());
		
		Application application = (Application)context.getApplicationContext();
		
		// The application object must implement C2DMContainer, or the broadcast is only logged.
		// Actions other than registration and message are ignored.
		if (application instanceof C2DMContainer) {
			C2DMManager manager = ((C2DMContainer)application).getC2DMManager();
			
			if (C2DMActions.REGISTRATION_ACTION.equals(action))
				handleRegistration(context, manager, intent);
			
			else if (C2DMActions.MESSAGE_ACTION.equals(action))
				dispatchMessage(manager, intent);
		}
		else
			Log.e(logTag, "The application context is not implementing the IC2DMContainer interface.");
	}

}
