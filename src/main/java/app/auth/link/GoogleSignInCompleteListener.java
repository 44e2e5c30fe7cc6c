/*
 * Continues Google sign-in once a preceding Void task completes. On success it launches the Google
 * sign-in screen from the controller's fragment. On failure it reports a localized login error
 * through the controller.
 */
package app.auth.link;

import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.welsavik.auth.R;

import java.util.Objects;

public final class GoogleSignInCompleteListener implements OnCompleteListener<Void> {
    public final GoogleAuthController controller;

    @Override
    public final void onComplete(Task<Void> it) {
        GoogleAuthController controller = GoogleSignInCompleteListener.this.controller;
        Objects.requireNonNull(controller);
        if (it.isSuccessful()) {
            Intent signInIntent = controller.googleSignInClient.getSignInIntent();
            // Request code 10000 is the code the fragment's onActivityResult receives along with
            // the sign-in result.
            controller.fragment.startActivityForResult(signInIntent, 10000);
        } else {
            controller.handleLoginError(controller.fragment.getString(R.string.error_google_login));
        }
    }

    public GoogleSignInCompleteListener(GoogleAuthController controller) {
        this.controller = controller;
    }
}
