/*
 * Queues a FetchWebPageFilterJob on the JobManager without waiting for it; this controller neither
 * tracks nor receives its result.
 */
package com.welsavik.network.controller

import com.birbit.android.jobqueue.JobManager
import com.welsavik.network.job.webpage.FetchWebPageFilterJob
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class WebPageController @Inject
constructor(val jobManager: JobManager) : AbstractController() {

    fun fetchWebPageFilters() {
        val job = FetchWebPageFilterJob(1)
        jobManager.addJobInBackground(job)
    }
}
