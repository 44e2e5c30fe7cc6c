package app.crashreport

import android.content.Context

class CrashReportInitializer {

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

    /**
     * userId is read only here, so it must be set before init for crash reports to carry it. Later
     * assignments are ignored.
     */
    fun init(context: Context?, gitSha : String?, buildTime: String?) {
        h.b.a.a.f_2.g(context, c.e.a.a())
        c.e.a.a.n("GIT_SHA_KEY", gitSha)
        c.e.a.a.n("BUILD_TIME_KEY", buildTime)
        if (this.userId != null) {
            c.e.a.a.o(userId)
        }

        initialized = true
    }
}
