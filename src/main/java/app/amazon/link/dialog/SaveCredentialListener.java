package app.amazon.link.dialog;

import android.content.IntentSender;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Handles the outcome of saving credentials. A resolvable failure launches a resolution with
 * request code 19543, and any other failure ends the flow.
 */
public final class SaveCredentialListener implements OnCompleteListener {
    public final AmazonLoginPresenter presenter;

    public SaveCredentialListener(AmazonLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onComplete(Task task) {
        m.a.a.b("AmazonLoginPresenter").v("save credential result callback %s", Boolean.valueOf(task.isSuccessful()));
        if (task.isSuccessful()) {
            m.a.a.b("AmazonLoginPresenter").v("SAVE: OK");
            presenter.dismissProgress();
            presenter.onLoginFailed(true);
        } else {
            Exception e = task.getException();
            if (e instanceof ResolvableApiException) {
                // This is tracked before the already-resolving check, so a repeated callback is
                // tracked again even when it returns early.
                presenter.trackResult(true, true, null);
                ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                // 19543 is the request code of the credential save resolution
                m.a.a.b("AmazonLoginPresenter").v("resolveResult " + presenter.isVerifying + ", task " + resolvableApiException + ", requestCode " + 19543);
                // isVerifying stops a second resolution from starting while one is pending. It is
                // set only after startResolutionForResult returns without throwing.
                if (presenter.isVerifying) {
                    m.a.a.b("AmazonLoginPresenter").w("resolveResult: already resolving.");
                    return;
                }

                m.a.a.b("AmazonLoginPresenter").v(resolvableApiException, "RESOLVING: ");
                try {
                    resolvableApiException.startResolutionForResult(presenter.view.getActivity(), 19543);
                    presenter.isVerifying = true;
                    return;
                } catch (IntentSender.SendIntentException e2) {
                    m.a.a.b("AmazonLoginPresenter").e(e2.getMessage(), "STATUS: Failed to send resolution.");
                    presenter.onLoginFailed(false);
                    return;
                }
            }
            m.a.a.b("AmazonLoginPresenter").v(e, "SAVE FAILED: ");
            presenter.dismissProgress();
            presenter.onLoginFailed(false);
        }
    }
}
