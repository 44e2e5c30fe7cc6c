/*
 * Logs the outcome of a Firebase instance-ID request for ShipmentsActivity. On success the token
 * is formatted into a string resource and logged at debug level; on failure the task's exception
 * is logged as a warning.
 */
package app.shipments;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;
import com.welsavik.R;
import com.welsavik.ui.shipment.ShipmentsActivity;

import java.util.Objects;

import timber.log.Timber;

public final class FcmTokenListener implements OnCompleteListener<InstanceIdResult> {
    public final ShipmentsActivity activity;

    @Override
    public final void onComplete(Task<InstanceIdResult> task) {
        Activity activity = this.activity;
        if (task.isSuccessful()) {
            // requireNonNull throws if a successful task carries a null result, rather than
            // logging a null token.
            String token = Objects.requireNonNull(task.getResult()).getToken();
            Timber.d(activity.getString(R.string.msg_token_fmt, new Object[]{token}), new Object[0]);
            return;
        }
        Timber.tag("ShipmentsActivity").w(task.getException(), "getInstanceId failed");
    }

    public FcmTokenListener(ShipmentsActivity activity) {
        this.activity = activity;
    }
}
