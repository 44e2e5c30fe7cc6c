package com.welsavik.external

import c.b.a.b
import c.b.a.u
import org.json.JSONObject

class AmplitudeHelper {
    fun identify(identify: u) {
        b.a().e(identify)
    }

    fun trackEvent(eventName: String) {
        b.a().k(eventName, null, null, false)
    }

    fun trackEventWithProperties(eventName: String, eventProperties: EventProperties) {
        b.a().k(eventName, eventProperties.properties, null, false)
    }

    fun trackEventWithJson(eventName: String, eventProperties: JSONObject) {
        b.a().k(eventName, eventProperties, null, false)
    }

    /**
     * Each instance wraps one mutable JSONObject that is passed on as is, so use a fresh instance
     * per event.
     */
    class EventProperties {
        val properties: JSONObject = JSONObject()

        /**
         * Null keys or values are silently dropped, so optional properties can be set without
         * checks. Returns this so calls can be chained.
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
