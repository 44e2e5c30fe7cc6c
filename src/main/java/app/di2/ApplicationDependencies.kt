package app.di2

import android.content.Context
import app.injection.DependencyProvider
import app.amazon.login.WebAuthListener
import app.crashreport.SentryLogger
import app.di3.AppComponent
import com.welsavik.amazon.ScraperServiceFactory
import com.welsavik.database.DaoFactory
import com.welsavik.external.AmplitudeHelper
import org.greenrobot.eventbus.EventBus

/**
 * Exposes AppComponent objects as a DependencyProvider. Each getter asks the component on every
 * read and caches nothing.
 */
class ApplicationDependencies(private val component: AppComponent) : DependencyProvider {
    override val eventBus: EventBus
        get() = component.eventBus()

    override val daoFactory: DaoFactory
        get() = component.database()

    override val storageHelper: SentryLogger
        get() = component.sentryHelper()

    override val amplitudeHelper: AmplitudeHelper
        get() = component.amplitudeHelper()

    override val context: Context
        get() = component.applicationContext()

    override val sessionStore: WebAuthListener
        get() = component.scraperListener()

    override fun trackEvent(userAgent: String) {
        component.preferences().userAgent = userAgent
    }

    /**
     * Throws if userId2 is not stored, so read it only once it has been set.
     */
    override val userId: String
        get() = component.preferences().userId2!!

    override val scraperServiceFactory: ScraperServiceFactory
        get() = component.scraperServiceFactory()

}
