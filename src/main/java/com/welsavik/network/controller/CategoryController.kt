/*
 * Queues a FetchCategoryJob at priority 1 on the shared JobManager in the background, and
 * fetchCategories returns without waiting for it.
 */
package com.welsavik.network.controller

import com.birbit.android.jobqueue.JobManager
import com.welsavik.network.job.category.FetchCategoryJob
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CategoryController @Inject constructor(val jobManager: JobManager) : AbstractController() {
    fun fetchCategories() {
        jobManager.addJobInBackground(FetchCategoryJob(1))
    }

    companion object {
        internal val TAG = CategoryController::class.java.simpleName
    }
}
