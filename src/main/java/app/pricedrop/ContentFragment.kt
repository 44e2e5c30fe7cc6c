/*
 * Presents price drops for PriceDropsFragment by loading them from the database with a
 * PriceDropsLoader. Refreshes and three bus events all lead to onLoad: fetched orders, a
 * successful mailbox deletion, and a preferences update. onLoad starts or reuses the loader and
 * forces a load. Results replace the adapter's contents, and a ShowContentRunnable is posted 100
 * ms later. The presenter registers on the event bus at construction. onDestroy unregisters it and
 * clears the loader manager and adapter, after which onLoad does nothing.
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
import com.welsavik.ui.pricedrop.PriceDropsFragment
import com.welsavik.utils.Preferences
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContentFragment @Inject constructor(
        private var loaderManager: LoaderManager?,
        private var activity: AppCompatActivity,
        private val db: SliceDB,
        private val refreshController: RefreshController,
        private val eventBus: EventBus,
        private val preferences: Preferences,
        @JvmField var adapter: PriceDropAdapter?
) : BasePresenter<PriceDropsFragment>(), LoaderManager.LoaderCallbacks<List<PriceDrop>> {

    init {
        eventBus.register(this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<PriceDrop>> {
        Timber.tag(TAG).v("onCreateLoader")

        val loader: Loader<List<PriceDrop>>
        // Only R.id.loader_price_drops_from_db is supported; any other id throws.
        when (id) {
            R.id.loader_price_drops_from_db -> loader = PriceDropsLoader(activity, args, db, refreshController, preferences)
            else -> throw IllegalArgumentException("loader id $id is not supported")
        }
        return loader
    }

    override fun onLoadFinished(loader: Loader<List<PriceDrop>>, list: List<PriceDrop>) {
        Timber.tag(TAG).v("onLoadFinished, list size ${list.size}, adapter size ${adapter!!.itemCount}")
        // An empty result is skipped while a server load is still running, so the list is not
        // wiped in the middle of a refresh. An empty result with no server load running does clear
        // the list.
        if (!list.isEmpty() || !refreshController.isLoadingFromServer) {
            adapter!!.replaceAll(list)

            // Handler() binds to the calling thread's looper, which here is the main thread that
            // delivers loader results.
            Handler().postDelayed(ShowContentRunnable(this), 100)
        }
    }

    /**
     * No loader data is held here beyond the adapter, so nothing is released on reset.
     */
    override fun onLoaderReset(loader: Loader<List<PriceDrop>>) {
    }

    override fun onRefresh(args: Bundle?) {
        onLoad(args)
    }

    override fun onDestroy() {
        Timber.tag(TAG).v("onDestroy")
        eventBus.unregister(this)
        loaderManager = null
        adapter = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FetchOrderJob.FetchedOrdersEvent) {
        Timber.tag(TAG).v("on FetchItemJob.FetchedItemsEvent ${event.isSuccess}")
        // An empty Bundle makes forceRefresh false.
        onLoad(Bundle())
    }

    /**
     * Event handlers and onRefresh both call this; the lock lets only one call run at a time on
     * this instance.
     */
    @Synchronized
    override fun onLoad(args: Bundle?) {
        // A null args or a missing key both give false.
        val forceRefresh = args?.getBoolean("FORCE_REFRESH") ?: false
        // With a null loaderManager (after onDestroy), every step in this method is skipped.
        val loader = loaderManager?.initLoader(R.id.loader_price_drops_from_db, args, this)
        loader?.forceLoad()

        // If a refresh is requested, tell that to the loader
        val priceDropsLoader = loaderManager?.getLoader<List<PriceDrop>>(R.id.loader_price_drops_from_db)
        // The cast holds because onCreateLoader creates only PriceDropsLoader for this id.
        if (priceDropsLoader != null) (priceDropsLoader as PriceDropsLoader).forceRefresh = forceRefresh
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DeleteMailboxJob.DeletedMailboxEvent) {
        Timber.tag(TAG).v("onDeleteMailboxJob.DeletedMailboxEvent")
        if (event.isSuccess) {
            // A failed deletion leaves the current list as it is.
            onLoad(Bundle())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdatedPreferencesUIEvent) {
        Timber.tag(TAG).v("on UpdatedPreferencesUIEvent")
        onLoad(Bundle())
    }

    companion object {
        private val TAG = "PriceDropsPresenter"
    }
}
