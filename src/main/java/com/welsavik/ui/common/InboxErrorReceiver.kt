/*
 * Acts as the result callback of an error dialog. On RESULT_OK it opens SettingsActivity with
 * action "key_fix_mailbox" and the mailbox under "key_mailbox", and any other result code is
 * ignored.
 */
package com.welsavik.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

import com.welsavik.SliceApplication
import com.welsavik.common.model.Mailbox
import com.welsavik.ui.common.base.BaseActivity
import com.welsavik.ui.settings.SettingsActivity

/**
 * Opens the settings screen to fix the given mailbox when the error dialog returns RESULT_OK.
 */
class InboxErrorReceiver(val mailbox: Mailbox, val activity: BaseActivity, handler: Handler) : ResultReceiver(handler) {
  override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
    if (resultCode == Activity.RESULT_OK) {
      val bundle = Bundle()
      // This call compiles only because Mailbox is Serializable.
      bundle.putSerializable("key_mailbox", mailbox)

      // The intent is built from the application context but started from the given activity.
      Intent(SliceApplication.instance, SettingsActivity::class.java)
          .putExtras(bundle)
          .setAction("key_fix_mailbox")
          .also { activity.startActivity(it) }
    }
  }

}
