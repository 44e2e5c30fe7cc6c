/*
 * Base auth controller that queues login, sign-up, OAuth login, logout, password change and token
 * fetch as background jobs. It handles the jobs' result events from the EventBus it registers with
 * at construction. On a result it saves data through abstract hooks, posts a LoggedInEvent for
 * listeners, and reports success or failure to Amplitude. Firebase and Branch are also told about
 * sign-ups and inbox links. Subclasses supply token storage, login preferences, URLs and logout
 * cleanup, and being authorized means only that the request token is non-empty.
 */
package com.welsavik.network.controller

import android.text.TextUtils
import com.amplitude.api.Amplitude
import com.birbit.android.jobqueue.JobManager
import com.welsavik.common.model.User
import com.welsavik.external.AmplitudeHelper
import com.welsavik.external.BranchHelper
import com.welsavik.external.FirebaseHelper
import com.welsavik.network.RestHelper
import com.welsavik.network.job.auth.ChangePasswordJob
import com.welsavik.network.job.auth.FetchThirdPartyAuthTokenJob
import com.welsavik.network.job.auth.LogInJob
import com.welsavik.network.job.auth.LogOutJob
import com.welsavik.network.job.auth.OAuthLogInJob
import com.welsavik.network.job.auth.SignUpJob
import com.welsavik.network.job.user.FetchUserJob
import com.welsavik.network.response.Error
import timber.log.Timber
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Collections

