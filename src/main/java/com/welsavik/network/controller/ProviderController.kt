/*
 * Queues a provider fetch on the shared JobManager; the call returns at once and nothing here
 * handles a result.
 */
package com.welsavik.network.controller

import com.birbit.android.jobqueue.JobManager
import com.welsavik.network.job.provider.FetchProviderJob
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProviderController
@Inject
constructor(val jobManager: JobManager) : AbstractController() {

    fun fetchProviders() {
        val job = FetchProviderJob(1)
        jobManager.addJobInBackground(job)
    }

}
