/*
 * Sets up crash reporting through Fabric and Crashlytics on one lazily created shared instance,
 * tagging reports with the git sha and build time passed to init.
 */
package app.crashreport

import android.content.Context
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric

class CrashReportInitializer {

    /**
     * Read only inside init, so a value assigned after init is never sent.
     */
    var userId : String? = null
    var initialized = false

    companion object {

        private var instance : CrashReportInitializer? = null

        @JvmStatic
        fun getInstance() : CrashReportInitializer {
            if (instance == null) {
                instance = CrashReportInitializer()
            }
            return instance!!
        }
    }

    fun init(context: Context?, gitSha : String?, buildTime: String?) {
        Fabric.with(context, Crashlytics())
        Crashlytics.setString("GIT_SHA_KEY", gitSha)
        Crashlytics.setString("BUILD_TIME_KEY", buildTime)
        if (this.userId != null) {
            Crashlytics.setUserIdentifier(userId)
        }

        initialized = true
    }
}
