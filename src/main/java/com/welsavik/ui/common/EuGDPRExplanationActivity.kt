/*
 * Shows the GDPR explanation text with link and bold spans and asks whether the user is an EU
 * resident. "No" stores a non-resident attestation with its time in Preferences and sends it
 * through UserController only when the user is authorized. It then broadcasts
 * ACTION_NOT_EU_RESIDENT, clears GdprHelper.checkPending, logs an analytics event after 1500 ms,
 * routes onward if opened from the launcher, and finishes. "Yes" clears account data, broadcasts
 * ACTION_IS_EU_RESIDENT and shows EuResidentDialog without finishing. The back key is disabled, so
 * one of the buttons has to be used.
 */
package com.welsavik.ui.common

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.auth.link.IntentFactory
import app.di3.ActivityComponentImpl
import app.di4.ActivityModule
import app.gdpr.EuResidentDialog
import app.gdpr.GdprHelper

import com.welsavik.R
import com.welsavik.SliceApplication
import com.welsavik.common.ui.EuGDPRIntent
import com.welsavik.common.ui.widget.NoUnderlineURLSpan
import com.welsavik.external.AmplitudeHelper
import com.welsavik.network.controller.AuthController
import com.welsavik.network.controller.UserController
import com.welsavik.utils.Preferences

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.util.Date

import javax.inject.Inject
import timber.log.Timber

/**
 * Asks the user whether they are an EU resident and records the answer for GDPR.
 */
class EuGDPRExplanationActivity : AppCompatActivity() {

  @Inject
  lateinit var preferences: Preferences

  @Inject
  lateinit var amplitudeHelper: AmplitudeHelper

  @Inject
  lateinit var userController: UserController

  companion object {
    @JvmField
    val defaultFlags = 0
  }

  @Inject
  lateinit var authController: AuthController

  /**
   * Returns the injected field, so the same lateinit rule applies.
   */
  fun requirePreferences(): Preferences {
    return preferences
  }

