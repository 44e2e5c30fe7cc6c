/*
 * Loads deal products for a loader, either by reading every row of the local Product table with
 * the largest price_diff first or by reusing a list cached by an earlier load. From those products
 * it builds a name-sorted list of distinct merchants. If a merchant name is given and one of those
 * merchants has it, it narrows the products to that merchant. The result holds the narrowed list,
 * the merchants and a copy of the full cached list. A non-cached load also calls the price-drop
 * controller's fetch and stores the returned flag. The cache lives in the companion object, and
 * onDestroy and onAbandon empty it.
 */
package app.deals

import timber.log.Timber
import android.content.Context
import android.text.TextUtils
import androidx.loader.content.AsyncTaskLoader
import app.dao.PriceHistoryTypeToken
import app.dao.ProductDao
import com.google.gson.Gson
import com.welsavik.common.model.Merchant
import com.welsavik.common.model.Product
import com.welsavik.database.SliceDB
import com.welsavik.network.controller.GlobalPriceDropController
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

class ProductsLoader(context: Context, private val merchantName: String?,
                     private val useCachedList: Boolean,
                     private val db : SliceDB,
                     private val globalPriceDropController: GlobalPriceDropController)
    : AsyncTaskLoader<ProductsLoader.LoadResult>(context) {
    companion object {
        /**
         * Shared by every loader instance. Only a non-cached load writes it, and onDestroy and
         * onAbandon reset it to empty.
         */
        private var cachedProducts: List<Product> = emptyList()

        fun onDestroy() {
            cachedProducts = emptyList()
        }
    }

    override fun loadInBackground(): LoadResult? {
        Timber.tag("ProductsLoader").v("loadInBackground, useCachedList " + useCachedList)
        var productList: List<Product> = emptyList()

        // The cached path does no database work. After the cache has been cleared it yields no
        // products and therefore no merchants.
        if (useCachedList) {
            productList = cachedProducts
        } else {
            val productDao: ProductDao = SliceDB.productDao
            val merchantDao = SliceDB.merchantDao

            productList = ArrayList()
            try {
                // Rows come back sorted by price_diff in descending order. The merchant filter
                // later keeps that order.
                val queryMerchant = productDao.helper.getWritableDatabase().
                        query("Product", null, null, null, null, null,
                                "price_diff DESC")
                if (queryMerchant != null) {
                    try {
                    while (queryMerchant.moveToNext()) {
                        val p = Product()
                        p.href = queryMerchant.getString(queryMerchant.getColumnIndexOrThrow("href"))
                        p.productUrl = queryMerchant.getString(queryMerchant.getColumnIndexOrThrow("url"))
                        p.productImageUrl = queryMerchant.getString(queryMerchant.getColumnIndexOrThrow("image_url"))
                        p.productDescription = queryMerchant.getString(queryMerchant.getColumnIndexOrThrow("description"))
                        val merchantId = queryMerchant.getLong(queryMerchant.getColumnIndexOrThrow("merchant"));

                        if (merchantDao != null) {
                            p.setMerchant(merchantDao.getMerchant(merchantId))
                        }
                        val priceHistoryString = queryMerchant.getString(queryMerchant.getColumnIndexOrThrow("price_history"))
                        val type = PriceHistoryTypeToken(productDao).getType()
                        val ph: MutableList<Product.Price?>?
                        if (!TextUtils.isEmpty(priceHistoryString)) {
                            ph = Gson().fromJson<MutableList<Product.Price?>?>(priceHistoryString, type)
                        } else {
                            ph = ArrayList<Product.Price?>()
                        }
                        p.setPriceHistory(ph)
                        productList.add(p)
                    }
                    } finally {
                    queryMerchant.close()
                    }
                }
            } catch (e: Exception) {
                // Any failure here, including a missing column from getColumnIndexOrThrow, is only
                // printed. Rows added before the failure stay in productList and still replace the
                // cache below.
                e.printStackTrace()
            }

            cachedProducts = productList
        }

        // The map is keyed by merchant key, so products that share a merchant give one entry, and
        // the last product seen for a key supplies its Merchant. Products whose merchant has
        // UNSUPPORTED_MERCHANT_ID add nothing here.
        val merchants = HashMap<Long, Merchant>()
        for (p in productList) {
            val merchant = p.merchant
            if (merchant.key != Merchant.UNSUPPORTED_MERCHANT_ID) {
                merchants[merchant.key] = merchant
            }
        }

        val merchantList = ArrayList<Merchant>(merchants.values)
        Collections.sort<Merchant>(merchantList, MerchantNameComparator())

        // The name is checked only against merchantList. A name that matches no listed merchant,
        // including one held only by unsupported merchants, leaves the full product list
        // unfiltered.
        if (merchantName != null) {
            var merchantExists = false
            for (m in merchantList) {
                if (m.name == merchantName) {
                    merchantExists = true
                    break
                }
            }
            if (merchantExists) {
                val newProductList = ArrayList<Product>()
                for (p in productList) {
                    if (p.merchant.name == merchantName) {
                        newProductList.add(p)
                    }
                }
                Timber.tag("ProductsLoader").v("productList size " + productList.size
                        + ", newProductList size " + newProductList.size)
                productList = newProductList
            }
        }
        Timber.tag("ProductsLoader").v("merchantList size " + merchantList.size)

        // fullProductList copies the cache. After a fresh load that is the unfiltered table
        // contents, so the UI can still see all products when productList is narrowed.
        val loadResult = LoadResult(productList, ArrayList<Merchant>(merchantList),
                ArrayList<Product>(cachedProducts))
        // The controller's fetch is called on the loader's background thread, and only on the
        // non-cached path.
        if (!useCachedList) {
            val loadingFromServer = globalPriceDropController.fetchGlobalPriceDropProducts()
            Timber.tag("ProductsLoader").v("loadingFromServer " + loadingFromServer)
            loadResult.loadingFromServer = loadingFromServer
        } else {
            loadResult.loadingFromServer = false
        }
        return loadResult
    }

    /**
     * loadingFromServer is set after construction, as the last step of loadInBackground.
     */
    class LoadResult(val productList: List<Product>,
                     val merchantList: List<Merchant>,
                     val fullProductList: List<Product>) {
        var loadingFromServer: Boolean = false
    }

    /**
     * Clearing the shared cache here means a later loader with useCachedList true gets no products
     * until a non-cached load runs.
     */
    override fun onAbandon() {
        Timber.tag("ProductsLoader").v("onAbandon")
        cachedProducts = emptyList()
    }

    /**
     * Sorts names without regard to case. Every merchant name must be non-null, because the !!
     * throws otherwise.
     */
    internal class MerchantNameComparator : Comparator<Merchant> {
        override fun compare(m0: Merchant, m1: Merchant): Int {
            return m0.name!!.compareTo(m1.name!!, true)
        }
    }
}
