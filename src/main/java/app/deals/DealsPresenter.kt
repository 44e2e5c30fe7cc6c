/*
 * Loads deal products and merchants through a loader, shows them in the product and merchant
 * adapters, and filters by merchant off the main thread. Loading, refreshing and the price drop
 * fetch event all restart the same loader id, and onCreateLoader builds a ProductsLoader for the
 * merchant selected at that moment. onLoadFinished keeps the full lists and shows the result.
 * Picking a merchant starts a MerchantFilterAsyncTask over the kept lists, and its
 * FilteredProductListEvent comes back over the bus to showResults. The presenter registers on the
 * bus at construction, and onDestroy unregisters it and nulls the loader manager, adapters and
 * activity.
 */
package app.deals

import timber.log.Timber
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.welsavik.R
import com.welsavik.common.model.Merchant
import com.welsavik.common.model.Product
import com.welsavik.common.ui.BasePresenter
import com.welsavik.database.SliceDB
import com.welsavik.network.controller.GlobalPriceDropController
import com.welsavik.network.job.pricedrop.FetchGlobalPriceDropProductJob
import com.welsavik.ui.deal.DealsFragment
import com.welsavik.ui.deal.MerchantFilterAsyncTask
import com.welsavik.ui.deal.MerchantsAdapter
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DealsPresenter
@Inject
constructor(var loaderManager: LoaderManager?,
            val eventBus: EventBus,
            var activity: AppCompatActivity?,
            var productAdapter: ProductAdapter?,
            var merchantsAdapter: MerchantsAdapter?,
            val db: SliceDB,
            val priceDropController: GlobalPriceDropController): BasePresenter<DealsFragment>(), LoaderManager.LoaderCallbacks<ProductsLoader.LoadResult> {

  // Full lists from the last finished load. Merchant filtering always starts from these, never
  // from what the adapters currently show.
  var products = emptyList<Product>()
  var merchants = emptyList<Merchant>()
  // At most one filter task is held; a new merchant selection cancels it before starting another.
  var filterTask: MerchantFilterAsyncTask? = null

  init {
    // Registered from construction on, so events can arrive before onLoad. onDestroy must
    // unregister or the bus keeps this presenter.
    eventBus.register(this)
  }

  override fun onLoad(bundle: Bundle?) {
    // restartLoader drops any loader with this id, so onCreateLoader runs again with the new
    // bundle, and forceLoad starts it at once. After onDestroy the safe call does nothing.
    loaderManager?.restartLoader(R.id.loader_deals_from_db, bundle, this)?.forceLoad()
  }

  override fun onRefresh(bundle: Bundle?) {
    loaderManager?.restartLoader(R.id.loader_deals_from_db, bundle, this)?.forceLoad()
  }

  override fun onDestroy() {
    Timber.tag("DealsPresenter").v("onDestroy")

    eventBus.unregister(this)

    loaderManager = null
    ProductsLoader.onDestroy()

    merchantsAdapter = null
    productAdapter = null
    activity = null
  }

  // The "all merchants" entry is matched by its localized label and mapped to null, meaning no
  // merchant filter. Needs merchantsAdapter and activity, so it must run before onDestroy.
  fun getSelectedMerchantName(): String? {
    val name = merchantsAdapter!!.selectedMerchantName
    return if (activity!!.getString(R.string.deals_all_merchants) == name) null
    else name
  }

  fun showResults(productList: List<Product>, merchants: List<Merchant>) {
    Timber.tag("DealsPresenter").v("onLoadFinished, product list size ${productList.size} merchant list size ${merchants.size}")

    productAdapter?.run {
      clear()
      addAll(productList)
      notifyDataSetChanged()
    }

    merchantsAdapter?.run {
      clear()
      // The "all merchants" item goes first, and only when there are merchants, so an empty result
      // leaves the merchant list empty instead of holding a lone "all" entry.
      if (merchants.isNotEmpty()) {
        val allMerchantItem = Merchant().apply {
          href = "/0"
          name = context!!.getString(R.string.deals_all_merchants)
        }
        add(allMerchantItem)
      }
      addAll(merchants)
      notifyDataSetChanged()
    }

    safeShowContent()
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: FetchGlobalPriceDropProductJob.FetchedPriceDropProductsEvent) {
    Timber.tag("DealsPresenter").v("on FetchedPriceDropProductsEvent ${event.isSuccess()}")
    // An empty bundle makes USE_CACHED_LIST read as false in onCreateLoader.
    val bundle = Bundle()
    loaderManager?.restartLoader(R.id.loader_deals_from_db, bundle, this)?.forceLoad()
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: MerchantsAdapter.SelectedMerchantEvent) {
    Timber.tag("DealsPresenter").v("on MerchantsAdapter.SelectedMerchantEvent")
    val optionalView = view
    // If the fragment's view is gone, both the scroll and the new filter are skipped.
    if (optionalView.isPresent()) {
      optionalView.get().mBinding.contentBinding!!.merchantList.layoutManager!!.scrollToPosition(event.position)
      filterTask?.run {
        cancel(true)
        filterTask = null
      }
      // The filter reads the current selection from the adapter and the lists kept by
      // onLoadFinished.
      filterTask = MerchantFilterAsyncTask(products, merchants, getSelectedMerchantName(), eventBus)
      filterTask!!.execute()
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: MerchantFilterAsyncTask.FilteredProductListEvent) {
    Timber.tag("DealsPresenter").v("on MerchantFilterAsyncTask.FilteredProductListEvent ")
    val productList = event.result.products
    val merchants = event.result.merchants
    showResults(productList, merchants)
  }

  override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<ProductsLoader.LoadResult> {
    Timber.tag("DealsPresenter").v("onCreateLoader")
    val merchantName = getSelectedMerchantName()

    return when (i) {
      R.id.loader_deals_from_db -> {
        // A null bundle or a missing key both give false.
        val useCache = bundle?.let { bundle.getBoolean("USE_CACHED_LIST", false) } ?: false
        ProductsLoader(activity!!, merchantName, useCache, db, priceDropController)
      }
      else -> throw IllegalArgumentException("loader id $i is not supported")
    }
  }

  override fun onLoadFinished(loader: Loader<ProductsLoader.LoadResult>, result: ProductsLoader.LoadResult) {
    val finalResult = result
    Timber.tag("DealsPresenter").v("set mLoadingData false")

    // Stored before the empty check, so a merchant selection filters the newest data even while
    // showing is put off. fullProductList is kept for filtering, while productList is what gets
    // shown.
    merchants = finalResult.merchantList
    products = finalResult.fullProductList
    Timber.tag("DealsPresenter")
      .v("result list, product size: " + finalResult.productList.size + ", " +
        "merchant size " + finalResult.merchantList.size + ", result.isLoadingFromServer() ${finalResult.loadingFromServer}")

    // Example: an empty productList with loadingFromServer true shows nothing, and the next
    // FetchedPriceDropProductsEvent restarts the loader. An empty list with loadingFromServer
    // false still goes to showResults and clears both adapters.
    if (finalResult.productList.isEmpty() && finalResult.loadingFromServer) {
      // The data is empty, the server data is still loading
      Timber.tag("DealsPresenter").v("wait for the server data to be loaded")
    }
    else {
      showResults(finalResult.productList, finalResult.merchantList)
    }
  }

  override fun onLoaderReset(loader: Loader<ProductsLoader.LoadResult>) {

  }
}
