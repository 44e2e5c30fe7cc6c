/*
 * Sends an attestation update in a background job and posts true on the event bus once the call
 * returns, or false if the job is cancelled.
 */
package com.welsavik.network.job.userattestation

import com.welsavik.network.job.BaseJob
import com.welsavik.network.job.NetworkException

import retrofit.RetrofitError

class UpdateUserAttestationJob(priority: Int) : BaseJob(BaseJob.createDefaultParams(priority)) {

  override fun onAdded() {
  }

  @Throws(NetworkException::class)
  override fun onRun() {
    try {
      // The resident flag is always sent as false, and the returned attestation is ignored.
      mApiServiceFactory.provideUserAttestationService().updateUserAttestation(false)
      mEventBus.post(UpdatedUserAttestationEvent(true))
    } catch (e: RetrofitError) {
      throw createNetworkException(e)
    }

  }

  override fun onCancel(cancelReason: Int, throwable: Throwable?) {
    mEventBus.post(UpdatedUserAttestationEvent(false))
  }

  override fun getRetryLimit(): Int {
    return 3
  }

  class UpdatedUserAttestationEvent(val isSuccess: Boolean)
}
