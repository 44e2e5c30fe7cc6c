/*
 * Shows the auto refund legal message in a dialog without a title, at least 78% as wide as the
 * activity's visible frame. Its no and yes buttons each track an analytics event, tell the
 * listener, and then dismiss.
 */
package app.refund

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import app.di3.ActivityComponentImpl
import com.welsavik.R
import com.welsavik.external.AmplitudeHelper
import com.welsavik.ui.common.base.BaseActivity
import javax.inject.Inject

class AutoRefundDialog(context: Activity, listener: RefundDecisionListener):
Dialog(context) {
  val activity: Activity = context
  @Inject lateinit var amplitudeHelper: AmplitudeHelper

  init {
    // Set by hand instead of by injection. The context must be a BaseActivity whose
    // activityComponent is an ActivityComponentImpl, or the casts throw during construction.
    amplitudeHelper = ((context as BaseActivity).activityComponent as ActivityComponentImpl).appComponent.getAmplitudeHelper()
    requestWindowFeature(Window.FEATURE_NO_TITLE)

    val rect = Rect()
    val window = context.window
    window.decorView.getWindowVisibleDisplayFrame(rect)

    val layoutInflater =
      context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    val view = layoutInflater.inflate(R.layout.dialog_auto_refund_legal_message, null)

    view.minimumWidth = (rect.width() * 0.78f).toInt()
    setContentView(view)

    val no : TextView = findViewById<View>(R.id.no) as TextView
    no.setOnClickListener {
      // The listener runs before dismiss, while the dialog is still showing.
      amplitudeHelper.trackEvent("Auto Refund Setting No")
      listener.onRefundDeclined()
      dismiss()
    }
    val yes : TextView = findViewById<View>(R.id.yes) as TextView
    yes.setOnClickListener {
      amplitudeHelper.trackEvent("Auto Refund Setting Yes")
      listener.onRefundConfirmed()
      dismiss()
    }

  }

  /**
   * Each button press calls exactly one of these. Cancelling the dialog without a button press
   * calls neither.
   */
  interface RefundDecisionListener {
    fun onRefundConfirmed()
    fun onRefundDeclined()
  }

}
