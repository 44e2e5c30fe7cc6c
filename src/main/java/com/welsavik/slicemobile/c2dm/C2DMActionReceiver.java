package com.welsavik.slicemobile.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.ui.activities.IntentFactory;

public class C2DMActionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SliceApplication.logger.debug("C2DMACTIONRECEIVEER->" + intent.toString());
		String action = intent.getAction();
		String message = intent.getExtras().getString("key_pn_message");
		// Both known actions open the intent built from the action and message. Any other action
		// is ignored.
		if (action.equals("com.welsavik.actions.INTRANSIT")) {
			SliceApplication.instance.startActivity(IntentFactory.createActionIntent(action, message));
		} else if (action.equals("com.welsavik.actions.RECEIVED")) {
			SliceApplication.instance.startActivity(IntentFactory.createActionIntent(action, message));
		}
	}
}
