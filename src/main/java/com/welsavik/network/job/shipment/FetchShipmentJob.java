/*
 * Fetches shipments from the server and stores them in the local database, either as one list
 * request or as one request per shipment id. onRun picks the mode: a non-empty mShipmentIds list
 * fetches each id in turn, otherwise one list call uses mSince and mRecent. Each shipment is
 * turned into queued database writes by ShipmentProcessor, and BulkOperator applies them in
 * transactions. Results go out on mEventBus as FetchedShipmentsEvent or
 * FetchedShipmentsByIdsEvent, and onCancel posts a failed event of the matching kind. Jobs are
 * built through Builder because the constructor is private.
 */
package com.welsavik.network.job.shipment;

import android.text.TextUtils;

import com.welsavik.common.model.Shipment;
import com.welsavik.database.BulkOperator;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.error.SliceAuthenticationException;
import com.welsavik.network.error.SliceMaintenanceException;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.ServerErrorEvent;
import com.welsavik.network.response.ShipmentResponse;
import com.welsavik.network.response.ShipmentsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

import retrofit.RetrofitError;

public class FetchShipmentJob extends BaseJob {

    public final String TAG = "FetchShipmentJob";

    /**
     * Sent as the first argument of getShipments and also recorded as the "Since" analytics
     * property; the id mode does not use it.
     */
    public long mSince = 0;
    public boolean mExpandItem;
    public boolean mExpandOrder;
    public boolean mRecent = false;
    /**
     * When non-null and non-empty, onRun and onCancel both switch to the per-id mode and
     * FetchedShipmentsByIdsEvent.
     */
    public List<Long> mShipmentIds;
    // whether the job is triggered by a notification
    public boolean mTriggeredByNotification;
    // Will post event if the batch size is equal to this number, 0 means do not need batch
    public int mNotifyOnBatchSize;
    // the time to sleep between and after batches
    public long mTimeoutAfterBatch;

    @Override
    public void onAdded() {

    }

    /**
     * Mirrors the mode test in onRun, so listeners waiting for either event type still get a
     * failure; the list variant reports lastBatch true and server time 0.
     */
    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        Timber.tag(TAG).v("onCancel");

