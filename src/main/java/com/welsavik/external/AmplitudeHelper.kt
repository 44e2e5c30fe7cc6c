/*
 * Wraps the Amplitude SDK's shared instance to identify users and log events, each sent with null
 * groups and outOfSession set to false. Screen views become events named from the screen.
 * EventProperties builds the JSON property object that trackEventWithProperties sends, and Event
 * holds the event names that callers pass in.
 */
package com.welsavik.external

import com.amplitude.api.Amplitude
import com.amplitude.api.Identify
import org.json.JSONObject

class AmplitudeHelper {
    fun identify(identify: Identify) {
        Amplitude.getInstance().identify(identify)
    }

    fun trackEvent(eventName: String) {
        Amplitude.getInstance().logEvent(eventName, null, null, false)
    }

    fun trackEventWithProperties(eventName: String, eventProperties: EventProperties) {
        Amplitude.getInstance().logEvent(eventName, eventProperties.properties, null, false)
    }

    fun trackEventWithJson(eventName: String, eventProperties: JSONObject) {
        Amplitude.getInstance().logEvent(eventName, eventProperties, null, false)
    }

    /**
     * A screen view is logged as its own event, "Viewed " followed by the screen name.
     */
    fun trackScreen(screenName: String) {
        // Passes an empty JSONObject rather than null, so both overloads always send a property
        // object.
        trackScreen(screenName, JSONObject())
    }

    fun trackScreen(screenName: String, eventProperties: JSONObject) {
        Amplitude.getInstance().logEvent("Viewed $screenName", eventProperties, null, false)
    }

    class EventProperties {
        val properties: JSONObject = JSONObject()

        /**
         * Lets callers write props[key] = value. A null key or null value is skipped, so an absent
         * value never adds or overwrites a property. Returns the same builder.
         */
        operator fun set(key: String?, value: Any?): EventProperties {
            if (key != null && value != null) {
                properties.put(key, value)
            }
            return this
        }
    }

    object Event
    {
        const val LINKED_INBOX: String = "Linked Inbox"
        const val LINK_INBOX_STARTED: String = "Link Inbox Started"
        const val LOGGED_IN: String = "Logged In"
        const val LOG_IN_FAILED: String = "Log In Failed"
        const val SIGNED_UP: String = "Signed Up"
        const val SIGN_UP_FAILED: String = "Sign Up Failed"
    }

    companion object {
        @JvmField
        var instance: AmplitudeHelper? = null
    }
}
