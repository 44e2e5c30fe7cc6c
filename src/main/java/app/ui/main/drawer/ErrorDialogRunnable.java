/*
 * Shows an alert dialog through DialogFragmentManager when run. The dialog carries the error
 * title, the given message and an OK button. The ResultReceiver travels in the bundle so the
 * dialog can report back; as a Runnable, the display can be posted to run later.
 */
package app.ui.main.drawer;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.welsavik.R;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.ui.common.base.BaseActivity;

public class ErrorDialogRunnable
    implements Runnable
{
    public final BaseActivity activity;
    public final String message;
    public final ResultReceiver resultReceiver;

    public ErrorDialogRunnable(BaseActivity activity, String message, ResultReceiver resultReceiver)
    {
        this.activity = activity;
        this.message = message;
        this.resultReceiver = resultReceiver;
    }

    @Override
    public void run()
    {
        Bundle bundle = new Bundle();
        // Strings are resolved from the activity at run time, not when the runnable is built.
        bundle.putString("key_title", this.activity.getString(R.string.error_title));
        bundle.putString("key_message", message);
        bundle.putString("key_button_message_positive", this.activity.getString(android.R.string.ok));
        bundle.putParcelable("key_result_receiver", this.resultReceiver);

        DialogFragmentManager.showDialogFragment(this.activity,
            DialogFragmentManager.DialogType.ALERT,
            bundle);
    }
}
