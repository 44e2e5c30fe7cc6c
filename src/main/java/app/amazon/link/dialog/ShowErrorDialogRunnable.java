/*
 * Shows a one-button error alert with the given message, an OK button and a ResultReceiver, using
 * the same argument keys as the browser variant.
 */
package app.amazon.link.dialog;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.welsavik.amazon.R;
import com.welsavik.common.ui.utils.DialogFragmentManager;

public final class ShowErrorDialogRunnable implements Runnable {
    public final AmazonLoginPresenter presenter;
    public final String message;
    public final ResultReceiver resultReceiver;

    public ShowErrorDialogRunnable(AmazonLoginPresenter presenter, String message, ResultReceiver resultReceiver) {
        this.presenter = presenter;
        this.message = message;
        this.resultReceiver = resultReceiver;
    }

    @Override
    public final void run() {
        Bundle args = new Bundle();

        args.putString("key_title", presenter.view.getFragment().getString(R.string.error_title));
        args.putString("key_message", message);
        // No negative button key is added, so the dialog has just the OK button.
        args.putString("key_button_message_positive", presenter.view.getFragment().getString(android.R.string.ok));
        args.putParcelable("key_result_receiver", resultReceiver);
        // The activity comes from the fragment's requireActivity, not from the view's getActivity
        // as in the browser variant.
        DialogFragmentManager.showDialogFragment(presenter.view.getFragment().requireActivity(), DialogFragmentManager.DialogType.ALERT, args);
    }
}
