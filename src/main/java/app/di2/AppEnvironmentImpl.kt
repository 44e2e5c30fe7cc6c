/*
 * Supplies the app-wide services and settings behind AppDependencies. Each getter reads from the
 * injected AppComponent on every call. A few values come from AppConfig or are constants. logout
 * and reset only write timestamps, and logout also starts a refresh.
 */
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
 * applicationId are fixed.
 */
class AppEnvironmentImpl(private val component: AppComponent) : AppDependencies {
    override fun getEventBus(): EventBus = component.getEventBus()

    override fun getDaoFactory(): DaoFactory = component.getDatabase()

    override fun getAmplitudeHelper(): AmplitudeHelper = component.getAmplitudeHelper()

    override fun getFirebaseHelper(): FirebaseHelper = component.getFirebaseHelper()

    /**
     * Returns the same AppConfig.apiUrl as getApiBaseUrl.
     */
    override fun getAppKey(): String = AppConfig.apiUrl
    override fun getApplicationId(): Int = 1

    /**
     * The drawable is looked up through the application's resources on every call, not held.
     */
    override fun getPlaceholderDrawable(): Drawable = component.getApplication().resources.getDrawable(R.drawable.logo_slice)

    override fun isDebug(): Boolean = false

    override fun getApiBaseUrl(): String = AppConfig.apiUrl

    override fun getUserId(): String? = component.getPreferences().userId

    override fun getAppVersion(): String {
        val app = component.getApplication()
        // A null versionName becomes an empty string, so callers never get null.
        return app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
    }

    override fun getAuthController(): AbstractAuthController = component.getAuthController()

    override fun getMailboxController(): AbstractMailboxController = component.getMailboxController()

    override fun getBranchHelper(): BranchHelper = component.getBranchHelper()

    /**
     * Returns true whether or not a userId is stored.
     */
    override fun isLoggedIn(): Boolean {
        return true
    }

    override fun getGoogleClientId(): String {
        return AppConfig.getGoogleClientId()
    }

    /**
     * The config's lastSyncTime and the preferences' lastUpdateTime both get this same now value.
     * The refresh then targets the order resources at high priority and tells the controller not
     * to check the last refresh time.
     */
    override fun logout() {
        val now = System.currentTimeMillis()
        component.getAppConfig().lastSyncTime = now
        component.getPreferences().lastUpdateTime = now
        component.getRefreshController().refresh(RefreshConfig.Builder()
                .setHighPriority(true)
                .setResourceIds(RefreshController.ORDER_RESOURCE_IDS)
                .setCheckLastRefreshTime(false)
                .build())
    }

    /**
     * Only preferences.lastUpdateTime moves here. Unlike logout, the config sync time stays as it
     * is and no refresh starts.
     */
    override fun reset() {
        component.getPreferences().lastUpdateTime = System.currentTimeMillis()
    }

}
