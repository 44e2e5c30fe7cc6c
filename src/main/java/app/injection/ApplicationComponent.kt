/*
 * Declares one inject method for each fragment, dialog, presenter and service that gets its fields
 * from the dependency graph. The interface is marked @Singleton. ComponentHolder supplies an
 * AmazonInjector as its implementation.
 */
package app.injection

import app.amazon.link.dialog.AmazonLoginPresenter
import app.amazon.link.dialog.AmazonSurveyDialog
import app.amazon.link.dialog.CaptchaExampleDialog
import app.amazon.link.dialog.LinkAmazonDialog
import com.welsavik.amazon.scraper.ScraperService
import com.welsavik.amazon.ui.AmazonLearnMoreFragment
import com.welsavik.amazon.ui.AmazonLoginFragment
import com.welsavik.amazon.ui.AmazonSkipConfirmationFragment
import javax.inject.Singleton

@Singleton
interface ApplicationComponent {
    fun inject(fragment: AmazonLoginFragment)

    fun inject(fragment: AmazonSkipConfirmationFragment)

    /**
     * Each overload differs only by its parameter type, so callers pick one by passing the target
     * itself.
     */
    fun inject(scraperService: ScraperService)
    fun inject(amazonDialog: AmazonSurveyDialog)
    fun inject(amazonDialog: CaptchaExampleDialog)

    fun inject(loginTarget: AmazonLoginPresenter)
    fun inject(amazonLearnMoreFragment: AmazonLearnMoreFragment)

    fun inject(linkAmazonDialog: LinkAmazonDialog)
}
