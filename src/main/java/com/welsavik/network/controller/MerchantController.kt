/*
 * Queues incremental merchant fetches and records when each one succeeded. The instance registers
 * on the EventBus at construction so that onEvent receives FetchedMerchantsEvent and copies its
 * server time into Preferences.lastMerchantsServerTime.
 */
package com.welsavik.network.controller

import com.birbit.android.jobqueue.JobManager
import com.welsavik.network.job.merchant.FetchMerchantJob
import com.welsavik.utils.Preferences
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MerchantController
@Inject
constructor(val jobManager: JobManager, val preferences: Preferences,
            val eventBus: EventBus) : AbstractController() {
    init {
        eventBus.register(this)
    }

    fun fetchMerchants(updatedSince: Long) {
        // The builder here is named FetchMerchantJobBuilder rather than Builder.
        val job = FetchMerchantJob.FetchMerchantJobBuilder()
                .setPriority(1)
                .setSince(updatedSince)
                .build()
        jobManager.addJobInBackground(job)
    }

    @Subscribe
    fun onEvent(event: FetchMerchantJob.FetchedMerchantsEvent) {
        // Only successful events move the stored time. A failure leaves lastMerchantsServerTime at
        // its previous value.
        if(event.isSuccess) {
            preferences.lastMerchantsServerTime = event.serverTime
        }
    }
}
