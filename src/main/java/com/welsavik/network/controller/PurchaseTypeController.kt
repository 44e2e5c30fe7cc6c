/*
 * Queues a purchase-type fetch on the shared JobManager; the call returns at once and no result is
 * handled in this class.
 */
package com.welsavik.network.controller

import com.birbit.android.jobqueue.JobManager
import com.welsavik.network.job.purchasetype.FetchPurchaseTypeJob
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PurchaseTypeController
@Inject
constructor(val jobManager: JobManager) : AbstractController() {

    fun fetchPurchaseTypes() {
        val job = FetchPurchaseTypeJob(1)
        jobManager.addJobInBackground(job)
    }

}
