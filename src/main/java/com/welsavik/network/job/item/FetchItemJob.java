/*
 * Downloads items from the item service, writes them into the local database and reports the
 * outcome on the event bus. onRun takes one of two paths. A non-empty id list makes it fetch each
 * item by id and post a single FetchedItemsByIdsEvent. Otherwise it asks for a list using mSince,
 * the filter and the expand string, writes the list in batches and posts a FetchedItemsEvent after
 * each full batch, plus a final one flagged as the last batch. ItemProcessor turns each item into
 * pending writes, which BulkOperator then runs in a transaction. The constructor is private, so
 * jobs come from Builder, and onCancel posts a failure event of the same kind as the path onRun
 * would take.
 */
package com.welsavik.network.job.item;

import com.welsavik.common.model.Item;
import com.welsavik.database.BulkOperator;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.response.ItemsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

import retrofit.RetrofitError;

public class FetchItemJob extends BaseJob {
    public final String TAG = "FetchItemJob";
    /**
     * A non-empty list selects the per-id path in both onRun and onCancel. A null or empty list
     * selects the list request.
     */
    public List<Long> mItemIds;
    public boolean mExpandOrder;
    /**
     * With zero or a negative value there are no intermediate writes or events, so every item is
     * written in one transaction at the end.
     */
    public int mNotifyOnBatchSize;
    public long mSince = 0;
    public String mFilter = null;
    /**
     * The number of milliseconds Thread.sleep waits after each intermediate batch. Zero or less
     * means no pause.
     */
    public long mTimeoutAfterBatch;
    /**
     * Never used for fetching; it is only copied into every event this job posts.
     */
    public boolean mPriceDropOnly;

    private FetchItemJob(int priority, long since, List<Long> itemIds, boolean expandOrder,
            String filter, int notifyOnBatchSize, long timeoutAfterBatch, boolean priceDropOnly) {
        super(createDefaultParams(priority));
        mSince = since;
        mItemIds = itemIds;
        mExpandOrder = expandOrder;
        mFilter = filter;
        mNotifyOnBatchSize = notifyOnBatchSize;
        mTimeoutAfterBatch = timeoutAfterBatch;
        mPriceDropOnly = priceDropOnly;
    }


    @Override public void onAdded() {

    }

    /**
     * Uses the same test as onCancel, so the failure event on cancel matches the event type a run
     * would have produced.
     */
    @Override public void onRun() throws Throwable {
        if (mItemIds != null && mItemIds.size() > 0) {
            fetchItemsByIds();
        } else {
            fetchItems();
        }
    }

    @Override public int getRetryLimit() {
        return 3;
    }

    private void fetchItems() throws Throwable {
        try {
            // buildExpandString yields "order" or an empty string, so the order records come back
            // only when mExpandOrder is set.
            ItemsResponse itemsResponse = mApiServiceFactory.provideItemService()
                    .getItems(mSince, 0, 0, buildExpandString(), mFilter, true);
            List<Item> itemList = itemsResponse.getResult();
            if (itemList != null) {
                Timber.tag(TAG).v("item count from resp " + itemList.size());
                ItemProcessor itemProcessor = new ItemProcessor();
                List<BulkOperator.PendingWrite> batch = new ArrayList<>();
                int count = 0;
                // count is always i + 1. With a batch size of 3 and 7 items, writes happen after
                // items 3 and 6, and item 7 is left for the final write below.
                for (int i = 0; i < itemList.size(); i++) {
                    count = count + 1;
                    Item item = itemList.get(i);
                    batch.addAll(
                            itemProcessor.convertItemToUriContentPair(mDaoFactory, item, mExpandOrder));
                    // write and notify every mNotifyOnBatchSize items
                    if (mNotifyOnBatchSize > 0 && count % mNotifyOnBatchSize == 0) {
                        Timber.tag(TAG).v("mNotifyOnBatchSize, count " + count);
                        Timber.tag(TAG).v("bulkInsert size " + batch.size());
                        mBulkOperator.runInTransaction(mDaoFactory
                                .getItemDao().helper.getWritableDatabase(), batch);
                        // Each intermediate event carries the whole response list, not just the
                        // batch just written, and has lastBatch set to false.
                        mEventBus.post(
                                new FetchedItemsEvent(true, mPriceDropOnly, itemList, itemsResponse.getCurrentTime(),
                                        false));
                        // Without clearing, the next transaction would write the earlier items
                        // again.
                        batch.clear();
                        if (mTimeoutAfterBatch > 0) {
                            Timber.tag(TAG).v("sleep " + mTimeoutAfterBatch);
                            // If the sleep is interrupted, the InterruptedException leaves onRun
                            // through its throws clause, and no final event is posted.
                            Thread.sleep(mTimeoutAfterBatch);
                        }
                    }
                }
                Timber.tag(TAG).v("bulkInsert size " + batch.size());
                // Skips an empty transaction when the item count is an exact multiple of the batch
                // size, for example 6 items with a batch size of 3.
                if (batch.size() > 0) {
                    mBulkOperator.runInTransaction(mDaoFactory.getItemDao()
                            .helper.getWritableDatabase(), batch);
                }
                Timber.tag(TAG).v("after bulkInsert" + batch.size());
                // Posted for every non-null result, even when all items were already written in
                // intermediate batches or the list is empty.
                mEventBus.post(
                        new FetchedItemsEvent(true, mPriceDropOnly, itemList, itemsResponse.getCurrentTime(), true));
            } else {
                // A null result list is reported as a failure, with an empty list and a server
                // time of 0.
                mEventBus.post(
                        new FetchedItemsEvent(false, mPriceDropOnly, Collections.emptyList(), 0, true));
            }
        } catch (RetrofitError ex) {
            throw createNetworkException(ex);
        }

    }

