/*
 * Fetches orders from the server and stores them locally, in one of two modes chosen by whether
 * order ids were given. With ids, each order is requested separately, all results are written in
 * one transaction, and a FetchedOrdersByIdsEvent is posted. Without ids, one listing request since
 * mSince returns the orders, which become pending writes. These are flushed every
 * mNotifyOnBatchSize orders with a FetchedOrdersEvent per flush, and a closing event marked as
 * last batch follows. The expand flags shape both the query's expand parameter and which related
 * records get written.
 */
package com.welsavik.network.job.order;

import android.text.TextUtils;

import com.welsavik.common.model.Order;
import com.welsavik.database.BulkOperator.PendingWrite;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.error.SliceAuthenticationException;
import com.welsavik.network.error.SliceMaintenanceException;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.ServerErrorEvent;
import com.welsavik.network.response.OrdersResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

import retrofit.RetrofitError;

public class FetchOrderJob extends BaseJob {

    /**
     * Result of the by-ids mode. On success the list holds only the ids that came back with an
     * order; on cancel it is empty.
     */
    public static class FetchedOrdersByIdsEvent {
        private final boolean success;
        private final List<Order> orders;

        public FetchedOrdersByIdsEvent(boolean success, List<Order> orders) {
            this.success = success;
            this.orders = orders;
        }

