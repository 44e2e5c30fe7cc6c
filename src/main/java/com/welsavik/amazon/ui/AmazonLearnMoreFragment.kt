/*
 * Shows the Amazon learn more screen and logs an analytics event when the fragment is first
 * created. Its link button posts an OPEN_AMAZON_LOGIN view action on the event bus, and
 * AmazonLinkingActivity handles that action by opening the login fragment.
 */
package com.welsavik.amazon.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.welsavik.amazon.SegmentEvent
import com.welsavik.amazon.databinding.FragmentAmazonLearnMoreBinding
import com.welsavik.common.ui.event.ViewActionEvent
import com.welsavik.common.ui.utils.UIHelper
import app.injection.ComponentHolder
import javax.inject.Inject

/**
 * Learn More page
 */
class AmazonLearnMoreFragment : Fragment() {

    @Inject
    lateinit var dpProvider: ComponentHolder.DependencyProvider

    private lateinit var binding: FragmentAmazonLearnMoreBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before dpProvider is used, both here and in the click listener.
        ComponentHolder.getComponent().inject(this)
        // A null state means a fresh creation, so recreating the fragment does not log the event
        // again.
        if (null == savedInstanceState) {
            dpProvider.getAmplitudeHelper().
                trackEvent(SegmentEvent.SEGMENT_AMAZON_LEARN_MORE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding = FragmentAmazonLearnMoreBinding.inflate(inflater)
        binding.linkButton.setOnClickListener {
            dpProvider.getEventBus().post(ViewActionEvent(ViewAction.OPEN_AMAZON_LOGIN.name))
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Uses the button's window token, which exists only after onCreateView has set up binding.
        UIHelper.hideKeyboard(activity, binding.linkButton.windowToken)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
