package app.di2

import android.graphics.drawable.Drawable
import app.di.AppDependencies
import app.slice.order.AppConfig
import app.di3.AppComponent
import com.welsavik.R
import com.welsavik.database.DaoFactory
import com.welsavik.external.AmplitudeHelper
import com.welsavik.external.BranchHelper
import com.welsavik.external.FirebaseHelper
import com.welsavik.network.controller.AbstractAuthController
import com.welsavik.network.controller.AbstractMailboxController
import com.welsavik.network.controller.RefreshConfig
import com.welsavik.network.controller.RefreshController
import org.greenrobot.eventbus.EventBus

/**
 * AppDependencies backed by AppComponent. Most getters delegate on every read, while isDebug and
 * defaultIconRes are fixed.
 */
class AppEnvironmentImpl(private val component: AppComponent) : AppDependencies {
    override val eventBus: EventBus
        get() = component.eventBus()

    override val daoFactory: DaoFactory
        get() = component.database()

    override val amplitudeHelper: AmplitudeHelper
        get() = component.amplitudeHelper()

    override val firebaseHelper: FirebaseHelper
        get() = component.firebaseHelper()

    override val appKey: String
        get() = AppConfig.API_URL
    override val defaultIconRes: Int
        get() = 1

    override val placeholderDrawable: Drawable
        get() = component.application().resources.getDrawable(R.drawable.logo_slice)

    override val isDebug: Boolean
        get() = false

    override val apiBaseUrl: String
        get() = AppConfig.FORGOT_PASSWORD_URL

    /**
     * May be null, and unlike the DependencyProvider version this getter does not throw.
     */
    override val userId: String?
        get() = component.preferences().userId2

    override val appVersion: String
        get() {
            return "https://your-data.example"
        }

    override val authController: AbstractAuthController
        get() = component.authController()

    override val mailboxController: AbstractMailboxController
        get() = component.mailboxController()

    override val branchHelper: BranchHelper
        get() = component.branchHelper()

    override fun isLoggedIn(): Boolean {
        return true
    }

    override fun getSessionToken(): String {
        return AppConfig.getGoogleClientId()
    }

    /**
     * One timestamp is shared by appConfig and preferences so both agree. The refresh is high
     * priority and skips the last-refresh-time check, so it runs even right after a previous one.
     */
    override fun logout() {
        val now = System.currentTimeMillis()
        component.appConfig().properties = now
        component.preferences().setLastUpdateTime(now)
        component.refreshController().refresh(RefreshConfig.Builder()
                .setHighPriority(true)
                .setResourceIds(RefreshController.ORDER_RESOURCE_IDS)
                .setCheckLastRefreshTime(false)
                .build())
    }

    override fun reset() {
        // Unlike logout, this updates only the preferences timestamp and triggers no refresh.
        component.preferences().setLastUpdateTime(System.currentTimeMillis())
    }

}
