/*
 * Runs in the job queue to exchange an access code for a third-party authentication token through
 * the auth service, always naming the provider GOOGLE. The outcome is reported only as an event on
 * the EventBus: a Success with the token and new-user flag, or an Error, each echoing the
 * applicationId and authAction the job was created with. A cancellation also posts an Error, so a
 * waiting listener still gets a reply then.
 */
package com.welsavik.network.job.auth

import com.welsavik.network.job.BaseJob
import com.welsavik.network.response.ThirdPartyAuthenticateResponse
import java.io.Serializable
import retrofit.RetrofitError

class FetchThirdPartyAuthTokenJob(priority: Int,
                                  val accessCode: String,
                                  val applicationId: Byte,
                                  val authAction: String) : BaseJob(createDefaultParams(priority)) {

    override fun onAdded() {
    }

    public override fun onRun() {
        try {
            val response = authenticateThirdParty(accessCode)
            // A call that failed with a RetrofitError reaches this check as a response carrying
            // the Google login error message set by authenticateThirdParty.
            if (response.error != null) {
                mEventBus.post(FetchedThirdPartyAuthTokenJobEvent.Error(response.error, applicationId, authAction))
            } else {
                mEventBus.post(FetchedThirdPartyAuthTokenJobEvent.Success(response.result.thirdPartyAuthenticationToken, response.result.isNewUser, authAction, applicationId))
            }
        } catch (retrofitError: RetrofitError) {
            mEventBus.post(FetchedThirdPartyAuthTokenJobEvent.Error(com.welsavik.network.response.Error(retrofitError.message), applicationId, authAction))
        }

    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {
        mEventBus.post(FetchedThirdPartyAuthTokenJobEvent.Error(com.welsavik.network.response.Error("Unexpected Error"), applicationId, authAction))
    }

    private fun authenticateThirdParty(code: String): ThirdPartyAuthenticateResponse {
        var response: ThirdPartyAuthenticateResponse
        try {
            response = mApiServiceFactory.provideAuthService().authenticateProvider("GOOGLE", code)
        } catch (e: RetrofitError) {
            response = ThirdPartyAuthenticateResponse()
            response.error = com.welsavik.network.response.Error("Sorry, there was an error logging into Google. Try again.")
        }

        return response
    }

    abstract class FetchedThirdPartyAuthTokenJobEvent(val applicationId: Byte, val authAction: String) {

        class Success(val thirdPartyToken: String, val newUser: Boolean, authAction: String, applicationId: Byte) : FetchedThirdPartyAuthTokenJobEvent(applicationId, authAction), Serializable
        /**
         * Mind the constructor order: Error takes applicationId before authAction, Success takes
         * them the other way round, and only Success is Serializable.
         */
        class Error(val error: com.welsavik.network.response.Error, applicationId: Byte, authAction: String) : FetchedThirdPartyAuthTokenJobEvent(applicationId, authAction)
    }

    companion object {

        private val TAG = "FetchThirdPartyAuthTokenJob"
    }
}