   override fun onCreate(savedInstanceState: Bundle?) {
    // Injection runs before super.onCreate, so the fields are set before any view or click code
    // reads them.
    val builder = ActivityComponentImpl.builder()
    builder.appComponent = SliceApplication.instance.appComponent
    builder.activityModule = ActivityModule(this)
    (builder.build() as ActivityComponentImpl).inject(this)

    super.onCreate(savedInstanceState)

    val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val explanationView = layoutInflater.inflate(R.layout.activity_eu_gdpr_explanation, null)
    setContentView(explanationView)

    // Spans are placed by searching the string resource for fixed English phrases, and each span
    // is applied only when its phrase is found (index > -1).
    val mStyledText = getString(R.string.gdpr_explanation_text)
    val mStyledTextSpannable = SpannableString(mStyledText)
    var index: Int

    // tracking the beginning of the FAQ string.
    index = mStyledText.indexOf("FAQ")
    if (index > -1) {
      // The link covers exactly the three characters of "FAQ": from index up to index + 3.
      mStyledTextSpannable.setSpan(NoUnderlineURLSpan(
          "https://help.receipts.example/hc/en-us/sections/360000735532-General-Data-Protection-Regulation-GDPR-FAQ",
          getResources().getColor(R.color.link)), index, index + "FAQ".length,
          Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }

    // tracking the beginning of the 'reach out to us' string.
    index = mStyledText.indexOf("reach out to us")
    if (index > -1) {
      mStyledTextSpannable.setSpan(NoUnderlineURLSpan(
          "https://help.receipts.example/hc/en-us/requests/new?ticket_form_id=360000062972", getResources().getColor(R.color.link)
      ), index, index + "reach out to us".length,
          Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }

    // The end offset is exclusive, so the bold runs from the phrase start up to the character
    // before the next ".". The period itself stays plain.
    index = mStyledText.indexOf("we will temporarily stop providing our")
    if (index > -1) {
      mStyledTextSpannable.setSpan(StyleSpan(Typeface.BOLD), index,
          mStyledText.indexOf(".", index),
          Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }

    index = mStyledText.indexOf("For all customers outside the EU")
    if (index > -1) {
      // Bold stops just before "and you will", so those words stay plain.
      mStyledTextSpannable.setSpan(StyleSpan(Typeface.BOLD), index,
          mStyledText.indexOf("and you will", index),
          Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    index = mStyledText.indexOf("quickly as possible")
    if (index > -1) {
      mStyledTextSpannable.setSpan(StyleSpan(Typeface.BOLD), index,
          mStyledText.indexOf("so please", index),
          Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    index = mStyledText.indexOf("Your personal data has")
    if (index > -1) {
      mStyledTextSpannable.setSpan(StyleSpan(Typeface.BOLD), index,
          mStyledText.indexOf(".", index),
          Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }

    val mExplanationText = findViewById<TextView>(R.id.explanation)!!
    mExplanationText.setText(mStyledTextSpannable, TextView.BufferType.SPANNABLE)
    // LinkMovementMethod makes the URL spans respond to taps.
    mExplanationText.setMovementMethod(LinkMovementMethod.getInstance())

    // Defaults to false when the extra is absent, in which case the screen only finishes after
    // "No".
    val mFromLauncher = getIntent().getBooleanExtra("FromLauncher", false)

    val mNo = findViewById<Button>(R.id.no)!!
    mNo.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        // The reported flag is first set to false and becomes true only when the user is
        // authorized and updateUserAttestation has been called.
        requirePreferences().euNotResident = true
        requirePreferences().euResidentAttestationTime = System.currentTimeMillis()
        requirePreferences().euResidentAttestationReported = false
        if (authController.isAuthorized) {
          userController.updateUserAttestation()
          requirePreferences().euResidentAttestationReported = true
        }
        // The checking screen closes 2000 ms after this broadcast if it is open.
        broadcastIntent(EuGDPRIntent.ACTION_NOT_EU_RESIDENT)
        // Clearing this makes a checking screen that is created later schedule its own close.
        GdprHelper.checkPending = false
        val handler = Handler()
        // This handler is local and never cleared, so the event still fires 1500 ms later even
        // though finish() runs right after.
        handler.postDelayed(object : Runnable {
          override fun run() {
            Timber.tag("EuGDPRExplanationActivity").v("fire GDPR_Attestation event")
            val eventProperties = AmplitudeHelper.EventProperties()
            eventProperties.set("Is Resident", false)
            eventProperties.set("TimeStamp", Date().toString())
            amplitudeHelper.trackEventWithProperties("GDPR Attestation", eventProperties)
          }
        }, 1500)

        if (mFromLauncher) {
          // Starts the splash screen when shouldAllowUserLogin() is false and the home screen
          // otherwise.
          if (!authController.shouldAllowUserLogin()) {
            startActivity(IntentFactory.createSplashIntent(this@EuGDPRExplanationActivity))
          } else {
            startActivity(IntentFactory.createHomeIntent(this@EuGDPRExplanationActivity))
          }
        }

        finish()
      }
    })

    val mYes = findViewById<Button>(R.id.yes)!!
    mYes.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        // checkPending is left unchanged, and this screen stays open behind the dialog.
        requirePreferences().clearAccountData()
        broadcastIntent(EuGDPRIntent.ACTION_IS_EU_RESIDENT)

        EuResidentDialog(this@EuGDPRExplanationActivity).show()
      }
    })
  }

  /**
   * The broadcast is local, so only receivers in this app's process get it, such as those in
   * EuGDPRCheckingActivity.
   */
  private fun broadcastIntent(action: String) {
    val mgr = LocalBroadcastManager.getInstance(this)
    val intent = Intent(action)
    Timber.tag("GDPR").v("broadcastIntent $intent")
    mgr.sendBroadcast(intent)
  }

  override fun onBackPressed() {
  }
}
