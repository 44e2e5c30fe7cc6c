/*
 * Reports a neutral-button click to a ResultReceiver or, when none was given, as an
 * AlertDialogEvent on the default EventBus.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.welsavik.common.ui.utils.AlertDialogFragment;

import org.greenrobot.eventbus.EventBus;

public final class NeutralButtonClickListener implements DialogInterface.OnClickListener
{
    public final ResultReceiver receiver;
    public final Bundle extras;
    public final int dialogId;
    
    public NeutralButtonClickListener(final ResultReceiver receiver, final Bundle extras, final int dialogId) {
        super();
        this.receiver = receiver;
        this.extras = extras;
        this.dialogId = dialogId;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        ResultReceiver receiver = this.receiver;
        Bundle extras = this.extras;
        int dialogId = this.dialogId;
        int defaultDialogId = AlertDialogFragment.DEFAULT_REQUEST_CODE;
        // The receiver takes priority over the bus and gets result code 2 with the extras, while
        // the positive and negative listeners send -1 and 0.
        if (receiver != null) {
            receiver.send(2, extras);
        } else {
            // The event carries the NEUTRAL type, the dialogId and the extras, which may be null.
            EventBus.getDefault()
                    .post(new AlertDialogFragment.AlertDialogEvent(AlertDialogFragment.AlertDialogEventType.NEUTRAL, dialogId,
                    extras));
        }
    }
}
