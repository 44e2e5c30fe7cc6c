/*
 * Broadcast receiver that marks the injected helper initialized on any broadcast, then applies any
 * user id parked in pendingUserId while it waited. The log text names a not-resident action, but
 * the intent's action is never checked.
 */
package app.crashreport;

import timber.log.Timber;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsavik.external.FirebaseHelper;

public class FirebaseResidencyReceiver extends BroadcastReceiver
{
    public final FirebaseHelper firebaseHelper;

    public FirebaseResidencyReceiver(FirebaseHelper firebaseHelper) {
        super();
        this.firebaseHelper = firebaseHelper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        firebaseHelper.initialized = true;
        Timber.tag("FirebaseHelper").v("receive EuGDPRIntent.ACTION_NOT_EU_RESIDENT");
        // Apply a user id that was held back until this broadcast arrived
        String userId = firebaseHelper.pendingUserId;
        if (userId != null) {
            firebaseHelper.setUserId(userId);
            // Clearing the parked id keeps a later broadcast from applying it a second time.
            firebaseHelper.pendingUserId = null;
        }
    }
}
