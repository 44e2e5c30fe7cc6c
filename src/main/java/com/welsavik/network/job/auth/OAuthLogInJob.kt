/*
 * Signs a user in with a third-party token: a new user is registered through addUser, an existing
 * one logs in, the factory gets the request token, and the current user is fetched. A result is
 * saved with its application through the DAOs, and a LoggedInEvent carrying newUser, authAction
 * and accountType is posted.
 */
package com.welsavik.network.job.auth

import com.google.gson.Gson
import com.welsavik.common.model.User
import com.welsavik.network.ResponseConverter
import com.welsavik.network.job.BaseJob
import com.welsavik.network.response.UserResponse
import retrofit.RetrofitError
import timber.log.Timber

class OAuthLogInJob(priority: Int,
                    val thirdPartyAuthenticationToken: String,
                    val newUser: Boolean,
                    val applicationId: Byte,
                    val authAction: String,
                    val accountType: String) : BaseJob(createDefaultParams(priority)) {

    override fun onAdded() {

    }

    public override fun onRun() {
        try {
            val response = authenticateThirdPartyUser(thirdPartyAuthenticationToken, newUser, applicationId)
            // A null response or result falls to the Error branch, using the server's error when
            // present and a generic one otherwise.
            if (response != null && response.result != null) {
                mEventBus.post(LoggedInEvent.Success(response.result!!, newUser, authAction, accountType))
            } else {
                mEventBus.post(LoggedInEvent.Error(response?.error ?: com.welsavik.network.response.Error("Unexpected Error"), newUser, authAction, accountType))
            }
        } catch (retrofitError: RetrofitError) {
            // RetrofitErrors from the login path, from getApplication, or rethrown when no HTTP
            // response arrived end up here.
            mEventBus.post(LoggedInEvent.Error(com.welsavik.network.response.Error(retrofitError.message), newUser, authAction, accountType))
        }

    }

    /**
     * Zero retries: a failed run is not repeated, and onCancel posts an Error instead.
     */
    override fun getRetryLimit(): Int {
        return 0
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {
        mEventBus.post(LoggedInEvent.Error(com.welsavik.network.response.Error("Unexpected Error"), newUser, authAction, accountType))
    }

    internal fun authenticateThirdPartyUser(thirdPartyToken: String, isNewUser: Boolean, appId: Byte): UserResponse? {
        var userResponse: UserResponse? = null
        Timber.tag(TAG).v("isNewUser " + isNewUser)
        if (isNewUser) {
            try {
                userResponse = mApiServiceFactory.provideUserService().addUser(thirdPartyToken, appId)
                if (userResponse != null && userResponse.result != null) {
                    mApiServiceFactory.setRequestToken(userResponse.result!!.requestToken)
                }
            } catch (error: RetrofitError) {
                // With no HTTP response, such as a network failure, the error is rethrown for
                // onRun to report its message.
                val response = error.response ?: throw error
                // Only 4xx bodies are converted to a UserResponse, so a 409 body is parsed while a
                // 503 falls through to the generic error.
                if (response.status < 500 && response.status >= 400) {
                    val converter = ResponseConverter(Gson())
                    try {
                        userResponse = converter.fromBody(response.body, UserResponse::class.java) as UserResponse
                    } catch (e: Exception) {
                    }

                }
                // Parse failures are swallowed above, so this ensures a non-null response with an
                // error for onRun to post.
                if (userResponse == null) {
                    userResponse = UserResponse()
                    userResponse!!.error = com.welsavik.network.response.Error("Unexpected Error")
                }
            }

        } else {
            val loginResponse = mApiServiceFactory.provideAuthService().login(thirdPartyToken, appId)
            // If login returns nothing usable, userResponse stays null and onRun posts the generic
            // Unexpected Error.
            if (loginResponse != null && loginResponse.result != null) {
                val requestToken = loginResponse.result!!.requestToken
                mApiServiceFactory.setRequestToken(requestToken)
                userResponse = mApiServiceFactory.provideUserService().user
                if (userResponse != null && userResponse.result != null) {
                    // The login token is copied onto the fetched user so the User saved below
                    // carries it.
                    userResponse.result!!.requestToken = requestToken
                }
            }

        }
        Timber.tag(TAG).v("userResponse %s", userResponse)
        if (userResponse != null && userResponse.result != null) {
            mDaoFactory.userDao.saveUser(userResponse.result!!)

            val applicationResponse = mApiServiceFactory.provideApplicationService().getApplication(appId.toLong())

            val applicationDao = mDaoFactory.applicationDao
            applicationDao.saveApplication(applicationResponse.result)
        }

        return userResponse
    }

    abstract class LoggedInEvent(val newUser: Boolean, val authAction: String, val accountType: String) {

        class Error(val error: com.welsavik.network.response.Error, newUser: Boolean, authAction: String, accountType: String) : LoggedInEvent(newUser, authAction, accountType)

        class Success(val user: User, newUser: Boolean, authAction: String, accountType: String) : LoggedInEvent(newUser, authAction, accountType)
    }

    companion object {

        private val TAG = "OAuthLogInJob"
    }
}
