/*
 * Keeps one process-wide ApplicationComponent, built on the first getComponent call from
 * dependencyProvider. The host must assign dependencyProvider before that first call, or the
 * lateinit read throws UninitializedPropertyAccessException.
 */
package app.injection

import android.content.Context
import app.amazon.link.AmazonLinkHandler
import app.auth.link.IntentFactory
import app.crashreport.SentryLogger
import com.welsavik.amazon.ScraperServiceFactory
import com.welsavik.database.DaoFactory
import com.welsavik.external.AmplitudeHelper
import org.greenrobot.eventbus.EventBus

object ComponentHolder {

    lateinit var dependencyProvider: DependencyProvider

    /**
     * Kotlin's default lazy is synchronized, so the component is built only once even when callers
     * race. Assigning dependencyProvider again afterwards does not change a component that already
     * exists.
     */
    private val applicationComponent: ApplicationComponent by lazy(ComponentInitializer)

    @JvmStatic
    fun getComponent(): ApplicationComponent {
        return applicationComponent
    }

    /**
     * Implemented by the host, it supplies the app-level objects the component hands out and
     * receives the user agent.
     */
    interface DependencyProvider {
        fun getAmazonLinkHandler(): AmazonLinkHandler
        fun getScraperServiceFactory(): ScraperServiceFactory
        fun getAmplitudeHelper(): AmplitudeHelper
        fun getSentryLogger(): SentryLogger
        fun getDaoFactory(): DaoFactory
        fun setUserAgent(userAgent: String)
        fun getEventBus(): EventBus
        fun getContext(): Context?
        fun getUserId(): String
    }

    /**
     * The lazy initializer wraps the current provider in ProviderHolder and passes it to
     * AmazonInjector.
     */
    private object ComponentInitializer : () -> ApplicationComponent {

        override fun invoke(): ApplicationComponent {
            return AmazonInjector(ProviderHolder(ComponentHolder.dependencyProvider))
        }
    }
}
