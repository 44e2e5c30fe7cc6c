/*
 * Replaces the locally stored price-drop products with a fresh server list, optionally refreshing
 * merchants and their favicon URLs first. Products are shuffled, written through the bulk operator
 * in batches, and announced on the event bus after each batch and once at the end, so a listener
 * can show part of the list before the rest is stored. Constructor arguments set whether merchants
 * load, the batch size (zero or less means a single write at the end) and a pause in milliseconds
 * after each batch.
 */
package com.welsavik.network.job.pricedrop;

import android.text.TextUtils;

import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Product;
import com.welsavik.database.BulkOperator;
import com.welsavik.network.job.BaseJob;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import timber.log.Timber;

import retrofit.RetrofitError;

public class FetchGlobalPriceDropProductJob extends BaseJob {

    public static class FetchedPriceDropProductsEvent {
        private final List<Product> mProducts;
        private final boolean mSuccess;

        public FetchedPriceDropProductsEvent(boolean success, List<Product> products) {
            mSuccess = success;
            mProducts = products;
        }

        public List<Product> getProducts() {
            return mProducts;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }

    public static final String TAG = "FetchPDPJob";

    public boolean mLoadMerchants = false;
    public int mNotifyOnBatchSize = 0;
    public long mTimeoutAfterBatch = 0;

    public FetchGlobalPriceDropProductJob(int priority, boolean loadMerchants, int notifyOnBatchSize, long timeoutAfterBatchMillis) {
        super(createDefaultParams(priority));

        mLoadMerchants = loadMerchants;
        mNotifyOnBatchSize = notifyOnBatchSize;
        mTimeoutAfterBatch = timeoutAfterBatchMillis;
    }

    @Override
    public void onAdded() {}

    // Favicon URLs keyed by merchant key.
    private HashMap<Long, String> getFaviconMap() {
        // Built fresh on every call. A merchant key absent from the map yields null in onRun.
        final HashMap<Long, String> faviconMap = new HashMap<>();

        faviconMap.put(1L, "http://www.amazon.com/favicon.ico");
        faviconMap.put(8L, "http://www.bestbuy.com/favicon.ico");
        faviconMap.put(9L, "http://ast1.r10.io/buy_assets/web.mvc/prod/50v1/images/favicon.ico");
        faviconMap.put(10L, "https://www.walgreens.com/favicon.ico");
        faviconMap.put(11L, "https://ak1.ostkcdn.com/img/mxc/favicon.ico");
        faviconMap.put(12L, "https://static.targetimg1.com/mobile-config/favicon.ico");
        faviconMap.put(15L, "http://www.zappos.com/favicon.ico");
        faviconMap.put(27L, "http://www.hsn.com/cassette.axd/file/apple-touch-icon-120x120-af968907bda9afbe9cfff7bc04e1ebb80a5fb806.png");
        faviconMap.put(29L, "http://www.staples.com/sbd/img/ico/touchicon.png");
        faviconMap.put(31L, "http://www.macys.com/favicon.ico");
        faviconMap.put(32L, "http://www.llbean.com/images/icons/touch/Icon.png");
        faviconMap.put(35L, "http://www.jcrew.com/favicon.ico");
        faviconMap.put(34L, "http://oldnavy.gap.com/assets/common/apple-touch-icon-144x144.png");
        faviconMap.put(36L, "http://www.gap.com/assets/common/apple-touch-icon-144x144.png");
        faviconMap.put(37L, "http://bananarepublic.gap.com/assets/common/apple-touch-icon-144x144.png");
        faviconMap.put(39L, "http://www.bathandbodyworks.com/favicon.ico");
        faviconMap.put(42L, "https://www.rei.com/favicon.ico");
        faviconMap.put(46L, "http://shop.nordstrom.com/favicon.ico");
        faviconMap.put(51L, "http://www.dell.com/favicon.ico");
        faviconMap.put(60L, "http://www.childrensplace.com/favicon.ico");
        faviconMap.put(61L, "http://www.joann.com/favicon.ico");
        faviconMap.put(64L, "http://www.potterybarn.com/pbimgs/rk/images/i/201636/0007/images/favicon.ico");
        faviconMap.put(70L, "http://www.avon.com/apple-touch-icon.png");
        faviconMap.put(71L, "http://www.neimanmarcus.com/favicon.ico");
        faviconMap.put(75L, "http://cdn-us-ec.yottaa.net/56abbca0312e5815f5000542/e42d88e0d50401335179123dfe2baf36.yottaa.net/v~13.1f/favicon.ico?yocs=_&yoloc=us");
        faviconMap.put(88L, "http://www.sephora.com/images/apple-touch-icon-152x152.png");
        faviconMap.put(89L, "http://images10.newegg.com/WebResource/Themes/2005/Nest/Newegg.ico");
        faviconMap.put(132L, "http://athleta.gap.com/assets/common/apple-touch-icon-144x144.png");
        faviconMap.put(320L, "http://www.maccosmetics.com/sites/maccosmetics/themes/mac_base/favicon.ico");
        faviconMap.put(369L, "http://www.hanes.com/wcsstore/HanesBrandsSAS_B2C/images/doors/hanes-favicon.ico");
        faviconMap.put(452L, "http://www.justmysize.com/wcsstore/HanesBrandsSAS_B2C/images/doors/justmysize-favicon.ico");
        faviconMap.put(690L, "http://www.altrec.com/favicon.ico");
        faviconMap.put(912L, "https://bonobos.com/assets/v2/favicons/medium/bnbs-425629f68d535b91a378296d4ec8295743b4e1431e37809c6df411c10347ec7c.png");
        faviconMap.put(1282L, "http://shop.nordstrom.com/favicon.ico");
        faviconMap.put(10040L, "http://www.westelm.com/weimgs/rk/images/i/201636/0011/images/favicon.ico");
        faviconMap.put(10710L, "https://www.anthropologie.com/favicon.ico");
        faviconMap.put(10720L, "http://www.bloomingdales.com/favicon.ico");
        faviconMap.put(11700L, "http://www.loft.com/webassets/loftpl/img/favicon.ico");
        faviconMap.put(11720L, "http://www.fedex.com/favicon.ico");

        return faviconMap;
    }

