/*
 * Shows a Google sign-in error as an alert on the controller's fragment activity, with cancel and
 * try-again buttons. The result of the dialog is routed through a RetryGoogleSignInReceiver built
 * from the controller.
 */
package app.auth.link;

import android.os.Bundle;
import android.os.Handler;

import com.welsavik.auth.RetryGoogleSignInReceiver;
import com.welsavik.auth.R;
import com.welsavik.common.ui.utils.DialogFragmentManager;

import java.util.Objects;

public final class GoogleAuthErrorRunnable implements Runnable {
    public final GoogleAuthController controller;
    public final String message;

    @Override public final void run() {
        GoogleAuthController controller = GoogleAuthErrorRunnable.this.controller;
        String message = GoogleAuthErrorRunnable.this.message;
        // Fails fast with a NullPointerException if the runnable was built with a null controller,
        // before any dialog work starts.
        Objects.requireNonNull(controller);
        Bundle bResult = new Bundle();
        bResult.putString("key_title", controller.fragment.getString(R.string.error_title));
        bResult.putBoolean("key_first_time", true);
        bResult.putString("key_message", message);
        bResult.putString("key_button_message_negative", controller.fragment.getString(R.string.button_cancel));
        bResult.putString("key_button_message_positive", controller.fragment.getString(R.string.button_try_again));
        // The no-argument Handler binds to the calling thread's Looper, so run must execute on a
        // thread that has one, such as the main thread.
        android.os.Handler handler = new Handler();
        // The receiver is passed to the dialog as a Parcelable in its arguments and is built from
        // the controller and this handler.
        bResult.putParcelable("key_result_receiver", new RetryGoogleSignInReceiver(controller, handler));
        DialogFragmentManager.showDialogFragment(controller.fragment.getActivity(), DialogFragmentManager.DialogType.ALERT, bResult);
    }

    public GoogleAuthErrorRunnable(GoogleAuthController controller, String message) {
        this.controller = controller;
        this.message = message;
    }
}
