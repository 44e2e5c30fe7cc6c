/*
 * Presents TrackingFragment by loading a PriceDropListResult through PriceDropListLoader.
 * onRefresh and three main-thread bus events call onLoad, which starts or reuses the loader,
 * forces a load and passes on the FORCE_REFRESH flag. onLoadFinished finds the first PriceDrop
 * with merchant key 1 and records its index in the adapter. It then replaces the adapter's items
 * and posts ShowContentRunnable2, which calls safeShowContent 100 ms later. onDestroy must run to
 * unregister from the event bus.
 */
package app.pricedrop

import timber.log.Timber
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.welsavik.R
import com.welsavik.common.model.PriceDrop
import com.welsavik.common.ui.BasePresenter
import com.welsavik.database.SliceDB
import com.welsavik.network.controller.RefreshController
import com.welsavik.network.job.mailbox.DeleteMailboxJob
import com.welsavik.network.job.order.FetchOrderJob
import com.welsavik.ui.event.UpdatedPreferencesUIEvent
import com.welsavik.ui.pricedrop.TrackingFragment
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Presenter for TrackingFragment.
 *
 * Implements [LoaderManager.LoaderCallbacks] to load items from the database
 */
class TrackingPresenter @Inject constructor(
        private val loaderManager: LoaderManager,
        private val eventBus: EventBus,
        private val activity: AppCompatActivity,
        private val refreshController: RefreshController,
        @JvmField val adapter: ItemListAdapter,
        private val db: SliceDB
) : BasePresenter<TrackingFragment>(), LoaderManager.LoaderCallbacks<PriceDropListLoader.PriceDropListResult> {

    init {
        // Registered once at construction and unregistered in onDestroy. The @Subscribe handlers
        // below are delivered on the main thread.
        eventBus.register(this)
    }

    override fun onDestroy() {
        eventBus.unregister(this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<PriceDropListLoader.PriceDropListResult> {
        Timber.tag(TAG).v("onCreateLoader")

        val loader: Loader<PriceDropListLoader.PriceDropListResult>
        when (id) {
            // Only R.id.loader_items_from_db is accepted; any other id throws.
            R.id.loader_items_from_db -> loader = PriceDropListLoader(activity, args, db, refreshController)
            else -> throw IllegalArgumentException("loader id $id is not valid")
        }
        return loader
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FetchOrderJob.FetchedOrdersEvent) {
        Timber.tag(TAG).v("on FetchOrderJob.FetchedOrdersEvent ${event.isSuccess}")
        // An empty Bundle means forceRefresh is false.
        onLoad(Bundle())
    }

    override fun onLoad(args: Bundle?) {
        Timber.tag(TAG).v("onLoad, initLoader")

        val forceRefresh = args?.getBoolean("FORCE_REFRESH") ?: false
        // initLoader reuses a loader already registered under this id and calls onCreateLoader
        // only when none exists; forceLoad then starts a new load in either case.
        val loader = loaderManager.initLoader(R.id.loader_items_from_db, args, this)
        loader.forceLoad()

        // If a refresh is requested, tell that to the loader
        val objectListLoader = loaderManager.getLoader<PriceDropListLoader.PriceDropListResult>(R.id.loader_items_from_db)
        // The cast holds because onCreateLoader creates only PriceDropListLoader for this id.
        if (objectListLoader != null) (objectListLoader as PriceDropListLoader).forceRefresh = forceRefresh
    }

    override fun onLoadFinished(loader: Loader<PriceDropListLoader.PriceDropListResult>, result: PriceDropListLoader.PriceDropListResult) {
        val objects = result.items
        Timber.tag(TAG).v("onLoadFinished, " +
                "list size ${objects.size}, " +
                "adapter size ${adapter.itemCount}" +
                "mRefreshController.isLoadingFromServer() ${refreshController.isLoadingFromServer}")

        // Empty results are ignored while a server load is running, so the shown list survives the
        // refresh. With no load running, an empty result clears the list and sets the position to
        // -1.
        if (!objects.isEmpty() || !refreshController.isLoadingFromServer) {
            // reset firstAmazonItem
            var firstAmazonItemPosition = -1
            // Example: [banner, drop merchant 3, drop merchant 1, drop merchant 1] gives 2. Only
            // the first match counts, because of the break.
            for (i in objects.indices) {
                val obj = objects[i]
                if (obj is PriceDrop && obj.merchant.key == 1L) {
                    firstAmazonItemPosition = i
                    break
                }
            }
            // Set before replaceAll, so the adapter already holds the new index when the new items
            // are bound.
            adapter.firstAmazonPosition = firstAmazonItemPosition

            adapter.replaceAll(objects)

            // The 100 ms delay runs safeShowContent after the adapter has received its items.
            Handler().postDelayed(ShowContentRunnable2(this), 100)
        }
    }

    override fun onLoaderReset(loader: Loader<PriceDropListLoader.PriceDropListResult>) {
        // The adapter keeps its current items on reset.
        Timber.tag(TAG).v("onLoaderReset")
    }

    override fun onRefresh(args: Bundle?) {
        onLoad(args)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DeleteMailboxJob.DeletedMailboxEvent) {
        Timber.tag(TAG).v("onDeleteMailboxJob.DeletedMailboxEvent")
        if (event.isSuccess) {
            // Failed deletions do not trigger a reload.
            onLoad(Bundle())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdatedPreferencesUIEvent) {
        Timber.tag(TAG).v("on UpdatedPreferencesUIEvent")
        onLoad(Bundle())
    }

    companion object {
        private val TAG = "TrackingPresenter"
    }
}