        public List<Order> getOrders() {
            return orders;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * Defaults: priority 1, since 0, an empty id list (listing mode), no expansion, no filter, no
     * batching and no sleep.
     */
    public static class Builder {
        public int priority = 1;
        public long since = 0;
        public List<Long> orderIds = Collections.emptyList();
        public boolean triggeredByNotification;
        public boolean expandItem;
        public boolean expandMailbox;
        public boolean expandMerchant;
        public boolean expandShipment;
        public String filter;
        /**
         * Zero or less turns off intermediate flushes, leaving only the final write and event.
         */
        public int notifyOnBatchSize;
        /**
         * Milliseconds to sleep after each intermediate flush; zero or less means no sleep.
         */
        public long timeoutAfterBatch;

        public FetchOrderJob build() {
            return new FetchOrderJob(priority, since, orderIds, triggeredByNotification,
                    expandItem, expandMailbox, expandMerchant, expandShipment, filter,
                    notifyOnBatchSize, timeoutAfterBatch);
        }

        public Builder setExpandItem(boolean expandItem) {
            this.expandItem = expandItem;
            return this;
        }

        public Builder setExpandMailbox(boolean expandMailbox) {
            this.expandMailbox = expandMailbox;
            return this;
        }

        public Builder setExpandMerchant(boolean expandMerchant) {
            this.expandMerchant = expandMerchant;
            return this;
        }

        public Builder setExpandShipment(boolean expandShipment) {
            this.expandShipment = expandShipment;
            return this;
        }

        public Builder setFilter(String filter) {
            this.filter = filter;
            return this;
        }

        public Builder setNotifyOnBatchSize(int notifyOnBatchSize) {
            this.notifyOnBatchSize = notifyOnBatchSize;
            return this;
        }

        /**
         * Replaces any earlier id list with a new one-element list.
         */
        public Builder setOrderId(long orderId) {
            this.orderIds = new ArrayList<>();
            this.orderIds.add(orderId);
            return this;
        }

        public Builder setOrderIds(List<Long> orderIds) {
            this.orderIds = orderIds;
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

        public Builder setTriggeredByNotification(boolean triggeredByNotification) {
            this.triggeredByNotification = triggeredByNotification;
            return this;
        }
    }

    public final String TAG = FetchOrderJob.class.getSimpleName();

    /**
     * Sent as the last query parameter of every listing request.
     */
    public static final String VERBOSE = "verbose";

    public long mSince = 0;
    /**
     * Null or empty selects the listing mode, both in onRun and in onCancel.
     */
    public List<Long> mOrderIds;
    public boolean mTriggeredByNotification;
    public boolean mExpandItem;
    public boolean mExpandMailbox;
    public boolean mExpandMerchant;
    public boolean mExpandShipment;
    public String mFilter;
    public int mNotifyOnBatchSize;
    public long mTimeoutAfterBatch;

    private FetchOrderJob(int priority, long since, List<Long> orderIds,
                          boolean triggeredByNotification, boolean expandItem, boolean expandMailbox,
                          boolean expandMerchant, boolean expandShipment, String filter,
                          int notifyOnBatchSize, long timeoutAfterBatch) {
        super(createDefaultParams(priority));
        mSince = since;
        mOrderIds = orderIds;
        mTriggeredByNotification = triggeredByNotification;
        mExpandItem = expandItem;
        mExpandMailbox = expandMailbox;
        mExpandMerchant = expandMerchant;
        mExpandShipment = expandShipment;
        mFilter = filter;
        mNotifyOnBatchSize = notifyOnBatchSize;
        mTimeoutAfterBatch = timeoutAfterBatch;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onCancel(int i, Throwable throwable) {
        Timber.tag(TAG).v("onCancel");
        if (mOrderIds != null && mOrderIds.size() > 0) {
            mEventBus.post(new FetchedOrdersByIdsEvent(false, Collections.emptyList()));
        } else {
            mEventBus.post(new FetchedOrdersEvent(false, Collections.emptyList(), false, 0, true));
        }
    }

    @Override
    public void onRun() throws Throwable {
        // if order ids aren't specified, do the batch fetching
        if (mOrderIds != null && mOrderIds.size() > 0) {
            fetchOrdersByIds();
        } else {
            fetchOrders();
        }
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }

    private void fetchOrders() throws Throwable {
        Timber.tag(TAG).v("fetchOrders");
        try {
            long startTime = System.currentTimeMillis();
            String expand = buildExpandString();
            Timber.tag(TAG).v("expandString " + expand);

            // Offset and limit are both sent as 0, and an empty expand string is passed as null.
            OrdersResponse orderResponse = mApiServiceFactory
                    .provideOrderService()
                    .getOrders(
                            mSince,
                            0,
                            0,
                            TextUtils.isEmpty(expand) ? null : expand,
                            mFilter,
                            VERBOSE
                    );

            List<Order> result = orderResponse.getResult();
            // A null result is reported like a cancel: an unsuccessful last batch with no orders.
            if (result == null) {
                mEventBus.post(new FetchedOrdersEvent(false, Collections.emptyList(), false, 0, true));
            } else {
                ArrayList<PendingWrite> pendingWrites = new ArrayList<>();
                OrderProcessor orderProcessor = new OrderProcessor();

                int count = 0;
                boolean hasNewShipment = false;
                for (Order order : result) {
                    count++;
                    // Once set it stays true, so the flag is cumulative over every batch posted so
                    // far.
                    if (!hasNewShipment && order.getShipments().size() > 0) {
                        hasNewShipment = true;
                    }
                    pendingWrites.addAll(orderProcessor
                            .convertOrderToUriContentPair(mDaoFactory, order,
                                    mExpandItem, mExpandMailbox,
                                    mExpandMerchant, mExpandShipment));
                    // With 250 orders and a size of 100, flushes and events happen after orders
                    // 100 and 200, and the last 50 are written after the loop. Each intermediate
                    // event carries the whole result list, not only the batch.
                    if (mNotifyOnBatchSize > 0 && count % mNotifyOnBatchSize == 0) {
                        Timber.tag(TAG).v("mNotifyOnBatchSize, count " + count);
                        mBulkOperator.runInTransaction(
                                mDaoFactory.getOrderDao().helper.getWritableDatabase(),
                                pendingWrites
                        );
                        mEventBus.post(
                                new FetchedOrdersEvent(true, result, hasNewShipment, orderResponse.getCurrentTime(), false));
                        // Cleared so the next flush does not write the same rows again.
                        pendingWrites.clear();
                        if (mTimeoutAfterBatch > 0) {
                            Timber.tag(TAG).v("sleep " + mTimeoutAfterBatch);
                            // Sleeps on the job's own thread, delaying the rest of the fetch by
                            // this long per flush.
                            Thread.sleep(mTimeoutAfterBatch);
                        }
                    }
                }

                // Writes only what is left since the last flush; when the count is an exact
                // multiple of the batch size nothing remains.
                if (pendingWrites.size() > 0) {
                    mBulkOperator.runInTransaction(
                            mDaoFactory.getOrderDao().helper.getWritableDatabase(),
                            pendingWrites
                    );
                }

                long endTime = System.currentTimeMillis();

                // Offset and Limit are logged as the 0 values sent; Time covers the whole fetch in
                // milliseconds, including any sleeps.
                AmplitudeHelper.EventProperties properties = new AmplitudeHelper.EventProperties();
                properties.set("Since", mSince);
                properties.set("Offset", 0);
                properties.set("Limit", 0);
                properties.set("Order Count", count);
                properties.set("Time", endTime - startTime);
                mAmplitudeHelper.trackEventWithProperties("Order Fetch Time", properties);

                // Closing event, posted even when the loop already flushed everything, so
                // listeners can use lastBatch to know the fetch is over.
                mEventBus.post(
                        new FetchedOrdersEvent(true, result, hasNewShipment, orderResponse.getCurrentTime(), true));
            }

        } catch (RetrofitError retrofitError) {
            // Only conversion failures are inspected, and the authentication or maintenance case
            // is read from the error's cause. Every kind of Retrofit error, including these, is
            // still thrown as a network exception after any event is posted.
            if (retrofitError.getKind() == RetrofitError.Kind.CONVERSION) {
                Throwable error = retrofitError.getCause();
                if (error != null) {
                    if (error instanceof SliceAuthenticationException) {
                        ServerErrorEvent event = new ServerErrorEvent();
                        event.setAuthError(true);
                        mEventBus.post(event);
                    } else if (error instanceof SliceMaintenanceException) {
                        ServerErrorEvent event = new ServerErrorEvent();
                        event.setServerInMaintenance(true);
                        mEventBus.post(event);
                    }
                }
            }
            throw createNetworkException(retrofitError);
        }
    }

    /**
     * Requests each id separately and skips ids whose response has no result, so the event's list
     * can be shorter than mOrderIds. The single transaction runs after the loop, so a Retrofit
     * error on any id stops the job before anything is written.
     */
    private void fetchOrdersByIds() {
        Timber.tag(TAG).v("fetchOrdersByIds");
        try {
            List<Order> fetchedOrders = new ArrayList<>();
            ArrayList<PendingWrite> pendingWrites = new ArrayList<>();
            OrderProcessor processor = new OrderProcessor();
            for (Long orderId : mOrderIds) {
                Order order = mApiServiceFactory
                        .provideOrderService()
                        .getOrder(orderId)
                        .getResult();
                if (order != null) {
                    fetchedOrders.add(order);
                    pendingWrites.addAll(processor.convertOrderToUriContentPair(
                            mDaoFactory, order, mExpandItem,
                            mExpandMailbox, mExpandMerchant, mExpandShipment));
                }
            }
            mBulkOperator.runInTransaction(
                mDaoFactory.getOrderDao().helper.getWritableDatabase(),
                pendingWrites
            );

            // Posted only for jobs built from a notification, and before the general by-ids event.
            if (mTriggeredByNotification) {
                mEventBus.post(new FetchedOrdersFromNotificationEvent());
            }
            mEventBus.post(new FetchedOrdersByIdsEvent(true, fetchedOrders));
        } catch (RetrofitError retrofitError) {
            throw createNetworkException(retrofitError);
        }
    }

    /**
     * Joins the enabled expansions with commas in a fixed order. For example, the item and
     * shipment flags give "items,shipments", and no flags give an empty string.
     */
    public String buildExpandString() {
        String expand = "";
        ArrayList<String> contents = new ArrayList<>();
        if (mExpandItem) {
            contents.add("items");
        }
        if (mExpandMailbox) {
            contents.add("mailboxes");
        }
        if (mExpandMerchant) {
            contents.add("merchants");
        }
        if (mExpandShipment) {
            contents.add("shipments");
        }
        for (int i = 0; i < contents.size(); i++) {
            if (i > 0) {
                expand += ",";
            }
            expand += contents.get(i);
        }
        return expand;
    }

    /**
     * serverTime is the listing response's current time, or 0 when the fetch failed. lastBatch
     * tells intermediate flush events apart from the closing one.
     */
    public static class FetchedOrdersEvent {
        private final boolean success;
        private final List<Order> orders;
        private final boolean newShipment;
        private final long serverTime;
        private final boolean lastBatch;

        public FetchedOrdersEvent(boolean success, List<Order> orders, boolean newShipment,
                                  long serverTime, boolean lastBatch) {
            this.success = success;
            this.orders = orders;
            this.newShipment = newShipment;
            this.serverTime = serverTime;
            this.lastBatch = lastBatch;
        }

        public List<Order> getOrders() {
            return orders;
        }

        public long getServerTime() {
            return serverTime;
        }

        public boolean hasNewShipment() {
            return newShipment;
        }

        public boolean isLastBatch() {
            return lastBatch;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * Marker event with no data.
     */
    public static class FetchedOrdersFromNotificationEvent {

    }
}