    /**
     * Makes one request and one transaction per id. An id whose result is null is skipped without
     * notice. If a later request throws, the items written before it stay in the database.
     */
    private void fetchItemsByIds() {
        try {
            List<Item> itemList = new ArrayList<>();
            for (long itemId : mItemIds) {
                Item item = mApiServiceFactory.provideItemService().getItem(itemId, null).getResult();
                ItemProcessor itemProcessor = new ItemProcessor();
                if (item != null) {
                    itemList.add(item);
                    List<BulkOperator.PendingWrite> batch = itemProcessor.convertItemToUriContentPair(
                            mDaoFactory, item, mExpandOrder);
                    mBulkOperator.runInTransaction(mDaoFactory.getItemDao()
                            .helper.getWritableDatabase(), batch);
                }
            }
            // Reports success even when some or all ids returned nothing; the list holds only the
            // items that were found.
            mEventBus.post(new FetchedItemsByIdsEvent(true, mPriceDropOnly, itemList));
        } catch (RetrofitError ex) {
            throw createNetworkException(ex);
        }
    }

    /**
     * Joins the expand keys with commas. Today only "order" can be added, so the result is "order"
     * or "". Two keys would give "order,x".
     */
    public String buildExpandString() {
        List<String> expandString = new ArrayList<>();
        if (mExpandOrder) {
            expandString.add("order");
        }
        String result = "";
        for (int i = 0; i < expandString.size(); i++) {
            if (i > 0) {
                result += ",";
            }
            result += expandString.get((i));
        }
        return result;
    }

    /**
     * No items are reported; the event is a failure with an empty list. The list path also uses
     * server time 0 and lastBatch true, so listeners waiting for a last batch still get one.
     */
    @Override public void onCancel(int cancelReason, Throwable throwable) {
        if (mItemIds != null && mItemIds.size() > 0) {
            mEventBus.post(new FetchedItemsByIdsEvent(false, mPriceDropOnly, Collections.emptyList()));
        } else {
            mEventBus.post(
                    new FetchedItemsEvent(false, mPriceDropOnly, Collections.emptyList(), 0, true));
        }
    }

    public static class FetchedItemsByIdsEvent {
        private final boolean success;
        private final List<Item> items;
        private final boolean priceDropOnly;

        public FetchedItemsByIdsEvent(boolean success, boolean priceDropOnly,
                List<Item> items) {
            this.success = success;
            this.items = items;
            this.priceDropOnly = priceDropOnly;
        }

        public List<Item> getItems() {
            return items;
        }

        public boolean isPriceDropOnly() {
            return priceDropOnly;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * Posted only by the list path. lastBatch is false for intermediate events and true for the
     * final or failure event.
     */
    public static class FetchedItemsEvent {
        private final boolean success;
        private final List<Item> items;
        private final long serverTime;
        private final boolean lastBatch;
        private final boolean priceDropOnly;

        public FetchedItemsEvent(boolean success, boolean priceDropOnly, List<Item> items, long serverTime,
                boolean lastBatch) {
            this.success = success;
            this.items = items;
            this.serverTime = serverTime;
            this.lastBatch = lastBatch;
            this.priceDropOnly = priceDropOnly;
        }

        public List<Item> getItems() {
            return items;
        }

        public long getServerTime() {
            return serverTime;
        }

        public boolean isLastBatch() {
            return lastBatch;
        }

        public boolean isPriceDropOnly() {
            return priceDropOnly;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * The fields are public, so callers can set them directly as well as through the setters. The
     * defaults are priority 1, since 0 and an empty id list, which selects the list request, and a
     * batch size of 0, which gives a single final write.
     */
    public static class Builder {
        public int priority = 1;
        public long since = 0;
        public List<Long> itemIds = Collections.emptyList();
        public boolean expandOrder;
        public boolean priceDropOnly;
        public String filter;
        public int notifyOnBatchSize;
        public long timeoutAfterBatch;

        public FetchItemJob build() {
            return new FetchItemJob(priority, since, itemIds, expandOrder, filter, notifyOnBatchSize,
                    timeoutAfterBatch, priceDropOnly);
        }

        public Builder setExpandOrder(boolean expandOrder) {
            this.expandOrder = expandOrder;
            return this;
        }

        public Builder setFilter(String filter) {
            this.filter = filter;
            return this;
        }

        /**
         * Replaces any earlier list with a new one-element mutable list.
         */
        public Builder setItemId(long itemId) {
            this.itemIds = new ArrayList<>();
            this.itemIds.add(itemId);
            return this;
        }

        /**
         * Keeps the list reference as given. A null or empty list selects the list request.
         */
        public Builder setItemIds(List<Long> itemIds) {
            this.itemIds = itemIds;
            return this;
        }

        public Builder setNotifyOnBatchSize(int notifyOnBatchSize) {
            this.notifyOnBatchSize = notifyOnBatchSize;
            return this;
        }

        public Builder setPriceDropOnly(boolean priceDropOnly) {
            this.priceDropOnly = priceDropOnly;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setSince(long since) {
            this.since = since;
            return this;
        }

        public Builder setTimeoutAfterBatch(long timeoutAfterBatch) {
            this.timeoutAfterBatch = timeoutAfterBatch;
            return this;
        }
    }
}
