/*
 * Holds the user on a blocking screen until the EU residency check has an answer, then closes.
 * onCreate registers three local broadcast receivers and onDestroy unregisters them. The resident
 * and not-resident broadcasts close the screen after a 2000 ms delay, and the open-explanation
 * broadcast closes it at once. If GdprHelper.checkPending is already false when the screen is
 * created, the same delayed close is scheduled. Every delayed close goes through one shared
 * handler, and onDestroy clears that handler.
 */
package com.welsavik.ui.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater

import androidx.appcompat.app.AppCompatActivity

import app.di3.ActivityComponentImpl
import app.gdpr.GdprHelper
import app.di4.ActivityModule

import com.welsavik.R
import com.welsavik.SliceApplication
import com.welsavik.common.ui.EuGDPRIntent

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import timber.log.Timber

/**
 * Blocking screen shown while the EU residency check is pending; it closes itself
 * when one of the GDPR broadcasts arrives.
 */
class EuGDPRCheckingActivity : AppCompatActivity() {
  companion object {
    @JvmField
    val defaultFlags = 0
  }

  private val notEuResidentReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      Timber.tag("EuGDPRCheckingActivity").v("receive EuGDPRIntent.ACTION_NOT_EU_RESIDENT")

      handler.postDelayed({
        finish()
      }, 2000)
    }
  }

  private val isEuResidentReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      handler.postDelayed({
        finish()
      }, 2000)
    }
  }

  /**
   * Finishes with no delay, unlike the two residency receivers.
   */
  private val openExplanationReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      finish()
    }
  }

  /**
   * Created with the activity on the main thread, so each posted finish() runs on the main looper.
   */
  private var handler = Handler()

  override fun onCreate(savedInstanceState: Bundle?) {
      val builder = ActivityComponentImpl.builder()
      builder.appComponent = SliceApplication.instance.appComponent
      builder.activityModule = ActivityModule(this)
      builder.build()

    super.onCreate(savedInstanceState)

    val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val eugdprView = layoutInflater.inflate(R.layout.activity_eu_gdpr_checking, null)
    setContentView(eugdprView)

    // Receivers are registered before checkPending is read, so an answer is caught whether it came
    // before or after this point.
    LocalBroadcastManager.getInstance(this).registerReceiver(notEuResidentReceiver, IntentFilter(EuGDPRIntent.ACTION_NOT_EU_RESIDENT))
    LocalBroadcastManager.getInstance(this).registerReceiver(isEuResidentReceiver, IntentFilter(EuGDPRIntent.ACTION_IS_EU_RESIDENT))
    LocalBroadcastManager.getInstance(this).registerReceiver(openExplanationReceiver, IntentFilter(EuGDPRIntent.ACTION_OPEN_EXPLANATION))
    // An answer that came before this screen was created closes it too.
    if (!GdprHelper.checkPending) {
      handler.postDelayed({
        finish()
      }, 2000)
    }

  }

  /**
   * The empty body makes the back key do nothing while the check is open.
   */
  override fun onBackPressed() {
  }

  override fun onDestroy() {
    super.onDestroy()

    // Drops any pending delayed finish() so none runs after the activity is destroyed.
    handler.removeCallbacksAndMessages(null)

    LocalBroadcastManager.getInstance(this).unregisterReceiver(notEuResidentReceiver)
    LocalBroadcastManager.getInstance(this).unregisterReceiver(isEuResidentReceiver)
    LocalBroadcastManager.getInstance(this).unregisterReceiver(openExplanationReceiver)
  }
}
