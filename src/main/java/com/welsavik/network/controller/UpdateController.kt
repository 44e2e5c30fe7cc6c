/*
 * Throttles update posts: update queues a PostUpdateJob only after an hour without a success, and
 * the success event from that job, received over the EventBus, resets the clock.
 */
package com.welsavik.network.controller

import com.birbit.android.jobqueue.JobManager
import com.welsavik.network.job.action.PostUpdateJob
import com.welsavik.utils.Preferences
import javax.inject.Inject
import javax.inject.Singleton
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Singleton
class UpdateController @Inject
constructor(val jobManager: JobManager, val preferences: Preferences, val eventBus: EventBus) : AbstractController() {

    companion object {
        internal val TAG = "UpdateController"
    }

    init {
        eventBus.register(this)
    }

    @Subscribe
    fun onEvent(event: PostUpdateJob.PostedUpdateEvent) {
        // Only successes stamp lastUpdateTime, so after a failed post the next update call queues
        // again.
        if (event.isSuccess()) {
            preferences.lastUpdateTime = System.currentTimeMillis()
        }
    }

    fun update() {
        // post an update at most once per hour
        if (System.currentTimeMillis() - preferences.lastUpdateTime > 3600000L) {
            val job = PostUpdateJob(10)
            jobManager.addJobInBackground(job)
        }
    }
}
