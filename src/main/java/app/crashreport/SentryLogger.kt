/*
 * Sends exceptions and breadcrumbs to Sentry through one lazily created shared instance. init must
 * run first: it configures the global Sentry client and then sets enabled, and until then
 * logException and recordBreadcrumb return without doing anything. A userId assigned before init
 * becomes the Sentry user.
 */
package app.crashreport

import timber.log.Timber
import android.content.Context
import io.sentry.Sentry
import io.sentry.android.AndroidSentryClientFactory
import io.sentry.event.BreadcrumbBuilder
import io.sentry.event.Event
import io.sentry.event.EventBuilder
import io.sentry.event.User
import io.sentry.event.interfaces.ExceptionInterface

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

    fun logException(exp: Exception) {
        if (enabled) {
            val logger = Timber.tag("SentryHelper")
            logger.v("logException $exp")

            // Uses the client that Sentry.init stored during init.
            val client = Sentry.getStoredClient()
            // Error-level event carrying the exception
            val eventBuilder = EventBuilder()
            eventBuilder.withMessage(exp.message)
            eventBuilder.withLevel(Event.Level.ERROR)
            eventBuilder.withSentryInterface(ExceptionInterface(exp), true)
            client!!.sendEvent(eventBuilder)
        }
    }

    fun recordBreadcrumb(message: String) {
        if (enabled) {
            val logger = Timber.tag("SentryHelper")
            logger.v("recordBreadcrumb $message")

            val sentryContext = Sentry.getContext()
            val breadcrumb = BreadcrumbBuilder().setMessage(message).build()
            // recordBreadcrumb is synchronized and creates the context's bounded queue on first
            // use, so two callers cannot each create a queue and lose a breadcrumb.
            sentryContext.recordBreadcrumb(breadcrumb)
        }
    }

    fun init(context: Context?, dsn: String?) {
        Sentry.init(dsn, AndroidSentryClientFactory(context))
        // Only read here, so setting userId after init does not change the Sentry user.
        if (userId != null) {
            Sentry.getContext().user = User(userId, null, null, null, null)
        }

        // Set last, after Sentry.init returns, so the log methods never run before the client is
        // configured.
        enabled = true
    }
}
