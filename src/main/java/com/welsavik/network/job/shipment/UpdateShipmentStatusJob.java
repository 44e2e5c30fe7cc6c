/*
 * Queues a status change for one shipment, sends it to the server and stores the server's copy
 * locally. When the job is added, the shipment is marked pending, saved through the shipment DAO
 * and announced on the event bus. When it runs, the status code is sent, along with the received
 * date for delivered shipments only. Any shipment returned is converted into pending writes and
 * applied in one transaction. Listeners follow each stage through UpdatedShipmentStatusEvent, and
 * jobs can only be created through Builder.
 */
package com.welsavik.network.job.shipment;

import com.welsavik.common.model.Shipment;
import com.welsavik.database.BulkOperator;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.response.ShipmentResponse;

import java.util.List;

import timber.log.Timber;

import retrofit.RetrofitError;

public class UpdateShipmentStatusJob extends BaseJob {



    /**
     * Tells listeners which stage was reached and which shipment it concerns.
     */
    public static class UpdatedShipmentStatusEvent {
        private final Shipment mShipment;
        private final Status mStatus;

        public UpdatedShipmentStatusEvent(Status status, Shipment shipment) {
            mShipment = shipment;
            mStatus = status;
        }

        public Shipment getShipment() {
            return mShipment;
        }

        public Status getStatus() {
            return mStatus;
        }
    }

    public static class Builder {
        public Shipment shipment = null;
        public int priority = 1;

        /**
         * Fails fast so that onAdded and onRun can use the shipment without null checks. If
         * setPriority was never called, priority stays 1.
         */
        public UpdateShipmentStatusJob build() {
            if (shipment == null) {
                throw new IllegalArgumentException("shipment is missing");
            }
            return new UpdateShipmentStatusJob(priority, shipment);
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setShipment(Shipment shipment) {
            this.shipment = shipment;
            return this;
        }
    }

    public final String TAG = "UpdateShipmentStatusJob";

    public Shipment mShipment;

    /**
     * Private, so every instance has passed Builder's null check.
     */
    private UpdateShipmentStatusJob(int priority, Shipment shipment) {
        super(createDefaultParams(priority));
        mShipment = shipment;
    }

    @Override
    public void onAdded() {
        // The pending flag is set before the save so that the stored row carries it.
        mShipment.setPending(true);
        mDaoFactory.getShipmentDao().addShipment(mShipment);
        mEventBus.post(new UpdatedShipmentStatusEvent(Status.Added, mShipment));
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        // The event has no shipment attached, so a subscriber handling a Cancelled event must not
        // rely on getShipment.
        mEventBus.post(new UpdatedShipmentStatusEvent(Status.Cancelled, null));
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }

    @Override
    public void onRun() throws Throwable {
        try {
            String receivedDate = null;
            // Only a delivered status sends the received date; every other status sends null.
            if (mShipment.getStatus().getCode() == Shipment.ShipmentStatus.DELIVERED.getValue()) {
                receivedDate = mShipment.getReceivedDate();
            }
            ShipmentResponse shipmentResponse = mApiServiceFactory.provideShipmentService().updateShipmentStatus(mShipment.getKey(), mShipment.getStatus().getCode(), receivedDate);
            if (shipmentResponse !=null ) {
                Shipment updatedShipment = shipmentResponse.getResult();
                if (updatedShipment != null) {
                    Timber.tag(TAG).v("get tracking number from server " + mShipment.getTrackingNumber() + mShipment.getShipper() + "mShipment " + mShipment.getKey() + ", updatedShpment " + updatedShipment.getKey());
                    ShipmentProcessor shipmentProcessor = new ShipmentProcessor();
                    // The two false flags are passed to ShipmentProcessor unchanged.
                    List<BulkOperator.PendingWrite> pendingWrites = shipmentProcessor.convertShipmentToUriContentPair(mDaoFactory, updatedShipment, false, false);
                    // All converted writes go through one transaction on the shipment DAO's
                    // writable database.
                    mBulkOperator.runInTransaction(mDaoFactory.getShipmentDao().helper.getWritableDatabase(), pendingWrites);
                }
            }
            // Posted even when the response or its result is null, so a Run event does not mean
            // the local row was refreshed.
            mEventBus.post(new UpdatedShipmentStatusEvent(Status.Run, mShipment));
        } catch (RetrofitError e) {
            // Retrofit failures are rewrapped by createNetworkException; any other throwable
            // propagates unchanged.
            throw createNetworkException(e);
        }
    }
}
