/*
 * Queues jobs that fetch global price-drop merchants and products. Merchant fetches always go out.
 * Product fetches are limited to once a day by lastGlobalPriceDropTime, which moves forward only
 * when a successful FetchedPriceDropProductsEvent arrives on the EventBus. The controller
 * subscribes to that bus when it is built.
 */
package com.welsavik.network.controller

import android.text.format.DateUtils
import com.birbit.android.jobqueue.JobManager
import com.welsavik.network.job.pricedrop.FetchGlobalPriceDropMerchantJob
import com.welsavik.network.job.pricedrop.FetchGlobalPriceDropProductJob
import com.welsavik.utils.Preferences
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Singleton

class GlobalPriceDropController @Inject constructor(
        val jobManager: JobManager,
        val preferences: Preferences,
        val eventBus: EventBus
) : AbstractController()
{
    init {
        eventBus.register(this)
    }

    fun fetchGlobalPriceDropMerchants() {
        val merchantsJob = FetchGlobalPriceDropMerchantJob(1)
        jobManager.addJobInBackground(merchantsJob)
    }

    /**
     * Returns true only when a job was queued. For example, a last success 25 hours ago passes the
     * check, and one 23 hours ago returns false.
     */
    fun fetchGlobalPriceDropProducts() : Boolean {
        val now = System.currentTimeMillis()
        val last = preferences.lastGlobalPriceDropTime
        if (now - last > DateUtils.DAY_IN_MILLIS) {
            // ok to call
            Timber.tag(TAG).v("load global price drops list")
            jobManager.addJobInBackground(FetchGlobalPriceDropProductJob(1,
                    true, 100, 10000))
            return true
        } else {
            Timber.tag(TAG).v("skip loading global price drops list")
        }
        return false
    }

    @Subscribe
    fun onEvent(event: FetchGlobalPriceDropProductJob.FetchedPriceDropProductsEvent) {
        if (event.isSuccess) {
            // Until this event arrives, further calls still pass the daily check and queue another
            // job.
            preferences.lastGlobalPriceDropTime = System.currentTimeMillis()
        }
    }

    companion object {
        private val TAG = "GlobalPDController"
    }
}
