/*
 * Drives the sign-up and login screen flow inside one FragmentActivity. Screens post
 * ViewActionEvents, and onEvent maps each action name to the next fragment. The flow ends by
 * opening the home screen and finishing the activity. Fragments go into containerId tagged with
 * their class name, which lets OPEN_LOG_IN find the email screen again. isNewUser is the only
 * state carried between events: a login or email-close event sets it, and a later Amazon skip
 * reads it. The router must be registered on an EventBus for onEvent to run.
 */
package app.signup

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.auth.link.IntentFactory
import com.welsavik.amazon.ui.AmazonLearnMoreFragment
import com.welsavik.amazon.ui.AmazonSkipConfirmationFragment
import com.welsavik.auth.ICloud2FactorInfoFragment
import com.welsavik.auth.LogInFragment
import com.welsavik.auth.SignUpEmailFragment
import com.welsavik.auth.SignUpPasswordFragment
import com.welsavik.auth.SignUpSlicePasswordFragment
import com.welsavik.auth.ViewAction
import com.welsavik.common.ui.event.ViewActionEvent
import com.welsavik.common.ui.utils.ActivityHelper
import com.welsavik.database.SliceDB
import com.welsavik.network.controller.AbstractAuthController
import com.welsavik.ui.linkinbox.BootstrapFragment
import com.welsavik.ui.splash.AmazonLoginFragment
import com.welsavik.utils.Preferences
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * activity is nullable and settable; while it is null, onEvent does nothing.
 */
class SignUpRouter(@JvmField var activity: FragmentActivity?, private val containerId: Int,
                   private val preferences: Preferences, private val db: SliceDB) {
    private val logTag = "SignUpRouter"
    /**
     * Stays false until a CLOSE_SIGN_UP_EMAIL or CLOSE_LOGIN event sets it, so a skip before that
     * goes straight home.
     */
    var isNewUser = false

    /**
     * Starts home with the given extras, then finishes the current activity. It does nothing while
     * activity is null.
     */
    private fun launchAndFinish(bundle: Bundle) {
        activity?.let {
            it.startActivity(IntentFactory.createHomeIntent(it, false, bundle))
            it.finish()
        }
    }

    /**
     * When a bundle is passed, it writes into that same bundle; otherwise it writes into a new
     * one. Either way key_page_source ends up as Bootstrap.
     */
    private fun addPageSource(bundle: Bundle?) = (bundle ?: Bundle()).apply {
        putString("key_page_source", "Bootstrap")
    }

    @JvmOverloads
    fun navigateTo(name: String, bundle: Bundle = Bundle(), addToBackStack: Boolean = true) {
        ActivityHelper.replaceFragment(activity, name, name, containerId, bundle, addToBackStack)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ViewActionEvent) {
        Timber.tag(logTag).v("event  ${event.action}")
        activity?.let { activity ->
            when (event.action) {
                com.welsavik.amazon.ui.ViewAction.OPEN_AMAZON_LEARN_MORE.name -> {
                    navigateTo(AmazonLearnMoreFragment::class.java.name, addPageSource(event.data))
                }
                com.welsavik.amazon.ui.ViewAction.OPEN_AMAZON_LOGIN.name -> {
                    navigateTo(AmazonLoginFragment::class.java.name, addPageSource(event.data))
                }
                ViewAction.OPEN_ICLOUD_TWO_FACTOR_INFO.name -> {
                    navigateTo(ICloud2FactorInfoFragment::class.java.name, event.data)
                }
                ViewAction.OPEN_LINK_INBOX_PASSWORD.name -> {
                    navigateTo(SignUpPasswordFragment::class.java.name, event.data)
                }
                // For a new user, the event's bundle is dropped and Bootstrap opens with an empty
                // one. Otherwise home opens with the event's bundle, or an empty one if it is
                // null.
                com.welsavik.amazon.ui.ViewAction.SKIP_AMAZON_LOGIN.name, com.welsavik.amazon.ui.ViewAction.CLOSE_AMAZON_SKIP_CONFIRMATION.name -> {
                    val data = event.data
                    if (isNewUser) {
                        navigateTo(BootstrapFragment::class.java.name)
                    } else {
                        launchAndFinish(data ?: Bundle())
                    }
                }
                com.welsavik.amazon.ui.ViewAction.OPEN_AMAZON_SKIP_CONFIRMATION.name -> {
                    navigateTo(AmazonSkipConfirmationFragment::class.java.name, event.data)
                }
                com.welsavik.amazon.ui.ViewAction.CLOSE_AMAZON_LOGIN.name, ViewAction.CLOSE_BOOTSTRAP.name -> {
                    // Throws if the event carries no bundle.
                    launchAndFinish(event.data!!)
                }
                ViewAction.OPEN_LOG_IN.name -> {
                    val data: Bundle = event.data
                    // The email screen is unregistered from its component's bus before the login
                    // screen replaces it, so it stops receiving events from that bus.
                    activity.supportFragmentManager.findFragmentByTag(SignUpEmailFragment::class.java.name)?.let { signUpEmailFragment ->
                        (signUpEmailFragment as SignUpEmailFragment).apply {
                            component.eventBus.unregister(this)
                        }
                    }
                    navigateTo(LogInFragment::class.java.name, data)
                }
                ViewAction.REJECT_TOS.name -> {
                    // Opens a fresh email screen with no back-stack entry.
                    navigateTo(SignUpEmailFragment::class.java.name, Bundle(), addToBackStack = false)
                }
                ViewAction.CLOSE_SIGN_UP_EMAIL.name, ViewAction.CLOSE_LOGIN.name -> {
                    // Both casts throw if the key is missing or holds another type.
                    isNewUser = event.data!!["key_new_user"] as Boolean
                    val type = event.data!!["key_login_type"] as AbstractAuthController.LoggedInEvent.Type
                    Timber.tag(logTag).v("type $type newUser $isNewUser")
                    // login types are told apart by their position in the enum
                    when (type.ordinal) {
                        // Ordinal 1: a new user continues to the password screen with the login
                        // bundle, and anyone else goes home. Ordinals other than 0, 1 and 2 match
                        // no branch.
                        1 -> {
                            if (isNewUser) {
                                navigateTo(SignUpPasswordFragment::class.java.name, event.data!!)
                            } else {
                                launchAndFinish(Bundle())
                            }
                        }
                        0, 2 -> {
                            // An existing user with no linked Amazon account for its userId is still
                            // sent to Amazon login.
                            if (isNewUser || SliceDB.linkedAccountDao.getAmazonAccount(preferences.userId) == null) {
                                navigateTo(AmazonLoginFragment::class.java.name, addPageSource(Bundle()))
                            } else {
                                launchAndFinish(Bundle())
                            }
                        }
                    }
                }
                // A new user's path, for example: CLOSE_LOGIN with ordinal 1 opens
                // SignUpPasswordFragment. Closing that opens SignUpSlicePasswordFragment, and
                // closing that opens AmazonLoginFragment. A skip there then opens
                // BootstrapFragment, because isNewUser is true.
                ViewAction.CLOSE_SIGN_UP_PASSWORD.name -> {
                    navigateTo(SignUpSlicePasswordFragment::class.java.name, event.data!!)
                }
                ViewAction.CLOSE_SIGN_UP_SLICE_PASSWORD.name -> {
                    navigateTo(AmazonLoginFragment::class.java.name, addPageSource(event.data))
                }
            }
        }
    }

}
