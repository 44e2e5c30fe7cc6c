/*
 * Handles the outcome of a Google Play services credential save task and moves the presenter to
 * its next state. On success, or on a failure that cannot be resolved, it dismisses progress and
 * calls onLoginFailed with true or false. A ResolvableApiException starts a user resolution
 * instead and leaves progress showing. The presenter's isVerifying flag is shared state that stops
 * a second resolution from starting while one is pending.
 */
package app.amazon.link.dialog;

import timber.log.Timber;
import android.content.IntentSender;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class SaveCredentialListener implements OnCompleteListener {
    public final AmazonLoginPresenter presenter;

    public SaveCredentialListener(AmazonLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onComplete(Task task) {
        Timber.tag("AmazonLoginPresenter").v("save credential result callback %s", Boolean.valueOf(task.isSuccessful()));
        if (task.isSuccessful()) {
            Timber.tag("AmazonLoginPresenter").v("SAVE: OK");
            presenter.dismissProgress();
            presenter.onLoginFailed(true);
        } else {
            Exception e = task.getException();
            if (e instanceof ResolvableApiException) {
                presenter.trackResult(true, true, null);
                ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                // 19543 is the request code of the credential save resolution
                Timber.tag("AmazonLoginPresenter").v("resolveResult " + presenter.isVerifying + ", task " + resolvableApiException + ", requestCode " + 19543);
                // When a resolution is already pending this returns early without dismissing
                // progress, so the spinner stays until the first resolution reports back.
                if (presenter.isVerifying) {
                    Timber.tag("AmazonLoginPresenter").w("resolveResult: already resolving.");
                    return;
                }

                Timber.tag("AmazonLoginPresenter").v(resolvableApiException, "RESOLVING: ");
                try {
                    // The outcome of the resolution comes to the activity's onActivityResult under
                    // request code 19543. isVerifying is set only after the call returns normally,
                    // so a failed send leaves it false and a later attempt can try again.
                    resolvableApiException.startResolutionForResult(presenter.view.getActivity(), 19543);
                    presenter.isVerifying = true;
                    return;
                } catch (IntentSender.SendIntentException e2) {
                    Timber.tag("AmazonLoginPresenter").e(e2.getMessage(), "STATUS: Failed to send resolution.");
                    presenter.dismissProgress();
                    presenter.onLoginFailed(false);
                    return;
                }
            }
            // This is also reached when getException() returns null, because instanceof is false
            // for null.
            Timber.tag("AmazonLoginPresenter").v(e, "SAVE FAILED: ");
            presenter.dismissProgress();
            presenter.onLoginFailed(false);
        }
    }
}