    @Override
    public void onRun() throws Throwable {
        try {
            Timber.tag(TAG).v("mLoadMerchants " + mLoadMerchants);

            if (mLoadMerchants) {
                final HashMap<Long, String> faviconMap = getFaviconMap();
                final List<Merchant> merchants = mApiServiceFactory.provideMerchantService().getPriceDropMerchants().getResult();

                if (merchants != null) {
                    // Reassigned for each merchant. A key missing from the map gives null, which
                    // is logged and still set on the merchant.
                    String faviconUrl = null;
                    final List<BulkOperator.PendingWrite> pendingWriteList = new ArrayList<>();

                    for (Merchant merchant : merchants) {
                        faviconUrl = faviconMap.get(merchant.getKey());
                        Timber.tag(TAG).v("key " + merchant.getKey() + ", faviconUrl " + faviconUrl);

                        if (TextUtils.isEmpty(faviconUrl)) {
                            Timber.tag(TAG).v("null faviconUrl " + faviconUrl + " from merchant " + merchant.getName() + ", key " + merchant.getKey());
                        }

                        merchant.setFaviconUrl(faviconUrl);

                        // Merchant rows are collected here and written in one transaction after
                        // the loop rather than saved one by one.
                        pendingWriteList.add(new BulkOperator.PendingWrite(mDaoFactory.getMerchantDao(), mDaoFactory.getMerchantDao().toContentValues(merchant)));
                    }

                    // An empty server list writes nothing.
                    if (pendingWriteList.size() > 0) {
                        mBulkOperator.runInTransaction(mDaoFactory.getMerchantDao().helper.getWritableDatabase(), pendingWriteList);
                    }
                }
            }

            final List<Product> products = mApiServiceFactory.provideProductService().getPriceDrops(500, 100).getResult();

            // Existing products are deleted only when the server returned at least one product. An
            // empty or null result keeps the stored products and posts a failed event.
            if (products != null && products.size() > 0) {
                // The delete and the later batch writes are separate calls, so between them the
                // product table is empty or only partly filled.
                mDaoFactory.getProductDao().deleteAll();
                // Seeding with the current time gives a different order on each run.
                Collections.shuffle(products, new Random(System.currentTimeMillis()));

                final List<BulkOperator.PendingWrite> pendingWriteList = new ArrayList<>();
                int i = 0;

                for (Product product : products) {
                    i++;

                    pendingWriteList.add(new BulkOperator.PendingWrite(mDaoFactory.getProductDao(), mDaoFactory.getProductDao().toContentValues(product)));

                    // Batch example: with a batch size of 25 and 60 products, writes happen at i =
                    // 25 and i = 50, each followed by an event, and the last 10 are written after
                    // the loop. Each event carries the whole shuffled list, including products not
                    // yet written.
                    if (mNotifyOnBatchSize > 0 &&
                            i % mNotifyOnBatchSize == 0) {
                        mBulkOperator.runInTransaction(mDaoFactory.getProductDao().helper.getWritableDatabase(), pendingWriteList);

                        mEventBus.post(new FetchedPriceDropProductsEvent(true, products));

                        // Clearing after the write keeps each transaction limited to the current
                        // batch.
                        pendingWriteList.clear();

                        if (mTimeoutAfterBatch > 0) {
                            Timber.tag(TAG).v("sleep " + mTimeoutAfterBatch);
                            // Sleeps on the job's thread. An InterruptedException is not a
                            // RetrofitError, so it leaves onRun without being wrapped.
                            Thread.sleep(mTimeoutAfterBatch);
                        }
                    }
                }

                // Writes the remainder, or every product when batching is off.
                if (pendingWriteList.size() > 0) {
                    mBulkOperator.runInTransaction(mDaoFactory.getProductDao().helper.getWritableDatabase(), pendingWriteList);
                }

                // The final event is posted even when batch events already went out with the same
                // list.
                mEventBus.post(new FetchedPriceDropProductsEvent(true, products));
            } else {
                mEventBus.post(new FetchedPriceDropProductsEvent(false, null));
            }
        } catch (RetrofitError e) {
            throw createNetworkException(e);
        }
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        mEventBus.post(new FetchedPriceDropProductsEvent(false, null));
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }
}
