/*
 * Sends an edit to a shipment as a background job and keeps the local copy in step. onAdded marks
 * the shipment pending, stores it and posts an Added event before any request is made. onRun calls
 * ShipmentProcessor.updateShipmentOnServer, and when the server hands back a different key it
 * moves the order link to the new key and deletes the old local rows. A Run event follows each
 * server result; a cancel posts Cancelled with no shipment.
 */
package com.welsavik.network.job.shipment;

import com.annimon.stream.Optional;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;
import com.welsavik.network.job.BaseJob;

import timber.log.Timber;

import retrofit.RetrofitError;

public class UpdateShipmentJob extends BaseJob {
    public final String TAG = "UpdateShipmentJob";

    public Shipment mShipment;
    public Order mOrderToAttach;

    @Override
    public void onAdded() {
        // The pending flag and local save let listeners show the change before the server confirms
        // it.
        mShipment.setPending(true);
        mDaoFactory.getShipmentDao().addShipment(mShipment);
        mEventBus.post(new UpdatedShipmentEvent(Status.Added, mShipment));
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        mEventBus.post(new UpdatedShipmentEvent(Status.Cancelled, null));
    }

    @Override
    public void onRun() throws Throwable {
        try {
            ShipmentProcessor processor = new ShipmentProcessor();

            Optional<Shipment> shipmentOptional = processor.updateShipmentOnServer(mDaoFactory,
                    mApiServiceFactory, mBulkOperator, mShipment);

            if (shipmentOptional.isPresent()) {
                // The server copy was already saved under its own key by updateShipmentOnServer,
                // so only the old rows and links still need handling here.
                if (shipmentOptional.get().getKey() != mShipment.getKey()) {
                    Timber.tag(TAG).v("Shipment key changes after update_shipment");

                    // move the shipment with order joins to the new shipment
                    Order attachedOrder = mDaoFactory.getOrderShipmentDao()
                            .findOrderByShipment(mShipment.getKey(), mDaoFactory.getOrderDao());
                    if (attachedOrder != null) {
                        mDaoFactory.getOrderShipmentDao().upsertLink(attachedOrder.getKey(),
                                shipmentOptional.get().getKey());
                    }

                    // Runs after the order lookup above, which reads the old key's link before it
                    // is deleted.
                    processor.deleteShipmentFromDB(mDaoFactory, mShipment);
                }

                // Posts the original object, not the server copy; nothing is posted when the
                // server returned no result.
                mEventBus.post(new UpdatedShipmentEvent(Status.Run, mShipment));
            }
        } catch (RetrofitError ex) {
            throw createNetworkException(ex);
        }
    }

    private UpdateShipmentJob(int priority, Shipment inShipment) {
        super(BaseJob.createDefaultParams(priority));
        mShipment = inShipment;
    }

    @Override
    public int getRetryLimit() {
        // No retries, so a failed run goes straight to onCancel.
        return 0;
    }

    public static class Builder {

        public int priority = 1;
        public Shipment shipment = null;

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setShipment(Shipment shipment) {
            this.shipment = shipment;
            return this;
        }

        public UpdateShipmentJob build() {
            // A job without a shipment is rejected here, since onAdded and onRun both read it.
            if (shipment == null) {
                throw new IllegalArgumentException("shipment is missing");
            }

            return new UpdateShipmentJob(priority, shipment);
        }
    }

    public static class UpdatedShipmentEvent {
        private final Status mStatus;
        private final Shipment mShipment;

        public UpdatedShipmentEvent(Status status, Shipment shipment) {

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
}
