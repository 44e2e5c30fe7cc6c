/*
 * Broadcast receiver that clears the injected helper's initialized flag on any intent. The
 * residency receiver sets the same flag back to true.
 */
package app.crashreport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsavik.external.FirebaseHelper;

public class FirebaseDisableReceiver extends BroadcastReceiver
{
    public final FirebaseHelper firebaseHelper;

    public FirebaseDisableReceiver(FirebaseHelper firebaseHelper) {
        super();
        this.firebaseHelper = firebaseHelper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the flag changes here; any pendingUserId stays where it is.
        firebaseHelper.initialized = false;
    }
}
