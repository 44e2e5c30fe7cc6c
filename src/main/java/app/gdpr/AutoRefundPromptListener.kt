package app.gdpr

import android.os.Bundle
import app.amazon.link.dialog.LinkAmazonDialog
import app.auth.link.createSettingsIntent
import com.welsavik.ui.common.base.BaseActivity

class AutoRefundPromptListener(val activity: BaseActivity): LinkAmazonDialog.RefundDecisionListener {
  /**
   * Confirming opens the settings screen with key_page_source set to "Prompt". Dismissing does
   * nothing.
   */
  override fun onLinkConfirmed() {
    val bundle = Bundle()
    bundle.putString("key_page_source", "Prompt")
    val intent = activity.createSettingsIntent(bundle)
    activity.startActivity(intent)
  }

  override fun onDismissed() {
    // no-op
  }
}
