/*
 * Broadcast receiver that, for any intent delivered to it, logs at verbose level under the
 * SentryHelper tag. It then initializes the given SentryLogger with the receiving context and the
 * key given at construction.
 */
package com.welsavik.external

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.crashreport.SentryLogger
import timber.log.Timber

class SentryGdprReceiver(receiver: SentryLogger, key: String) : BroadcastReceiver() {

    private val receiver: SentryLogger = receiver
    private val key: String = key

    override fun onReceive(context: Context, intent: Intent) {
        Timber.tag("SentryHelper").v("receive EuGDPRIntent.ACTION_NOT_EU_RESIDENT")
        receiver.init(context, key)
    }

}
