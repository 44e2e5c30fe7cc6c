/*
 * When the link dialog is confirmed, this opens SettingsActivity with key_page_source set to
 * "Prompt"; dismissing does nothing.
 */
package app.gdpr

import android.content.Intent
import android.os.Bundle
import app.amazon.link.dialog.LinkAmazonDialog
import com.welsavik.ui.common.base.BaseActivity
import com.welsavik.ui.settings.SettingsActivity

class AutoRefundPromptListener(val activity: BaseActivity): LinkAmazonDialog.RefundDecisionListener {
  override fun onLinkConfirmed() {
    val bundle = Bundle()
    bundle.putString("key_page_source", "Prompt")
    val intent = Intent(activity, SettingsActivity::class.java).putExtras(bundle)
    activity.startActivity(intent)
  }

  override fun onDismissed() {
    // no-op
  }
}
