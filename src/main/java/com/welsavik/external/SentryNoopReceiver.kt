/*
 * Broadcast receiver whose onReceive does nothing, so any intent delivered to it is ignored.
 */
package com.welsavik.external

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class SentryNoopReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Nothing to do
    }
}
