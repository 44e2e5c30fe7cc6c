/*
 * Handles the app's side of login and logout for AbstractAuthController by overriding its hooks.
 * It keeps the login type, request token and user id in Preferences and wipes the database when a
 * login starts. On logout it also clears the config flags and account data. Google sign-out runs
 * on a background task. Saving login data also sends the EU resident attestation through
 * UserController, at most once, when an attestation time has been recorded.
 */
package com.welsavik.network.controller

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.birbit.android.jobqueue.JobManager
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.common.api.GoogleApiClient
import com.welsavik.SliceAppConfig
import com.welsavik.common.model.User
import com.welsavik.database.SliceDB
import com.welsavik.external.AmplitudeHelper
import com.welsavik.external.BranchHelper
import com.welsavik.external.FirebaseHelper
import app.auth.link.IntentFactory
import com.welsavik.utils.Preferences
import app.slice.order.AppConfig
import org.greenrobot.eventbus.EventBus
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AuthController @Inject constructor(
        val db: SliceDB,
        appContext: Context,
        appConfig: SliceAppConfig,
        preferences: Preferences,
        jobManager: JobManager,
        eventBus: EventBus,
        firebaseHelper: FirebaseHelper,
        amplitudeHelper: AmplitudeHelper,
        branchHelper: BranchHelper,
        val userController : UserController
) : AbstractAuthController(jobManager, eventBus, firebaseHelper, amplitudeHelper, branchHelper)
{
    val appContext = appContext
    val appConfig = appConfig
    val preferences = preferences

    /**
     * logout() runs before the splash screen starts, and finish() removes the calling activity
     * from the back stack, so Back cannot return to the logged-in screen.
     */
    fun logoutAndShowSplash(activity: AppCompatActivity) {
        logout()
        val splashIntent = IntentFactory.createSplashIntent(activity)
        activity.startActivity(splashIntent)
        activity.finish()
    }

    override fun onLoginStart(accountType: String) {
        // The account type is stored before the reset, and the reset clears any data left from a
        // previous account before the new login fills it.
        preferences.loginAccountType = accountType
        // reset everything before login
        db.reset()
    }

    override fun onLogout() {
        // googleLogout only queues a background task, so the Google sign-out can still be running
        // when the rest of this cleanup finishes.
        googleLogout()
        appConfig.lastSyncTime = 0
        appConfig.isLoaded = false
        appConfig.isReady = false
        appConfig.isDebug = false
        appConfig.isFirstRun = false
        // The account data in preferences is cleared before the database reset.
        preferences.clearAccountData()
        // reset entire database
        db.reset()
    }

    override fun getOAuthCallbackUrl(): String {
        return "slice://com.welsavik"
    }

    override fun getNotSupportedInboxUrl(): String {
        return AppConfig.otherImapUrl
    }

    /**
     * Returns an empty string instead of null when no token is stored, so callers never get null.
     */
    override val requestToken: String
        get() = preferences.requestToken ?: ""

    override fun saveLoginType(providerName: String) {
        preferences.loginAccountType = providerName
    }

    override fun saveRequestToken(token: String) {
        preferences.requestToken = token
    }

    override fun saveLoginPreferences(user: User, requestToken: String?) {
        preferences.userId = user.id
        // A null token leaves any stored token in place, so only the user id is changed.
        if (requestToken != null) {
            preferences.requestToken = requestToken

        }
        Timber.tag(TAG).v("set id and token " + user.id)
        // Both timestamps take the same instant, so after a login they are equal.
        val current = System.currentTimeMillis()
        preferences.lastApplicationDataLoadTime = current
        preferences.lastUserTime = current
        setUserIdInExternalServices(user);

        // The attestation goes out only when it was not reported yet and a nonzero attestation
        // time exists. The reported flag is set straight after updateUserAttestation is called, so
        // later logins skip this block.
        if(!preferences.euResidentAttestationReported) {
            if(preferences.euResidentAttestationTime != 0L) {
                Timber.tag(TAG).v("report EU Resident attestation")
                userController.updateUserAttestation()
                preferences.euResidentAttestationReported = true
            }
        }
    }

    /**
     * The inner AsyncTask keeps a reference to this controller, which the lint check would
     * otherwise report.
     */
    @SuppressLint("StaticFieldLeak")
    override fun googleLogout() {
        GoogleLogoutTask().execute()
    }

    inner class GoogleLogoutTask : AsyncTask<Void, Void, Void>() {
        /**
         * Builds a new GoogleApiClient on the application context and returns right after
         * connect(). The sign-out itself happens later in the connection callback, and any
         * exception while setting up is printed and dropped.
         */
        public override fun doInBackground(vararg params: Void): Void? {
            try {
                val mApiClient = GoogleApiClient.Builder(appContext)
                        .addApi(Auth.GOOGLE_SIGN_IN_API).build()
                mApiClient.registerConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                    override fun onConnected(bundle: Bundle?) {
                        if (mApiClient != null && mApiClient.isConnected) {
                            // The client is disconnected only in the sign-out result callback,
                            // after the sign-out request has completed.
                            Auth.GoogleSignInApi.signOut(mApiClient).setResultCallback { mApiClient.disconnect() }
                        }
                    }

                    override fun onConnectionSuspended(i: Int) {

                    }
                })
                mApiClient.connect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        public override fun onPostExecute(result: Void?) {
        }
    }

    companion object {
        private val TAG = AuthController::class.java.simpleName
    }
}
