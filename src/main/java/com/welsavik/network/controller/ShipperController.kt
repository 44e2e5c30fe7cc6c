/*
 * Queues a shipper fetch on the shared JobManager. fetchShippers returns at once, and the class
 * subscribes to no events.
 */
package com.welsavik.network.controller

import com.birbit.android.jobqueue.JobManager
import com.welsavik.network.job.shipper.FetchShipperJob
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ShipperController
@Inject
constructor(val jobManager: JobManager) : AbstractController() {

    companion object {
        internal val TAG = "ShipperController"
    }

    fun fetchShippers() {
        // Built straight from its constructor instead of a Builder, like the provider and
        // purchase-type fetches.
        val job = FetchShipperJob(1)
        jobManager.addJobInBackground(job)
    }

}
