/*
 * Turns each user operation into a job queued in the background on the JobManager, with user id 1
 * as the default, and listens on the EventBus for the fetch job's result to record when a user was
 * last fetched successfully.
 */
package com.welsavik.network.controller

import com.birbit.android.jobqueue.JobManager
import com.welsavik.network.job.user.DeleteUserJob
import com.welsavik.network.job.user.FetchUserJob
import com.welsavik.network.job.user.OptedInJob
import com.welsavik.network.job.userattestation.UpdateUserAttestationJob
import com.welsavik.utils.Preferences
import javax.inject.Inject
import javax.inject.Singleton
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Singleton
class UserController @Inject
constructor(val jobManager: JobManager, val preferences: Preferences, val eventBus: EventBus) : AbstractController() {

    init {
        eventBus.register(this)
    }

    @JvmOverloads fun deleteUser(userId: Int = 1) {
        val job = DeleteUserJob(userId)
        jobManager.addJobInBackground(job)
    }

    @JvmOverloads fun fetchUser(userId: Int = 1) {
        val job = FetchUserJob(userId)
        jobManager.addJobInBackground(job)
    }

    @Subscribe
    fun onEvent(event: FetchUserJob.FetchedUserEvent) {
        if (event.isSuccess()) {
            // A failed fetch leaves lastUserTime unchanged.
            preferences.lastUserTime = System.currentTimeMillis()
        }
    }

    // Because the defaulted userId comes before optIn, Java gets setOptedIn(optIn) and
    // setOptedIn(userId, optIn), while Kotlin callers must name optIn to skip userId.
    @JvmOverloads fun setOptedIn(userId: Int = 1, optIn: Boolean) {
        val job = OptedInJob(userId, optIn)
        jobManager.addJobInBackground(job)
    }

    @JvmOverloads fun updateUserAttestation(userId: Int = 1) {
        val job = UpdateUserAttestationJob(userId)
        jobManager.addJobInBackground(job)
    }
}
