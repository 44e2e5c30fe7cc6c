/*
 * Takes the geo-IP result on the main thread. A European address opens the attestation screen,
 * while any other address or any error broadcasts not-resident, which also clears
 * GdprHelper.checkPending.
 */
package app.gdpr

import timber.log.Timber
import android.content.Context
import com.welsavik.network.service.GeoIPService
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class GeoIPObserver constructor(val context: Context): SingleObserver<Any> {

  override fun onError(e: Throwable) {
    Timber.tag("GDPR").v("onError ${e.message}")
    GdprHelper.broadcastNotEuResident(context)
  }

  override fun onSuccess(any: Any) {
    val result = any as GeoIPService.Result
    Timber.tag("GDPR").v("onSuccess result.iso_code ${result.iso_code}")
    if (result.isEuropeanIPAddress) {
      GdprHelper.openEuAttestation(context)
    }
    else {
      GdprHelper.broadcastNotEuResident(context)
    }
  }

  override fun onSubscribe(d: Disposable) {
    // no-op
  }

}