abstract class AbstractAuthController
constructor(
        val jobManager: JobManager,
        val eventBus: EventBus,
        val firebaseHelper: FirebaseHelper,
        val amplitudeHelper: AmplitudeHelper,
        val branchHelper: BranchHelper
) {
    abstract fun getOAuthCallbackUrl(): String

    abstract fun getNotSupportedInboxUrl(): String

    // Read by requestTokenExists, so an empty string means the user is not authorized.
    abstract val requestToken: String

    // Recomputed on every read, so it follows whatever saveRequestToken last stored.
    val isAuthorized: Boolean
        get() = requestTokenExists()


    // Registering in the base constructor means every subclass instance receives the @Subscribe
    // handlers below without registering itself. This class never unregisters it.
    init {
        this.eventBus.register(this)
    }

    abstract fun saveRequestToken(r: String)

    abstract fun saveLoginType(loginType: String)

    abstract fun onLoginStart(accountType: String)

    abstract fun saveLoginPreferences(user: User, requestToken: String?)

    // Queued in the background with 10 as its first argument, like every auth job here. On
    // success, the ChangedPasswordEvent handler below stores the new request token.
    fun changePassword(oldPassword: String, newPassword: String) {
        val changePasswordJob = ChangePasswordJob(10, oldPassword, newPassword)
        jobManager.addJobInBackground(changePasswordJob)
    }

    abstract fun onLogout()

    // Only queues the job. No handler in this class listens for its result.
    fun fetchThirdPartyAuthToken(accessCode: String, type: Byte, authAction: String) {
        val fetchThirdPartyAuthTokenJob = FetchThirdPartyAuthTokenJob(10, accessCode, type, authAction)
        jobManager.addJobInBackground(fetchThirdPartyAuthTokenJob)
    }

    fun requestTokenExists(): Boolean {
        return !TextUtils.isEmpty(requestToken)
    }

    // onLoginStart runs before the job is queued, with the fixed account type Slice. The outcome
    // arrives as LogInJob.LoggedInEvent and is handled by onEvent below.
    fun login(userName: String, password: String, type: Byte) {
        onLoginStart("Slice")
        val logInJob = LogInJob(10, userName, password, type)
        jobManager.addJobInBackground(logInJob)
    }

    // Runs in order: queue the server logout, clear cookies, run the subclass hook, then post
    // LoggedOutEvent. Subscribers therefore see the state that onLogout leaves behind.
    fun logout() {
        Timber.tag(TAG).v("logout")
        val logOutJob = LogOutJob(10)
        jobManager.addJobInBackground(logOutJob)
        RestHelper.clearCookies()
        onLogout()

        eventBus.post(LoggedOutEvent())
    }

    // Does nothing by default. Subclasses may override it.
    open fun googleLogout() {

    }

    // Unlike login and signUp, the account type comes from the caller and goes both to
    // onLoginStart and into the job.
    fun oAuthLogin(thirdPartyAuthenticateToken: String, isBiometricsEnabled: Boolean, type: Byte, authAction: String, accountType: String) {
        onLoginStart(accountType)
        val oAuthLogInJob = OAuthLogInJob(10, thirdPartyAuthenticateToken, isBiometricsEnabled, type, authAction, accountType)
        jobManager.addJobInBackground(oAuthLogInJob)
    }

    fun setUserIdInExternalServices(user: User) {
        // user.id!! throws when the id is null, before any of the three services has been given an
        // id.
        branchHelper.branch.setIdentity(user.id!!)
        Amplitude.getInstance().setUserId(user.id)
        firebaseHelper.setUserId(user.id)
    }

    // Amplitude gets "Mail Provider" and an External Id. Firebase gets the underscore form
    // "Mail_Provider" and no id, because Firebase Analytics parameter names cannot contain spaces.
    fun reportSuccessfulLinkInboxEvent(userId: String, mailProvider: String) {
        Timber.tag(TAG).v("onLinkedMailbox")

        val props = AmplitudeHelper.EventProperties()
        props["Mail Provider"] = mailProvider
        props["Type"] = "Manual"
        props["External Id"] = userId
        amplitudeHelper.trackEventWithProperties(AmplitudeHelper.Event.LINKED_INBOX, props)

        val firebaseEventProperties = mapOf(
                "Type" to "Manual",
                "Mail_Provider" to mailProvider
        )

        firebaseHelper.trackEvent("Link_Inbox", firebaseEventProperties)
        branchHelper.trackCompletedAction("Linked Inbox")
    }

    fun reportSuccessfulLoginEvent(accountType: String) {
        val properties = AmplitudeHelper.EventProperties()
        properties["Account Type"] = accountType
        amplitudeHelper.trackEventWithProperties(AmplitudeHelper.Event.LOGGED_IN, properties)
    }

    fun reportFailedLoginEvent(accountType: String, message: String) {
        val eventProperties = AmplitudeHelper.EventProperties()
        eventProperties["Message"] = message
        eventProperties["Account Type"] = accountType
        amplitudeHelper.trackEventWithProperties(AmplitudeHelper.Event.LOG_IN_FAILED, eventProperties)
    }

    fun reportFailedSignUpEvent(accountType: String, message: String) {
        val eventProperties = AmplitudeHelper.EventProperties()
        eventProperties["Message"] = message
        eventProperties["Account Type"] = accountType
        amplitudeHelper.trackEventWithProperties(AmplitudeHelper.Event.SIGN_UP_FAILED, eventProperties)
    }

    // Only Google or Yahoo sign-ups also count as an automatically linked inbox: a Google sign-up
    // logs Link Inbox Started and then Linked Inbox with Mail Provider Gmail. A null accountEmail
    // is dropped from Amplitude by EventProperties but still goes to Firebase as the Identifier
    // value.
    fun reportSuccessfulSignUpEvent(accountType: String, accountEmail: String?) {
        val eventProperties = AmplitudeHelper.EventProperties()
        eventProperties["Account Type"] = accountType
        amplitudeHelper.trackEventWithProperties(AmplitudeHelper.Event.SIGNED_UP, eventProperties)

        firebaseHelper.trackEvent("Sign_Up", Collections.singletonMap("Identifier", accountEmail))

        branchHelper.trackCompletedAction("Signed Up")
        if ("Google" == accountType || "Yahoo" == accountType) {
            // The else branch is never taken, because the enclosing if already limits accountType
            // to these two values.
            val emailProvider = when (accountType) {
                "Google" -> "Gmail"
                "Yahoo" -> "Yahoo"
                else -> ""
            }
            val linkInboxProps = AmplitudeHelper.EventProperties()
            linkInboxProps["Mail Provider"] = emailProvider
            amplitudeHelper.trackEventWithProperties(AmplitudeHelper.Event.LINK_INBOX_STARTED, linkInboxProps)

            val linkedInboxProps = AmplitudeHelper.EventProperties()
            linkedInboxProps["Type"] = "Auto"
            linkedInboxProps["External Id"] = accountEmail
            linkedInboxProps["Mail Provider"] = emailProvider

            amplitudeHelper.trackEventWithProperties(AmplitudeHelper.Event.LINKED_INBOX, linkedInboxProps)

            val firebaseEventProperties = mapOf(
                    "Type" to "Auto",
                    "Mail_Provider" to emailProvider
            )
            firebaseHelper.trackEvent("Link_Inbox", firebaseEventProperties)

            branchHelper.trackCompletedAction("Linked Inbox")
        }
    }

    @Subscribe
    fun onEvent(event: LogInJob.LoggedInEvent) {
        Timber.tag(TAG).v("on LogInJob.LoggedInEvent")
        val loginEvent: LoggedInEvent
        // On success, preferences are saved before the event is posted, so subscribers can read
        // the stored login. A failure event is expected to carry an error, and its error text
        // becomes the Amplitude message.
        if (event.isSuccess) {
            saveLoginPreferences(event.user, event.user.requestToken)
            loginEvent = LoggedInEvent(AbstractAuthController.LoggedInEvent.Type.SLICE, true, null, false)
            eventBus.post(loginEvent)
            reportSuccessfulLoginEvent("Slice")
        } else {
            loginEvent = LoggedInEvent(AbstractAuthController.LoggedInEvent.Type.SLICE, false, event.error, false)
            eventBus.post(loginEvent)
            reportFailedLoginEvent("Slice", event.error!!.error)
        }
    }

    fun signUp(email: String, password: String, type: Byte) {
        onLoginStart("Slice")
        val signUpJob = SignUpJob(10, email, password, type)
        jobManager.addJobInBackground(signUpJob)
    }

    @Subscribe
    fun onEvent(event: SignUpJob.SignedUpEvent) {
        Timber.tag(TAG).v("on SignUpJob.LoggedInEvent")
        val loginEvent: LoggedInEvent
        // Unlike the login handler, analytics are reported before preferences are saved. The user
        // id is passed as the accountEmail argument, so it becomes Firebase's Identifier and
        // Amplitude's External Id.
        if (event.isSuccess) {
            reportSuccessfulSignUpEvent("Slice", event!!.user.id)
            saveLoginPreferences(event.user, event.user.requestToken)
            // isFromSignUp true lets listeners tell this result apart from a plain login, which
            // posts false.
            loginEvent = LoggedInEvent(AbstractAuthController.LoggedInEvent.Type.SLICE, true, null, true)
            eventBus.post(loginEvent)
        } else {
            loginEvent = LoggedInEvent(AbstractAuthController.LoggedInEvent.Type.SLICE, false, event.error, true)
            eventBus.post(loginEvent)
            reportFailedSignUpEvent("Slice", event!!.error!!.error)
        }
    }

    @Subscribe
    fun onEvent(event: FetchUserJob.FetchedUserEvent) {
        Timber.tag(TAG).v("on FetchUserJob.FetchedUserEvent")
        val user = event.user
        if (event.isSuccess) {
            // Passes null for the token, whereas login and sign-up pass event.user.requestToken. A
            // failed fetch changes nothing.
            saveLoginPreferences(user, null)
        }
    }

    // Returns the same value as isAuthorized.
    fun shouldAllowUserLogin(): Boolean {
        return isAuthorized
    }

    // error is null on success. This class only ever posts the SLICE type.
    class LoggedInEvent(val type: Type, val isSuccess: Boolean, val error: Error?, val isFromSignUp: Boolean) {

        enum class Type {
            GOOGLE, SLICE, OPENID
        }
    }

    // An inner class, so each instance holds a reference to the controller. It carries no data.
    inner class LoggedOutEvent

    @Subscribe
    fun onEvent(event: ChangePasswordJob.ChangedPasswordEvent) {
        Timber.tag(TAG).v("on ChangePasswordJob.PasswordChangedEvent")
        // A failed change leaves the stored request token as it was.
        if (event.isSuccess) {
            saveRequestToken(event.getResponse().requestToken)
        }
    }

    companion object {
        private const val TAG = "AuthController"
    }

}
