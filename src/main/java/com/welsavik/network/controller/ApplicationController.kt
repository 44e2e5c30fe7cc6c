/*
 * Singleton controller that keeps the single application record, id 1, in step with the server by
 * queuing fetch, put and delete jobs. Fetches are throttled to one per hour. The last load time
 * lives in Preferences and only the FetchedApplicationEvent handler advances it, so a failed fetch
 * leaves the next call free to retry.
 */
package com.welsavik.network.controller

import com.birbit.android.jobqueue.JobManager
import com.welsavik.common.model.Application
import com.welsavik.database.SliceDB
import com.welsavik.network.job.application.DeleteApplicationJob
import com.welsavik.network.job.application.FetchApplicationJob
import com.welsavik.network.job.application.PutApplicationJob
import com.welsavik.utils.Preferences
import timber.log.Timber
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ApplicationController
@Inject constructor(
        val jobManager: JobManager,
        val preferences: Preferences,
        val eventBus: EventBus,
        val db: SliceDB
) : AbstractController(), AbstractApplicationController {

    init {
        this.eventBus.register(this)
    }

    override fun fetchApplication() {
        // The limit is 1000*60*60 = 3,600,000 ms. If the last load was stored at time T, a call at
        // T+3,600,000 is not greater and is skipped, while one at T+3,600,001 fetches. Calls made
        // before a queued fetch succeeds each queue another job.
        if (System.currentTimeMillis() - preferences.lastApplicationDataLoadTime > 1000 * 60 * 60) {
            Timber.tag(TAG).v("calling application endpoint")
            val fetchJob = FetchApplicationJob(1, 1L)
            jobManager.addJobInBackground(fetchJob)
        }
    }

    override fun deleteApplication() {
        // Put and delete both send the locally stored record with id 1, whatever the server holds.
        val local: Application = SliceDB.applicationDao.getApplication(1L)
        val job = DeleteApplicationJob(1, local)
        jobManager.addJobInBackground(job)
    }

    override fun putApplication() {
        val local: Application = SliceDB.applicationDao.getApplication(1L)
        val job = PutApplicationJob(1, local)
        jobManager.addJobInBackground(job)
    }

    @Subscribe
    fun onEvent(event: FetchApplicationJob.FetchedApplicationEvent) {
        // Only success stamps the time, so the hourly throttle in fetchApplication counts from the
        // last successful load.
        if (event.isSuccess) {
            preferences.lastApplicationDataLoadTime = System.currentTimeMillis()
        }
    }

    companion object {
        internal val TAG = "ApplicationController"
    }
}
