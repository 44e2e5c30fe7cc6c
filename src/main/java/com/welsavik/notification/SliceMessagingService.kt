/*
 * Receives Firebase push messages and token refreshes once its dependencies are injected in
 * onCreate. Each message becomes a notification through the notification controller, with a JSON
 * payload taking precedence over a plain lp_message text. Every new token is stored in
 * preferences, and for an authorized user it also triggers registration of device identifiers and
 * records when that happened.
 */
package com.welsavik.notification

import timber.log.Timber
import android.text.TextUtils

import app.notification.NotificationController
import app.notification.NotificationData

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.welsavik.SliceApplication
import com.welsavik.network.controller.AuthController
import com.welsavik.network.controller.DeviceIdentifierController
import com.welsavik.utils.Preferences

import javax.inject.Inject

class SliceMessagingService : FirebaseMessagingService() {

    @Inject
    lateinit var authController: AuthController

    @Inject
    lateinit var deviceIdentifierController: DeviceIdentifierController

    @Inject
    lateinit var preferences: Preferences

    @Inject
    lateinit var notificationController: NotificationController


    override fun onCreate() {
        val logger = Timber.tag("SliceMessagingService")
        logger.d("onCreate()")
        (applicationContext as SliceApplication).appComponent.injectMessagingService(this)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val logger = Timber.tag("SliceMessagingService")
        logger.d("message " + message!!)
        val from = message.from
        val data = message.data
        Timber.tag("SliceMessagingService").d("onMessageReceived from " + from + " data " + data)

        // If both keys are present only the payload is used; a message with neither key is
        // ignored.
        val jsonPayload = data["payload"]
        val lpMessage = data["lp_message"]
        if (jsonPayload != null) {
            val notificationData = NotificationData(jsonPayload)
            // a type of 0 means the payload carries nothing to show
            if (notificationData.type != 0) {
                val alertText = notificationData.mAlert
                // An empty or missing alert is passed as null rather than an empty string, with
                // the same type and resources.
                if (!TextUtils.isEmpty(alertText)) {
                    notificationController!!.showNotification(
                            alertText,
                            notificationData.type,
                            notificationData.resources)
                } else {
                    notificationController!!.showNotification(
                            null,
                            notificationData.type,
                            notificationData.resources)
                }
            }
        } else if (lpMessage != null) {
            // A plain lp_message is shown as its text with type 0 and no resources.
            notificationController!!.showNotification(lpMessage, 0, null)
        }
    }

    override fun onNewToken(refreshedToken: String) {
        val logger = Timber.tag("SliceMessagingService")
        logger.d("Refreshed token received")

        // Identifiers are registered and the token time recorded only for a signed-in user, but
        // the token itself is always stored, first, as addDeviceIdentifiers sends the stored one.
        preferences!!.gcmToken = refreshedToken
        if (authController!!.isAuthorized) {
            deviceIdentifierController!!.addDeviceIdentifiers(true)
            // An unauthorized user keeps the stored token but gets no timestamp, so the time only
            // marks tokens registered while signed in.
            preferences!!.gcmTokenTime = System.currentTimeMillis()
        }
    }

    override fun onSendError(message: String, e: Exception) {
        super.onSendError(message, e)
        Timber.tag("SliceMessagingService").d("onSendError: " + message)
    }
}
