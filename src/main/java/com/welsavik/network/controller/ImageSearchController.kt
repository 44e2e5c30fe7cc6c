/*
 * Fetches image search results for a query and domain in pages of at most 10. Each next page is
 * requested from the success event of the previous one, until the range from targetOffset to
 * targetOffset + targetLimit is covered. searchImage sets the range, the current page, the query
 * and the domain in shared fields, and onEvent reads them to decide whether to continue.
 */
package com.welsavik.network.controller

import com.birbit.android.jobqueue.JobManager
import com.welsavik.network.job.action.UpdateImageSearchJob
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.min
import timber.log.Timber
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Singleton

class ImageSearchController @Inject constructor(
    val jobManager: JobManager,
    val eventBus: EventBus
) : AbstractController()
{
    /**
     * lastOffset and lastLimit describe the page requested most recently, while targetOffset and
     * targetLimit hold the whole range the caller asked for.
     */
    private var lastLimit = 0
    private var lastOffset = 0
    private var targetLimit = 0
    private var targetOffset = 0

    private var mQuery = ""
    private var mDomain = ""

    init
    {
        eventBus.register(this)
    }

    private fun _searchImage(query: String, domain: String, offset: Int, limit: Int)
    {
        Timber.tag(TAG).v("_searchImage " + query + ", offset " + offset + ", limit " + limit)
        val job = UpdateImageSearchJob
            .Builder()
            .setPriority(1)
            .setQuery(query)
            .setDomain(domain)
            .setOffset(offset)
            .setLimit(limit)
            .build()
        jobManager.addJobInBackground(job)
    }


    @Subscribe
    fun onEvent(event: UpdateImageSearchJob.UpdatedImageSearchEvent)
    {
        if (event.isSuccess)
        {
            Timber.tag(TAG).v("onEvent event.getImageList().size() " + event.imageList.size)
            Timber.tag(TAG).v("onEvent lastLimit-lastOffset "  + (lastLimit - lastOffset))

            // This local value shadows the field. It is the offset just past the last page, and
            // this.targetOffset still refers to the field.
            val targetOffset = lastOffset + lastLimit

            // Paging goes on only when the page holds at least lastLimit images. A
            // failed event ends it.
            if (event.imageList.size >= lastLimit)
            {
                // Worked example for searchImage(offset 0, limit 25): the first page is 0 with
                // limit 10. The next is 10 with min(10, 15) = 10, then 20 with min(10, 5) = 5.
                // After that the next offset is 25, 25 > 25 is false, and paging stops.
                if (this.targetOffset + targetLimit > targetOffset)
                {
                    lastOffset = targetOffset
                    lastLimit = min(10, this.targetOffset + targetLimit - targetOffset)
                    Timber.tag(TAG).v("continue search offset " + lastOffset + " limit" +lastLimit)

                    _searchImage(mQuery, mDomain, lastOffset, lastLimit)
                }
            }
        }
    }

    fun searchImage(query: String, domain: String, targetOffset: Int, targetLimit: Int)
    {
        this.targetOffset = targetOffset
        this.targetLimit = targetLimit

        // This resets the current page to the start of the new range, with the first page capped
        // at 10 results.
        lastOffset = targetOffset
        lastLimit = min(10, targetLimit)

        mQuery = query
        mDomain = domain

        _searchImage(query, domain, lastOffset, lastLimit)
    }

    companion object
    {
        internal val TAG = ImageSearchController::class.java.simpleName
    }
}
