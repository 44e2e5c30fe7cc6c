/*
 * Broadcast receiver that, for any intent delivered to it, logs at verbose level under the
 * CrashlyticsHelper tag. It then starts crash reporting by calling init on the given initializer
 * with the receiving context and the key and event id given at construction.
 */
package com.welsavik.external

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.crashreport.CrashReportInitializer
import timber.log.Timber

class CrashlyticsGdprReceiver(receiver: CrashReportInitializer, key: String, eventId: String) : BroadcastReceiver() {

    private val receiver = receiver
    private val key = key
    private val eventId = eventId

    override fun onReceive(context: Context, intent: Intent) {
        Timber.tag("CrashlyticsHelper").v("receive EuGDPRIntent.ACTION_NOT_EU_RESIDENT")
        receiver.init(context, key, eventId)
    }
}
