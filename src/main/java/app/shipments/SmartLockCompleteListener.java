/*
 * Handles the end of a credential request for SmartLockLoader. A successful task with a credential
 * passes its password, read through SmartLockManager, and the pending list to copyToDatabase. A
 * resolvable failure launches a resolution at most once at a time, another ApiException is logged
 * unless its status is SIGN_IN_REQUIRED, and any other exception is ignored.
 */
package app.shipments;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.welsavik.common.utils.SmartLockManager;

import java.util.List;

import timber.log.Timber;

public final class SmartLockCompleteListener implements OnCompleteListener<CredentialRequestResponse> {
    public final SmartLockLoader presenter;
    public final SmartLockManager smartLockManager;
    public final List pendingItems;

    @Override
    public final void onComplete(Task<CredentialRequestResponse> task) {
        SmartLockLoader smartLockLoader = this.presenter;
        SmartLockManager smartLockManager = this.smartLockManager;
        List list = this.pendingItems;
        Timber.tag("SmartLockLoader").v("requestAmazonCredentials result %s", Boolean.valueOf(task.isSuccessful()));
        if (!task.isSuccessful()) {
            Exception exception = task.getException();
            if (exception instanceof ResolvableApiException) {
                ResolvableApiException resolvableException = (ResolvableApiException) exception;
                // smartLockCopied stops a second resolution from being launched while one is open.
                if (smartLockLoader.smartLockCopied) {
                    Timber.tag("SmartLockLoader").w("resolveResult: already resolving.");
                } else {
                    Timber.tag("SmartLockLoader").v("Resolving: %s", resolvableException.getMessage());
                    // Only RESOLUTION_REQUIRED starts a resolution; a resolvable exception with
                    // any other status code is logged and dropped.
                    if (resolvableException.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            // The outcome comes back to the activity's onActivityResult under
                            // request code 18453.
                            resolvableException.startResolutionForResult(smartLockLoader.activity, 18453);
                            // The flag is set only after the launch succeeds, so a launch that
                            // throws leaves it false and a later failure can try again.
                            smartLockLoader.smartLockCopied = true;
                        } catch (Exception e) {
                            Timber.tag("SmartLockLoader").e("STATUS: Failed to send resolution.%s", e.getMessage());
                        }
                    }
                }
            } else if (exception instanceof ApiException) {
                ApiException apiException = (ApiException) exception;
                // SIGN_IN_REQUIRED is skipped without logging; every other status code is logged
                // at verbose level.
                if (apiException.getStatusCode() != CommonStatusCodes.SIGN_IN_REQUIRED) {
                    Timber.tag("SmartLockLoader").v("status code%s", Integer.valueOf(apiException.getStatusCode()));
                }
            }
        } else if (task.getResult() != null) {
            Credential credential = task.getResult().getCredential();
            if (credential != null) {
                smartLockLoader.copyToDatabase(smartLockManager.getPassword(credential), list);
            }
        }
    }

    public SmartLockCompleteListener(SmartLockLoader smartLockLoader, SmartLockManager smartLockManager, List list) {
        this.presenter = smartLockLoader;
        this.smartLockManager = smartLockManager;
        this.pendingItems = list;
    }
}
