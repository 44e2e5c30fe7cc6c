package com.welsavik.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

import com.welsavik.SliceApplication
import com.welsavik.ui.common.base.BaseActivity
import com.welsavik.ui.settings.SettingsActivity

/**
 * Opens the settings screen to fix the Amazon connection when the error dialog returns RESULT_OK.
 */
class AmazonErrorReceiver(val activity: BaseActivity, handler: Handler) : ResultReceiver(handler) {
  /**
   * Only RESULT_OK opens settings. The intent carries an empty extras bundle, and its only marker
   * is the "key_fix_amazon" action.
   */
  override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
    if (resultCode == Activity.RESULT_OK) {
      Intent(SliceApplication.instance, SettingsActivity::class.java)
          .putExtras(Bundle())
          .setAction("key_fix_amazon")
          .also { activity.startActivity(it) }
    }
  }

}
