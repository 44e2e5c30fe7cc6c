/*
 * Sends this device's push token and Android ID to the server as background jobs, each linked to
 * the current application's resource href. Sending is limited to once every two weeks unless
 * forced. The controller registers on the EventBus when it is built, so onEvent gets the job
 * results. Only a successful result moves lastDeviceInfoTime forward, and that value is the clock
 * the two-week check reads, so after a failure the next call tries again.
 */
package com.welsavik.network.controller

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import android.text.format.DateUtils
import com.birbit.android.jobqueue.JobManager
import com.welsavik.common.model.Application
import com.welsavik.common.model.DeviceIDType
import com.welsavik.database.DaoFactory
import app.db.ShoppingApplicationDao
import com.welsavik.network.job.device.CreateDeviceIdentifierJob
import com.welsavik.utils.Preferences
import javax.inject.Inject
import javax.inject.Singleton
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Singleton

class DeviceIdentifierController @Inject constructor(
        val jobManager: JobManager,
        val preferences: Preferences,
        val eventBus: EventBus,
        val db : DaoFactory,
        val appContext: Context
) : AbstractController() {

    init {
        eventBus.register(this)
    }

    private fun addDeviceIdentifier(idType: String, identifier: String, applicationHref: String?) {
        // Each identifier gets its own job, queued at priority 10.
        jobManager.addJobInBackground(CreateDeviceIdentifierJob(10,
                idType, identifier, applicationHref))
    }

    fun addDeviceIdentifiers(force: Boolean) {
        if(!force) {
            val now = System.currentTimeMillis()
            val last = preferences.lastDeviceInfoTime
            // The check uses <=, so a gap of exactly two weeks is still skipped. For example, a
            // send 10 days ago means a return here, and one 15 days ago means identifiers are
            // sent.
            if (now - last <= DateUtils.WEEK_IN_MILLIS * 2) {
                // identifiers sent less than 2 weeks ago, not needed
                return
            }
        }

        val token = preferences.gcmToken
        val app : Application? = (db.getApplicationDao() as ShoppingApplicationDao).getCurrentApplication()
        // Without a current application nothing is sent and the timestamp stays as it was.
        if (app != null) {
            val currentApplicationLink = app.getKey();
            // A missing push token skips only that identifier, and the Android ID is still tried.
            if (token != null) {
                addDeviceIdentifier(DeviceIDType.PUSH_TOKEN.name, token,  getResourceHref("applications", currentApplicationLink))
            }
            try {
                val androidId = Settings.Secure.getString(appContext.applicationContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID)
                // TextUtils.isEmpty covers both null and empty, and a failed read is printed and
                // dropped.
                if (!TextUtils.isEmpty(androidId)) {
                    addDeviceIdentifier(DeviceIDType.ANDROID_ID.name, androidId, getResourceHref("applications", currentApplicationLink))
                }
            } catch (e : Exception) {
                e.printStackTrace()
            }
        }
    }

    @Subscribe
    fun onEvent(event: CreateDeviceIdentifierJob.CreatedDeviceIdentifierEvent) {
        // One successful event is enough to restart the two-week window.
        if (event.isSuccess) {
            preferences.lastDeviceInfoTime = System.currentTimeMillis()
        }
    }

    companion object {
        internal val TAG = DeviceIdentifierController::class.java.simpleName
    }
}
