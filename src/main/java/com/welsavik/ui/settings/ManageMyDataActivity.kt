/*
 * Hosts ManageDataFragment in a single pane that requires login and passcode, passing it the
 * activity's userController. The window background is cleared after the base onCreate runs.
 */
package com.welsavik.ui.settings

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.welsavik.R
import com.welsavik.ui.common.SimpleSinglePaneActivity

class ManageMyDataActivity : SimpleSinglePaneActivity() {

    override val layoutResId: Int
        get() = R.layout.activity_simplepane2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawable(null)
    }

    override fun shouldCheckLogin(): Boolean {
        return true
    }

    override fun shouldCheckPasscode(): Boolean {
        return true
    }

    override fun createFragment(): Fragment {
        // If the system later recreates the fragment, it takes its controller from this activity
        // in its own onCreate.
        return ManageDataFragment.newInstance(userController)
    }


}
