/*
 * Deletes a shipment. When the job is queued, the shipment is marked deleted, stored, and
 * announced with status Added. When it runs, the server delete call goes out first; only after it
 * returns is the shipment removed from the database through ShipmentProcessor and announced with
 * status Run. If the job is cancelled, the deleted mark is cleared and stored again. Every event
 * carries the shipment.
 */
package com.welsavik.network.job.shipment;

import com.welsavik.common.model.Shipment;
import com.welsavik.network.job.BaseJob;

import timber.log.Timber;

import retrofit.RetrofitError;

/**
 * Deletes a shipment from the server and from the DB.
 */

public class DeleteShipmentJob extends BaseJob {
    public final String TAG = "DeleteShipmentJob";

    public Shipment mShipment;

    private DeleteShipmentJob(int priority, Shipment shipment) {
        super(BaseJob.createDefaultParams(priority));

        mShipment = shipment;
    }

    @Override
    public int getRetryLimit() {
        // Up to three retries before onCancel restores the shipment.
        return 3;
    }

    @Override
    public void onAdded() {
        // A soft delete stored before any network call, so the shipment can be hidden while the
        // job waits.
        mShipment.setDeleted(true);
        mDaoFactory.getShipmentDao().addShipment(mShipment);
        mEventBus.post(new DeletedShipmentEvent(mShipment, BaseJob.Status.Added));
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        // Undoes the mark set in onAdded, so a failed delete brings the shipment back into the
        // database.
        mShipment.setDeleted(false);
        mDaoFactory.getShipmentDao().addShipment(mShipment);

        mEventBus.post(new DeletedShipmentEvent(mShipment, BaseJob.Status.Cancelled));
    }

    @Override
    public void onRun() throws Throwable {
        try {
            // A RetrofitError here skips the local delete, so the shipment stays marked deleted
            // until a retry or a cancel.
            mApiServiceFactory.provideShipmentService().deleteShipment(
                   mShipment.getKey()
            );
            Timber.tag(TAG).v("mShipment isDeleted " + mShipment.isDeleted());
            new ShipmentProcessor().deleteShipmentFromDB(mDaoFactory, mShipment);
            mEventBus.post(new DeletedShipmentEvent(mShipment, BaseJob.Status.Run));

        } catch (RetrofitError error) {
            throw createNetworkException(error);
        }
    }

    public static class Builder{
        private int priority = 1;
        private Shipment shipment;

        public Builder() {
        }

        public DeleteShipmentJob build() {
            // Unlike the other builders, this one does not check that a shipment was set.
            return new DeleteShipmentJob(priority, shipment);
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

    public static class DeletedShipmentEvent {

        private final Shipment shipment;

        private final BaseJob.Status status;


        public DeletedShipmentEvent(Shipment shipment, BaseJob.Status status) {
            this.status = status;
            this.shipment = shipment;
        }

        public Shipment getShipment() {
            return shipment;
        }

        public BaseJob.Status getStatus() {
            return status;
        }
    }
}
