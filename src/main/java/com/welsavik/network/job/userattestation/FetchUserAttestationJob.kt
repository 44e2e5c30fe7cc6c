/*
 * Fetches the user's attestation in a background job and posts it on the event bus; cancellation
 * posts the same event with a null attestation.
 */
package com.welsavik.network.job.userattestation

import com.welsavik.network.job.BaseJob
import com.welsavik.network.job.NetworkException
import com.welsavik.network.service.UserAttestationService

import retrofit.RetrofitError

class FetchUserAttestationJob(priority: Int) : BaseJob(BaseJob.createDefaultParams(priority)) {

  override fun onAdded() {
  }

  @Throws(NetworkException::class)
  override fun onRun() {
    try {
      // The response's result may itself be null, so listeners receive null both when the server
      // sends no attestation and when the job is cancelled.
      val response = mApiServiceFactory.provideUserAttestationService().userAttestation
      mEventBus.post(FetchedUserAttestationEvent(response.result))
    } catch (e: RetrofitError) {
      throw createNetworkException(e)
    }

  }

  override fun onCancel(cancelReason: Int, throwable: Throwable?) {
    mEventBus.post(FetchedUserAttestationEvent(null))
  }

  override fun getRetryLimit(): Int {
    return 3
  }

  data class FetchedUserAttestationEvent(val userAttestation: UserAttestationService.UserAttestation?)
}
