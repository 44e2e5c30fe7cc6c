/*
 * Shows the user's research data-sharing choice as a switch with styled text, plus a row that
 * opens the data download page. onCreateView reads the locally stored user to set the switch and
 * pick one of two texts. onCheckedChanged handles a user press: it saves the change locally, sends
 * it to the server through userController, swaps the text and reports it to Amplitude. The switch
 * shows "sharing on" while the stored flag records "opted out", so each side negates the other.
 */
package com.welsavik.ui.settings

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.databinding.DataBindingUtil

import com.amplitude.api.Identify

import com.welsavik.R
import com.welsavik.common.ui.utils.UIHelper
import com.welsavik.database.SliceDB
import com.welsavik.databinding.FragmentManageMyDataBinding
import com.welsavik.network.controller.UserController
import com.welsavik.ui.common.base.BaseActivity
import com.welsavik.ui.common.base.BaseFragment

import org.json.JSONObject

class ManageDataFragment : BaseFragment(), CompoundButton.OnCheckedChangeListener {

    companion object {
        /**
         * The controller is set on the instance, not kept in arguments, which is why onCreate
         * needs its fallback.
         */
        fun newInstance(usrCtrl: UserController): ManageDataFragment {
            val frag = ManageDataFragment()
            frag.userController = usrCtrl
            return frag
        }
    }

    private lateinit var binding: FragmentManageMyDataBinding
    private lateinit var txtPermission: TextView
    /**
     * Null until newInstance or onCreate sets it; while null, the server call in onCheckedChanged
     * is skipped.
     */
    var userController: UserController? = null
    /**
     * Text for the opted-in state; permDetailsOptedOut is for the opted-out state. Both are built
     * in onCreateView and reused by onCheckedChanged.
     */
    private lateinit var permDetails: SpannableString
    private lateinit var permDetailsOptedOut: SpannableString

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as BaseActivity).activityComponent.injectFragment(this)
        // A fragment the system recreates gets no newInstance, so it takes the activity's controller.
        userController = userController ?: (activity as BaseActivity).userController
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_manage_my_data, container, false)
        val view = binding.root
        val boldTypeFace: Typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        permDetails = SpannableString(resources.getString(R.string.settings_manage_data_permissions_details))
        permDetailsOptedOut = SpannableString(resources.getString(R.string.settings_manage_data_permissions_details_opted_out))
        // Only restyles its range as bold black with no underline; a tap on it does nothing.
        val clickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.BLACK
                ds.typeface = boldTypeFace
                ds.isUnderlineText = false
            }

            override fun onClick(textView: View) {
                //This isnt needed. Only bolding. Don't delete this :{}
            }
        }

        // Draws its range in the app's blue and opens the data page in a browser when tapped.
        val linkClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                UIHelper.startBrowserActivity(activity, "https://your-data.company.example")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.slice_blue)
                ds.isUnderlineText = false
            }
        }


        // LinkMovementMethod is what routes taps on the text to the spans' onClick.
        view.findViewById<TextView>(R.id.mPermission)!!.movementMethod = LinkMovementMethod.getInstance()
        view.findViewById<TextView>(R.id.mPermission)!!.highlightColor = Color.BLACK
        // The fragment is the listener, and onCheckedChanged ignores changes not made by touch.
        view.findViewById<SwitchCompat>(R.id.optedSwich)!!.setOnCheckedChangeListener(this)
        // Fixed character ranges of the bold phrase and the link within each permission text
        permDetails.setSpan(clickableSpan, 81, 133, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        permDetails.setSpan(linkClickableSpan, 152, 168, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        permDetailsOptedOut.setSpan(clickableSpan, 81, 125, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        permDetailsOptedOut.setSpan(linkClickableSpan, 144, 160, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // With no stored user the switch is disabled and the text stays as the layout sets it.
        if (SliceDB.userDao.getUser() == null) {
            view.findViewById<SwitchCompat>(R.id.optedSwich)!!.isEnabled = false
        }
        val user = SliceDB.userDao.getUser()
        user?.let { nonnulluser ->
            view.findViewById<SwitchCompat>(R.id.optedSwich)!!.isChecked = !nonnulluser.dataSharingOptOut
            if (!nonnulluser.dataSharingOptOut){
                view.findViewById<TextView>(R.id.mPermission)!!.text = permDetails
            }else{
                view.findViewById<TextView>(R.id.mPermission)!!.text = permDetailsOptedOut
            }
        }

        // Kept for onCheckedChanged, which checks that this is initialized because the switch can
        // change before this line runs.
        txtPermission = view.findViewById<TextView>(R.id.mPermission)!!
        // Logs a download event with platform and page, then opens SettingsWebViewActivity.
        view.findViewById<LinearLayout>(R.id.mDownloadMyData)!!.setOnClickListener {

            val properties = JSONObject()
            properties.put("Platform", "Android")
            properties.put("Page", "Manage My Data")
            amplitudeHelper.trackEventWithJson("Manage Data: Download My Data",properties)

            val intent = Intent(activity, SettingsWebViewActivity::class.java)
            startActivity(intent)
        }

        // Logged on every view creation, so a recreated view logs another page view.
        val properties = JSONObject()
        properties.put("Platform", "Android")
        amplitudeHelper.trackEventWithJson("Page View: Manage My Data",properties)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

        // isPressed is true only while the user touches the switch, so changes made from code do
        // nothing here.
        if (buttonView!!.isPressed) {
            //update in client
            val user = SliceDB.userDao.getUser()
            if (user != null) {
                // Saved inverted: isChecked true stores dataSharingOptOut false.
                user.dataSharingOptOut = !isChecked
                SliceDB.userDao.saveUser(user)
            }

            //sync with server
            userController?.setOptedIn(1, isChecked)

            // Skips the text swap and analytics until onCreateView has run.
            if(this::txtPermission.isInitialized){

                val properties = JSONObject()
                properties.put("Platform", "Android")
                properties.put("Page", "Manage My Data")
                val identify = Identify()

                // Each branch keeps text, event status and user property in step. For example,
                // unchecking shows permDetailsOptedOut, logs Opted Out and sets Research Opt Out
                // to TRUE.
                if (isChecked) {
                    txtPermission.text = permDetails
                    properties.put("Status",  "Opted In")
                    identify.set("Research Opt Out","FALSE")

                } else {
                    txtPermission.text = permDetailsOptedOut
                    properties.put("Status","Opted Out")
                    identify.set("Research Opt Out","TRUE")
                }
                amplitudeHelper.trackEventWithJson("Manage Data: Research Opt Out", properties)
                amplitudeHelper.identify(identify)
            }


        }
    }

}
