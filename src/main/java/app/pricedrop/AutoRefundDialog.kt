/*
 * Shows a title-less popup that offers automatic refund requests and sizes its content to 78% of
 * the activity's visible window width. "No thanks" dismisses the popup and tracks an analytics
 * event. "Enable" opens app.refund.AutoRefundDialog with this object as its
 * RefundDecisionListener, then dismisses itself and tracks a separate event. The listener
 * callbacks still run on this object after it is dismissed. On confirmation, the current
 * application's autoRequestRefunds preference is set to true, saved through the DAO, and then
 * pushed through ApplicationController; declining changes nothing.
 */
package app.pricedrop

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.Window
import android.widget.TextView
import app.db.ShoppingApplicationDao
import app.di3.ActivityComponentImpl
import app.refund.AutoRefundDialog.RefundDecisionListener
import com.welsavik.R
import com.welsavik.database.SliceDB
import com.welsavik.external.AmplitudeHelper
import com.welsavik.network.controller.ApplicationController
import com.welsavik.ui.common.base.BaseActivity
import javax.inject.Inject

/**
 * Popup that offers to turn on automatic refund requests.
 */
class AutoRefundDialog(
        context: Activity
) : Dialog(context), RefundDecisionListener {

    @Inject
    lateinit var mAmplitudeHelper: AmplitudeHelper
    @Inject
    lateinit var mApplicationController: ApplicationController
    @Inject
    lateinit var mDB: SliceDB

    private val activityContext: Activity = context

    init {
        // The constructor requires an activity that is a BaseActivity whose activityComponent is
        // an ActivityComponentImpl; any other activity throws ClassCastException here.
        val activityComponent = (context as BaseActivity).activityComponent as ActivityComponentImpl
        mAmplitudeHelper = activityComponent.appComponent.amplitudeHelper
        mApplicationController = activityComponent.appComponent.applicationController
        mDB = activityComponent.appComponent.database

        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val visibleDisplayRect = Rect()
        // Fills the rect with the part of the activity window not covered by system decorations;
        // the popup width is derived from this rect.
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleDisplayRect)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_turn_on_auto_refund, null)
        // Set the content window size
        val width = (visibleDisplayRect.width() * .78f).toInt()
        // Example: a visible frame 1080 px wide gives 1080 * 0.78 = 842.4, which truncates to a
        // minimum width of 842 px.
        view.setMinimumWidth(width)
        setContentView(view)

        // Both buttons must exist in dialog_turn_on_auto_refund; a missing id fails here with a
        // NullPointerException.
        val noThanks = findViewById<TextView>(R.id.noThanks)!!
        noThanks.setOnClickListener {
            dismiss()
            mAmplitudeHelper.trackEvent("Auto Refund Popup No")
        }
        val btnEnableAutoRefund = findViewById<TextView>(R.id.enableAutoRefund)!!
        btnEnableAutoRefund.setOnClickListener {
            // Passes this popup as the listener, so onRefundConfirmed and onRefundDeclined are
            // called on this instance after it is dismissed.
            val autoRefundDialog = app.refund.AutoRefundDialog(context, this@AutoRefundDialog)
            autoRefundDialog.show()
            dismiss()
            mAmplitudeHelper.trackEvent("Auto Refund Popup Yes")
        }
    }

    /**
     * Turns on the auto refund preference of the current application and uploads it
     */
    override fun onRefundConfirmed() {
        // The cast assumes applicationDao is a ShoppingApplicationDao.
        val sessionDao = SliceDB.applicationDao as ShoppingApplicationDao
        // When there is no current application, nothing is written or uploaded.
        val application = sessionDao.currentApplication
        if (application != null) {
            application.preferences.put("autoRequestRefunds", true)
            // The local save runs before the controller call.
            sessionDao.saveApplication(application)
            mApplicationController.putApplication()
        }
    }

    /**
     * Declining leaves the stored preferences untouched.
     */
    override fun onRefundDeclined() {}

}
