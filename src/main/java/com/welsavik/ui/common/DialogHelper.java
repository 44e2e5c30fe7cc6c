package com.welsavik.ui.common;

import android.os.Handler;
import android.os.ResultReceiver;

import com.welsavik.common.model.Mailbox;
import com.welsavik.ui.common.base.BaseActivity;

/**
 * Result receivers for the error dialogs of the home screen: OK opens the settings screen to fix
 * the Amazon account or the mailbox.
 */
public final class DialogHelper {
  private DialogHelper() {
  }

  public static ResultReceiver showAmazonErrorDialogReceiver(BaseActivity activity, Handler handler) {
    return new AmazonErrorReceiver(activity, handler);
  }

  public static ResultReceiver showInboxErrorDialogReceiver(Mailbox mailbox, BaseActivity activity,
      Handler handler) {
    return new InboxErrorReceiver(mailbox, activity, handler);
  }
}
