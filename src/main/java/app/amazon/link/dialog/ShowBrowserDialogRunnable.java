/*
 * Shows a two-button alert that reports an error and offers to open a browser. The dialog's
 * arguments go in a Bundle: error title, the given message, a cancel button, an open-browser
 * button, and the ResultReceiver. DialogFragmentManager then displays that Bundle on the view's
 * activity.
 */
package app.amazon.link.dialog;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.welsavik.amazon.R;
import com.welsavik.common.ui.utils.DialogFragmentManager;

public final class ShowBrowserDialogRunnable implements Runnable {
    public final AmazonLoginPresenter presenter;
    public final String message;
    public final ResultReceiver resultReceiver;

    public ShowBrowserDialogRunnable(AmazonLoginPresenter presenter, String message, ResultReceiver resultReceiver) {
        this.presenter = presenter;
        this.message = message;
        this.resultReceiver = resultReceiver;
    }

    @Override
    public final void run() {
        Bundle args = new Bundle();
        args.putString("key_title", this.presenter.view.getFragment().getString(R.string.error_title));
        args.putString("key_message", this.message);
        // Only this variant sets a negative button key; it uses the platform cancel string.
        args.putString("key_button_message_negative", this.presenter.view.getFragment().getString(android.R.string.cancel));
        args.putString("key_button_message_positive", this.presenter.view.getFragment().getString(R.string.button_open_browser));
        // The receiver is passed as a Parcelable in the arguments, so the dialog gets it through
        // the Bundle rather than through a direct reference to this presenter.
        args.putParcelable("key_result_receiver", resultReceiver);
        DialogFragmentManager.showDialogFragment(this.presenter.view.getActivity(), DialogFragmentManager.DialogType.ALERT, args);
    }
}
