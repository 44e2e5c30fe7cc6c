package com.welsavik.ui.common

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.welsavik.R
import com.welsavik.common.ui.utils.ActivityHelper
import com.welsavik.ui.common.base.BaseActivity

/**
 * Screen with one pane: the layout layoutResId and, in its R.id.root_container, the fragment made
 * by createFragment, which gets the intent's extras as its arguments.
 */
abstract class SimpleSinglePaneActivity : BaseActivity() {

    @JvmField
    var fragment: Fragment? = null

    open val layoutResId: Int
        get() = R.layout.activity_simplepane2

    abstract fun createFragment(): Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        if (savedInstanceState == null) {
            val created = createFragment()
            created.arguments = ActivityHelper.intentToFragmentArguments(intent)
            supportFragmentManager.beginTransaction()
                .add(R.id.root_container, created, FRAGMENT_TAG)
                .commit()
            fragment = created
        } else {
            fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
        }
    }

    companion object {
        const val FRAGMENT_TAG = "single_pane_fragment"
    }
}
