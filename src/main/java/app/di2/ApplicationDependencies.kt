/*
 * Implements ComponentHolder's DependencyProvider on top of AppComponent. Each getter reads from
 * the component on every call, and setUserAgent writes into the component's preferences. Nothing
 * is held here except the component reference.
 */
package app.di2

import android.content.Context
import app.injection.ComponentHolder.DependencyProvider
import app.amazon.link.AmazonLinkHandler
import app.crashreport.SentryLogger
import app.di3.AppComponent
import com.welsavik.amazon.ScraperServiceFactory
import com.welsavik.database.DaoFactory
import com.welsavik.external.AmplitudeHelper
import org.greenrobot.eventbus.EventBus

class ApplicationDependencies(private val component: AppComponent) : DependencyProvider {
    override fun getEventBus(): EventBus = component.getEventBus()

    override fun getDaoFactory(): DaoFactory = component.getDatabase()

    override fun getSentryLogger(): SentryLogger = component.getSentryLogger()

    override fun getAmplitudeHelper(): AmplitudeHelper = component.getAmplitudeHelper()

    override fun getContext(): Context = component.getContext()

    override fun getAmazonLinkHandler(): AmazonLinkHandler = component.getAmazonLinkHandler()

    /**
     * Stores the value in the component's preferences, so later reads of userAgent there return
     * it.
     */
    override fun setUserAgent(userAgent: String) {
        component.getPreferences().userAgent = userAgent
    }

    /**
     * Throws if userId is not stored, so read it only once it has been set.
     */
    override fun getUserId(): String = component.getPreferences().userId!!

    override fun getScraperServiceFactory(): ScraperServiceFactory = component.getScraperServiceFactory()

}
