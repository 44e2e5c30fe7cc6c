/*
 * Shares a shipment through the server and keeps the local copy in step. When the job is queued,
 * the shipment is marked pending, stored, and announced with status Added. When it runs, the share
 * call sends the recipients, message, theme and the two include flags. The returned shipment is
 * then written back to the database without its items, in one transaction, and announced with
 * status Run. Cancellation posts status Cancelled with no shipment. Jobs are made only through the
 * Builder, which rejects a missing shipment.
 */
package com.welsavik.network.job.shipment;

import com.welsavik.common.model.Shipment;
import com.welsavik.database.BulkOperator;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.response.ShipmentResponse;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Shares a {@link Shipment} with recipients.
 */

public class CreateShareShipmentJob extends BaseJob {
    public final String TAG = "CreateShareShipmentJob";

    public Shipment mShipment;

    public String mRecipientEmails;

    public String mMessageBody;

    public int mThemeId;

    public boolean mIncludeItems;

    public boolean mIncludeMerchant;

    /**
     * Private, so every job passes through Builder.build and its shipment check.
     */
    private CreateShareShipmentJob(int priority,
                              Shipment shipment,
                              String recipientEmails,
                              String messageBody,
                              int themeId,
                              boolean includeMerchant,
                              boolean includeItems) {
        super(BaseJob.createDefaultParams(priority));

        mShipment = shipment;
        mRecipientEmails = recipientEmails;
        mMessageBody = messageBody;
        mThemeId = themeId;
        mIncludeMerchant = includeMerchant;
        mIncludeItems = includeItems;
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }

    @Override
    public void onAdded() {
        // Runs at queue time, before any network call, so the UI can show the shipment as pending
        // right away.
        mShipment.setPending(true);
        mDaoFactory.getShipmentDao().addShipment(mShipment); // store shipment to DB
        mEventBus.post(new CreatedShareShipmentEvent(BaseJob.Status.Added, mShipment));
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        mEventBus.post(new CreatedShareShipmentEvent(BaseJob.Status.Cancelled, null));
    }

    @Override
    public void onRun() throws Throwable {
        try {
            // The two literal flags, true and false, are sent on every share; only the merchant
            // and item flags come from the caller.
            ShipmentResponse response = mApiServiceFactory.provideShipmentService().shareShipment(
                    mShipment.getKey(),
                    mRecipientEmails,
                    mMessageBody,
                    mThemeId,
                    true,
                    false,
                    mIncludeMerchant,
                    mIncludeItems
            );
            final ShipmentProcessor processor = new ShipmentProcessor();
            Shipment shipment = response.getResult();

            // the items are not stored with the shared shipment
            shipment.setItems(null);

            List<BulkOperator.PendingWrite> writes =
                    processor.convertShipmentToUriContentPair(mDaoFactory, shipment, false, false);
            // All pending writes share one transaction on the shipment DAO's writable database.
            mBulkOperator.runInTransaction(
                    mDaoFactory.getShipmentDao().helper.getWritableDatabase(),
                    writes
            );

            mEventBus.post(new CreatedShareShipmentEvent(BaseJob.Status.Run, shipment));
        } catch (RetrofitError error) {
            throw createNetworkException(error);
        }
    }

    public static class Builder {
        public int priority = 1;
        public Shipment shipment = null;
        public String recipientEmails;
        public String messageBody;
        /**
         * Boxed here but unboxed in build, so setThemeId must be called before build or a
         * NullPointerException follows.
         */
        public Integer themeId;
        public boolean includeMerchant;
        public boolean includeItems;

        public Builder() {
        }

        public CreateShareShipmentJob build() {
            // Only the shipment is checked; the email list and message may stay null.
            if (shipment == null) {
                throw new IllegalArgumentException("shipment is missing");
            }

            return new CreateShareShipmentJob(
                    priority,
                    shipment,
                    recipientEmails,
                    messageBody,
                    themeId,
                    includeMerchant,
                    includeItems
            );
        }

        public Builder setIncludeItems(boolean includeItems) {
            this.includeItems = includeItems;
            return this;
        }

        public Builder setIncludeMerchant(boolean includeMerchant) {
            this.includeMerchant = includeMerchant;
            return this;
        }

        public Builder setMessageBody(String messageBody) {
            this.messageBody = messageBody;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setRecipientEmails(String recipientEmails) {
            this.recipientEmails = recipientEmails;
            return this;
        }

        public Builder setShipment(Shipment shipment) {
            this.shipment = shipment;
            return this;
        }

        public Builder setThemeId(int themeId) {
            this.themeId = themeId;
            return this;
        }
    }

    /**
     * Shipment is null for Cancelled and set for Added and Run.
     */
    public static class CreatedShareShipmentEvent {

        private final Shipment mShipment;

        private final BaseJob.Status mStatus;

        public CreatedShareShipmentEvent(BaseJob.Status status, Shipment shipment) {
            mShipment = shipment;
            mStatus = status;
        }

        public Shipment getShipment() {
            return mShipment;
        }

        public BaseJob.Status getStatus() {
            return mStatus;
        }
    }
}
