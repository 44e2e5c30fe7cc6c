package app.gdpr

import timber.log.Timber
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welsavik.common.ui.EuGDPRIntent
import com.welsavik.network.ApiServiceFactory
import com.welsavik.ui.common.EuGDPRCheckingActivity
import com.welsavik.ui.common.EuGDPRExplanationActivity
import com.welsavik.utils.Preferences
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object GdprHelper {
  /**
   * These are two-letter country codes, including some outside the EU such as CH, GB, IS, LI and
   * NO.
   */
  val euCountryCodes = setOf(
    "AT", // Austria
    "BE", // Belgium
    "BG", // Bulgaria
    "CH", // Switzerland
    "CY", // Cyprus
    "CZ", // Czech Republic
    "DE", // Germany
    "DK", // Denmark
    "EE", // Estonia
    "ES", // Spain
    "FI", // Finland
    "FR", // France
    "GB", // United Kingdom
    "GR", // Greece
    "HR", // Croatia
    "HU", // Hungary
    "IE", // Ireland
    "IS", // Iceland
    "IT", // Italy
    "LI", // Liechtenstein
    "LT", // Lithuania
    "LU", // Luxembourg
    "LV", // Latvia
    "MT", // Malta
    "NL", // Netherlands
    "NO", // Norway
    "PL", // Poland
    "PT", // Portugal
    "RO", // Romania
    "SE", // Sweden
    "SI", // Slovenia
    "SK"
  )

  /**
   * 100 days
   */
  val cacheDurationMillis = 100 * 24 * 3600 * 1000L

  /**
   * Within this object it is cleared only by broadcastNotEuResident, never by openEuAttestation.
   */
  var checkPending: Boolean = false

  /**
   * This stays 0 until a check time is stored.
   */
  var lastCheckMillis: Long = 0

  fun broadcastNotEuResident(context: Context) {
    val intent = Intent(EuGDPRIntent.ACTION_NOT_EU_RESIDENT)
    Timber.tag("GDPR").v("broadcastCheckReadyIntent $intent")
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    checkPending = false
  }

  /**
   * Run by the launcher. Skipped while a check is pending or was made within the cache duration; a
   * recent "not resident" answer is broadcast again without a lookup. Otherwise the waiting screen
   * is shown while the address is looked up.
   */
  fun checkResidency(context: Context, preferences: Preferences, apiServiceFactory: ApiServiceFactory) {
    val now = System.currentTimeMillis()
    if (checkPending || now - lastCheckMillis < cacheDurationMillis) {
      return
    }
    lastCheckMillis = now
    if (preferences.euNotResident && now - preferences.euResidentAttestationTime < cacheDurationMillis) {
      broadcastNotEuResident(context)
      return
    }
    checkPending = true
    context.startActivity(Intent(context, EuGDPRCheckingActivity::class.java))
    Single.fromCallable(GeoIPCallable<Any>(apiServiceFactory))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(GeoIPObserver(context.applicationContext))
  }

  fun openEuAttestation(context: Context) {
    Timber.tag("GDPR").v("openEuAttestation")
    // Open the GDPR explanation activity
    val bundle = Bundle()
    // Only the launcher's check opens it, so "No" goes on to the start or home screen.
    bundle.putBoolean("FromLauncher", true)
    val intent = Intent(context, EuGDPRExplanationActivity::class.java)
    // NEW_TASK allows starting from a non-activity context. CLEAR_TOP brings back an existing
    // explanation screen instead of stacking another.
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
    intent.putExtras(bundle)
    context.startActivity(intent);
    // Listeners are notified only after the activity has been started.
    val intent2 = Intent(EuGDPRIntent.ACTION_OPEN_EXPLANATION)
    Timber.tag("GDPR").v("broadcastOpenExplanationIntent $intent2")
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent2)
  }
}
