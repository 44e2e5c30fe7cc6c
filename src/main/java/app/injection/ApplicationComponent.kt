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

/**
 * Each method fills the injectable members of one screen, dialog or service type.
 */
@Singleton
interface ApplicationComponent {
    /**
     * Call this before the fragment reads any injected member.
     */
    fun injectLogin(fragment: AmazonLoginFragment)

    fun injectSkipConfirmation(fragment: AmazonSkipConfirmationFragment)

    /**
     * The scraper service is injected like a screen, not constructed by the component.
     */
    fun injectScraperService(scraperService: ScraperService)
    fun injectSignInFlow(amazonDialog: AmazonSurveyDialog)
    fun injectCredentials(amazonDialog: CaptchaExampleDialog)

    fun injectLoginTarget(loginTarget: AmazonLoginPresenter)
    fun injectLearnMore(amazonLearnMoreFragment: AmazonLearnMoreFragment)

    fun injectActivity(linkAmazonDialog: LinkAmazonDialog)
}
