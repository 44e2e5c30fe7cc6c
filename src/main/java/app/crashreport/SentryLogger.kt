package app.crashreport

import android.content.Context
import io.sentry.event.Breadcrumb
import io.sentry.event.Event

class SentryLogger constructor() {

    var userId : String? = null
    var enabled = false

    companion object {

        private var instance : SentryLogger? = null

        @JvmStatic
        fun getInstance() : SentryLogger {
            if (instance == null) {
                instance =  SentryLogger()
            }

            return instance!!
        }
    }

    /**
     * This does nothing until init has run, because enabled is set only there.
     */
    fun logException(exp: Exception) {
        if (enabled) {
            val logger = m.a.a.b("SentryHelper")
            logger.v("logException $exp")

            val client = h.d.b.b()
            // Error-level event carrying the exception
            val eventBuilder = h.d.m.a()
            eventBuilder.a_4.setMessage(exp.message)
            eventBuilder.a_4.setLevel(Event.Level.ERROR)
            eventBuilder.c(h.d.m.f.b(exp), true)
            client!!.c(eventBuilder)
        }
    }

    fun recordBreadcrumb(message: String) {
        if (enabled) {
            val logger = m.a.a.b("SentryHelper")
            logger.v("recordBreadcrumb $message")

            val sentryContext = h.d.b.a()
            val breadcrumb = Breadcrumb(null, null, null, message, null, null)
            // The lock makes the lazy creation and the add one step, so two callers cannot each
            // create a queue and lose a breadcrumb.
            synchronized(sentryContext) {
                // Breadcrumb queue is created lazily with the context's capacity
                if (sentryContext.c == null) {
                    sentryContext.c = h.d.r.a(sentryContext.b)
                }
                sentryContext.c.add(breadcrumb)
            }
        }
    }

    /**
     * userId is attached to the context once, here, so it has to be assigned before init.
     */
    fun init(context: Context?, dsn: String?) {
        h.d.b.c(dsn, h.d.f.a(context))
        if (userId != null) {
            h.d.b.a().d = h.d.m.d(userId, null, null, null, null)
        }

        enabled = true
    }
}
