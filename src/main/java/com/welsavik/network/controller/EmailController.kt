/*
 * Queues jobs at priority 1 that fetch an email, or only its content, by id. Both methods return
 * without waiting for the job to finish.
 */
package com.welsavik.network.controller

import com.birbit.android.jobqueue.JobManager
import com.welsavik.network.job.email.FetchEmailContentJob
import com.welsavik.network.job.email.FetchEmailJob
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EmailController @Inject constructor(val jobManager: JobManager) : AbstractController() {
    fun fetchEmail(emailId: Long) {
        val fetchEmailJob = FetchEmailJob(1, emailId)
        jobManager.addJobInBackground(fetchEmailJob)
    }

    fun fetchEmailContent(emailId: Long) {
        val fetchEmailContentJob = FetchEmailContentJob(1, emailId)
        jobManager.addJobInBackground(fetchEmailContentJob)
    }
}