        if (mShipmentIds != null && mShipmentIds.size() > 0) {
            mEventBus.post(new FetchedShipmentsByIdsEvent(false, Collections.<Shipment>emptyList()));
        } else {
            mEventBus.post(new FetchedShipmentsEvent(false, Collections.<Shipment>emptyList(), 0,
                    true, mRecent));
        }
    }

    @Override
    public void onRun() throws Throwable {
        if (mShipmentIds != null && mShipmentIds.size() > 0) {
            fetchShipmentsByIds();
        } else {
            fetchShipments();
        }
    }

    /**
     * Runs one list request, queues the writes for every shipment, and flushes them to the
     * database in batches when mNotifyOnBatchSize is positive, otherwise in a single transaction
     * at the end.
     */
    private void fetchShipments() throws Throwable {
        Timber.tag(TAG).v("fetchShipments");

        try {
            long start = System.currentTimeMillis();

            String expandString = buildExpandString();
            Timber.tag(TAG).v("expandString " + expandString);

            // Offset and limit are both passed as 0, the same values recorded in the analytics
            // properties below; an empty expand string is sent as null.
            ShipmentsResponse response = mApiServiceFactory
                    .provideShipmentService()
                    .getShipments(mSince, 0, 0, TextUtils.isEmpty(expandString) ? null : expandString, true,
                            mRecent);

            List<Shipment> shipments = response.getResult();
            if (shipments != null) {
                ArrayList<BulkOperator.PendingWrite> pendingWrites = new ArrayList<>();
                ShipmentProcessor processor = new ShipmentProcessor();
                // With mNotifyOnBatchSize 50 and 120 shipments, the flush runs when count + 1 is
                // 50 and 100, and the last 20 writes are left for the flush after the loop.
                for (int count = 0; count < shipments.size(); count++) {
                    Shipment shipment = shipments.get(count);
                    pendingWrites.addAll(processor.convertShipmentToUriContentPair(mDaoFactory,
                            shipment, mExpandItem, mExpandOrder));
                    if (mNotifyOnBatchSize > 0 && (count + 1) % mNotifyOnBatchSize == 0) {
                        Timber.tag(TAG).v("mNotifyOnBatchSize, count " + (count + 1));
                        mBulkOperator.runInTransaction(
                                mDaoFactory.getOrderDao().helper.getWritableDatabase(), pendingWrites);
                        // The batch event carries the whole response list, not just the shipments
                        // written so far, and lastBatch false so listeners can tell it from the
                        // final event.
                        mEventBus.post(new FetchedShipmentsEvent(true, shipments,
                                response.getCurrentTime(), false, mRecent));
                        // Clearing keeps each transaction limited to the writes queued since the
                        // previous flush.
                        pendingWrites.clear();
                        if (mTimeoutAfterBatch > 0) {
                            Timber.tag(TAG).v("sleep " + mTimeoutAfterBatch);
                            // Pauses between batches; an InterruptedException leaves the catch
                            // below and propagates out of onRun as it is.
                            Thread.sleep(mTimeoutAfterBatch);
                        }
                    }
                }

                // Writes whatever the batching did not flush, or everything when batching is off.
                if (pendingWrites.size() > 0) {
                    mBulkOperator.runInTransaction(mDaoFactory.getOrderDao().helper
                            .getWritableDatabase(), pendingWrites);
                }

                // The measured time spans the request, the conversion and all database writes.
                long finished = System.currentTimeMillis();
                AmplitudeHelper.EventProperties eventProperties = new AmplitudeHelper.EventProperties();
                eventProperties.set("Recent", mRecent);
                eventProperties.set("Since", mSince);
                eventProperties.set("Offset", 0);
                eventProperties.set("Limit", 0);
                eventProperties.set("Shipment Count", shipments.size());
                eventProperties.set("Time", finished - start);

                mAmplitudeHelper.trackEventWithProperties("Shipment Fetch Time",
                        eventProperties);

                // The final event always has lastBatch true, even if the last batch event already
                // covered every shipment.
                mEventBus.post(new FetchedShipmentsEvent(true, shipments, response.getCurrentTime(),
                        true, mRecent));
            } else {
                // A response with no result list is reported as a failure with an empty list and
                // server time 0.
                mEventBus.post(new FetchedShipmentsEvent(false, Collections.<Shipment>emptyList(),
                        0, true, mRecent));
            }
        } catch (RetrofitError ex) {
            // Authentication and maintenance failures are wrapped as the cause of a conversion
            // error; only those two causes raise a ServerErrorEvent.
            if (ex.getKind() == RetrofitError.Kind.CONVERSION) {
                Throwable ex2 = ex.getCause();
                if (ex2 != null) {
                    if (ex2 instanceof SliceAuthenticationException) {
                        ServerErrorEvent errorEvent = new ServerErrorEvent();
                        errorEvent.setAuthError(true);
                        mEventBus.post(errorEvent);
                    } else if (ex2 instanceof SliceMaintenanceException) {
                        ServerErrorEvent errorEvent = new ServerErrorEvent();
                        errorEvent.setServerInMaintenance(true);
                        mEventBus.post(errorEvent);
                    }
                }
            }

            // Every RetrofitError is rethrown as a network exception, including the two that
            // already posted a ServerErrorEvent.
            throw createNetworkException(ex);
        }
    }

    /**
     * Requests each id in list order, queues writes for every non-null result, and applies them
     * all in one transaction after the last request. If any request throws, nothing from the
     * earlier requests is written and no success event is posted.
     */
    private void fetchShipmentsByIds() {
        Timber.tag(TAG).v("fetchShipmentsByIds");

        try {
            ArrayList<BulkOperator.PendingWrite> pendingWrites = new ArrayList<>();
            ArrayList<Shipment> shipments = new ArrayList<>();

            ShipmentProcessor processor = new ShipmentProcessor();

            String expandString = buildExpandString();
            Timber.tag(TAG).v("expandString " + expandString);

            for (long shipmentId : mShipmentIds) {

                ShipmentResponse response = mApiServiceFactory
                        .provideShipmentService()
                        .getShipment(shipmentId, TextUtils.isEmpty(expandString) ? null : expandString);

                // Ids whose response has no result are skipped and left out of the event list.
                Shipment shipment = response.getResult();
                if (shipment != null) {
                    shipments.add(shipment);
                    pendingWrites.addAll(processor.convertShipmentToUriContentPair(mDaoFactory,
                            shipment, mExpandItem, mExpandOrder));
                }
            }

            // Runs even when every result was null and pendingWrites is empty.
            mBulkOperator.runInTransaction(mDaoFactory.getShipmentDao().helper.getWritableDatabase(),
                    pendingWrites);

            mEventBus.post(new FetchedShipmentsByIdsEvent(true, shipments));
        } catch (RetrofitError ex) {
            throw createNetworkException(ex);
        }
    }

    private FetchShipmentJob(int priority, long since, boolean recent, List<Long> shipmentIds,
                             boolean triggeredByNotification, boolean expandItem,
                             boolean expandOrder, int notifyOnBatchSize,
                             long timeoutAfterBatch) {
        super(BaseJob.createDefaultParams(priority));
        mSince = since;
        mRecent = recent;
        mShipmentIds = shipmentIds;
        mTriggeredByNotification = triggeredByNotification;
        mExpandItem = expandItem;
        mExpandOrder = expandOrder;
        mNotifyOnBatchSize = notifyOnBatchSize;
        mTimeoutAfterBatch = timeoutAfterBatch;
    }

    @Override
    public int getRetryLimit() {
        // Reported to the job framework as the retry limit for this job.
        return 3;
    }

    /**
     * Collects the job options; the defaults are priority 1, since 0 and an empty id list, which
     * selects the list mode.
     */
    public static class Builder {

        public int priority = 1;
        public long since = 0;
        public boolean recent;
        public List<Long> shipmentIds = Collections.emptyList();
        public boolean triggeredByNotification;
        public boolean expandItem;
        public boolean expandOrder;
        public int notifyOnBatchSize;
        public long timeoutAfterBatch;

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setExpandItem(boolean expandItem) {
            this.expandItem = expandItem;
            return this;
        }

        public Builder setExpandOrder(boolean expandOrder) {
            this.expandOrder = expandOrder;
            return this;
        }

        public Builder setNotifyOnBatchSize(int notifyOnBatchSize) {
            this.notifyOnBatchSize = notifyOnBatchSize;
            return this;
        }

        public Builder setRecent(boolean recent) {
            this.recent = recent;
            return this;
        }

        /**
         * Replaces any earlier id list with a new one holding just this id.
         */
        public Builder setShipmentId(long shipmentId) {
            shipmentIds = new ArrayList<>();
            shipmentIds.add(shipmentId);
            return this;
        }

        /**
         * The list is stored as given; passing null or an empty list selects the list mode.
         */
        public Builder setShipmentIds(List<Long> shipmentIds) {
            this.shipmentIds = shipmentIds;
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

        public FetchShipmentJob build() {
            return new FetchShipmentJob(priority, since, recent, shipmentIds,
                    triggeredByNotification, expandItem, expandOrder, notifyOnBatchSize,
                    timeoutAfterBatch);
        }
    }

    /**
     * Posted by the list mode after each batch and once at the end, and also on failure or cancel
     * with an empty list.
     */
    public static class FetchedShipmentsEvent {
        private final boolean success;
        private final List<Shipment> shipments;
        /**
         * The server's current time from the response, or 0 when the fetch failed or was
         * cancelled.
         */
        private final long serverTime;
        private final boolean lastBatch;
        private final boolean recent;

        public FetchedShipmentsEvent(boolean success, List<Shipment> shipments, long serverTime,
                                     boolean lastBatch, boolean recent) {
            this.success = success;
            this.shipments = shipments;
            this.serverTime = serverTime;
            this.lastBatch = lastBatch;
            this.recent = recent;
        }

        public long getServerTime() {
            return serverTime;
        }

        public List<Shipment> getShipments() {
            return shipments;
        }

        public boolean isLastBatch() {
            return lastBatch;
        }

        public boolean isRecent() {
            return recent;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * Posted once by the per-id mode with the shipments that had a result, or with an empty list
     * on cancel.
     */
    public static class FetchedShipmentsByIdsEvent {
        private final boolean success;
        private final List<Shipment> shipments;

        public FetchedShipmentsByIdsEvent(boolean success, List<Shipment> shipments) {
            this.success = success;
            this.shipments = shipments;
        }

        public List<Shipment> getShipments() {
            return shipments;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * Joins the enabled expand values with commas: both flags give "items,item/order", only
     * mExpandOrder gives "item/order", and neither gives an empty string that the callers send as
     * null.
     */
    public String buildExpandString() {
        ArrayList<String> expandValues = new ArrayList<>();
        if (mExpandItem) {
            expandValues.add("items");
        }
        if (mExpandOrder) {
            expandValues.add("item/order");
        }

        String expandString = "";
        for (int i = 0; i < expandValues.size(); i++) {
            if (i > 0) {
                expandString += ",";
            }
            expandString += expandValues.get(i);
        }

        return expandString;
    }
}
