/*
 * Hosts the Amazon linking flow in one container. It starts with AmazonLoginFragment and swaps
 * fragments in response to ViewActionEvents received on the event bus. The intent extras, with
 * key_show_skip forced to false, are merged into every event's data before a fragment opens. A
 * launch carrying push-notification keys is treated as deep-linked, and finishing then starts the
 * home intent.
 */
package com.welsavik.amazon.ui

import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager
import com.welsavik.amazon.R
import com.welsavik.common.ui.event.ViewActionEvent
import com.welsavik.common.ui.utils.ActivityHelper
import app.ui.binding.FrameLayoutBinding
import app.auth.link.IntentFactory
import com.welsavik.ui.common.base.BaseAuthActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class AmazonLinkingActivity : BaseAuthActivity() {

    /**
     * Set in onCreate, and onActivityResult relies on it being set.
     */
    private var fragmentManager: FragmentManager? = null
    private var deepLinked = false
    /**
     * Starts empty and is replaced by the intent's extras when there are any.
     */
    private var extras = Bundle()

    override fun finish() {
        Timber.tag("AmazonLinkingActivity").v("finish , mDeepLinked $deepLinked")
        if (deepLinked) {
            startActivity(IntentFactory.createHomeIntent(this))
        }

        super.finish()
    }

    /**
     * Passes true as the last argument, while the first fragment in onCreate is added with false.
     */
    fun openFragment(fragmentName: String, data: Bundle?) {
        ActivityHelper.replaceFragment(
            this, fragmentName,
            fragmentName, R.id.root_container,
            data, true)
    }

    override fun onActivityResult(requestCode: Int, responseCode: Int, data: Intent?) {
        Timber.tag("AmazonLinkingActivity").v("onActivityResult, requestCode $requestCode, responseCode $responseCode")
        // Only these two request codes are forwarded, to the login fragment found by the
        // class-name tag it was added with. Every code still reaches super.
        if (requestCode == 19544 ||
            requestCode == 19543) {
            val fragment = fragmentManager!!.findFragmentByTag(AmazonLoginFragment::class.java.name)
                    as AmazonLoginFragment?
            if (fragment != null) {
                fragment.onActivityResult(requestCode, responseCode, data)
            } else {
                Timber.tag("AmazonLinkingActivity").e("AmazonLoginFragment not found")
            }
        }
        super.onActivityResult(requestCode, responseCode, data)
    }

    override fun onBackPressed() {
        // Back goes through finish, so a deep-linked launch still returns to home.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentManager = supportFragmentManager
        eventBus.register(this)

        val binding: FrameLayoutBinding = DataBindingUtil.setContentView(this, com.welsavik.R.layout.activity_simplepane2)
        // check intent to see if deeplinked
        intent?.let {
            it.extras?.let {
                // getInt gives 0 for a missing key, so either key being present marks a deep link.
                if (it.getString("key_pn_message") != null || it.getInt("key_pn_message_type") != 0) {
                    Timber.tag("AmazonLinkingActivity").v("set mDeepLinked true")
                    deepLinked = true
                }
                extras = it
            }
        }
        // Fragments opened from here always get key_show_skip false.
        extras.putBoolean("key_show_skip", false)

        // replace fragment
        if (savedInstanceState == null) {
            // Only on a fresh start. On recreation the fragment manager restores the current
            // fragment.
            val clazzNme = AmazonLoginFragment::class.java.name
            ActivityHelper.replaceFragment(this, clazzNme, clazzNme,
                R.id.root_container, extras, false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        eventBus.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ViewActionEvent) {
        // Activity extras overwrite any event data keys with the same name.
        event.data.putAll(extras)

        val action = event.action
        if (action == ViewAction.OPEN_AMAZON_LEARN_MORE.name) {
            val fragmentName = AmazonLearnMoreFragment::class.java.name
            openFragment(fragmentName, event.data)
        } else if (action == ViewAction.OPEN_AMAZON_LOGIN.name) {
            val fragmentName = AmazonLoginFragment::class.java.name
            openFragment(fragmentName, event.data)
        } else if (action == ViewAction.CLOSE_AMAZON_LOGIN.name ||
                action == ViewAction.SKIP_AMAZON_LOGIN.name) {
            finish()
        } else if (action == ViewAction.SKIP_AMAZON_LOGIN.name ||
            action == ViewAction.CLOSE_AMAZON_SKIP_CONFIRMATION.name) {
            finish()
        } else if (action == ViewAction.OPEN_AMAZON_SKIP_CONFIRMATION.name) {
                val fragmentName = AmazonSkipConfirmationFragment::class.java.name
                openFragment(fragmentName, event.data)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // set the actionbar
        ActivityHelper.trySetActionBar(this, com.welsavik.R.id.toolbar)

        // set the up button
        ActivityHelper.setupToolbarUpButton(this, com.welsavik.R.id.toolbar)
    }
}
