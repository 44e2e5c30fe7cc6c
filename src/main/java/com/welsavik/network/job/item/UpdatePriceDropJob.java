/*
 * Pushes a price drop's current status for its item to the server, choosing one ItemService call
 * per status. It stores the price drop from the server's item response in the local price-drop
 * table, keyed by its href. It then posts an UpdatedPriceDropEvent. Network errors become a
 * network exception and are rethrown, which allows up to three retries, and cancellation posts a
 * failure event that still carries the original drop.
 */
package com.welsavik.network.job.item;

import android.content.ContentValues;

import app.dao.ItemPriceDropDao;

import com.welsavik.common.model.PriceDrop;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.response.ItemResponse;
import com.welsavik.network.service.ItemService;

import retrofit.RetrofitError;

public class UpdatePriceDropJob extends BaseJob {
    public static final String TAG = "UpdatePriceDropJob";
    /**
     * Must hold a status and an item, because onRun reads both without checks.
     */
    public PriceDrop mPriceDrop;

    /**
     * Carries the job's input price drop in both success and failure, not the copy the server
     * returned.
     */
    public static class UpdatedPriceDropEvent {
        private final boolean mSuccess;
        private final PriceDrop mPriceDrop;

        public UpdatedPriceDropEvent (boolean success, PriceDrop priceDrop) {
            mSuccess = success;
            mPriceDrop = priceDrop;
        }

        public PriceDrop getPriceDrop () {
            return mPriceDrop;
        }
        
        public boolean isSuccess () {
            return mSuccess;
        }
    }

    public static class Builder {
        /**
         * Defaults to 1 unless setPriority is called.
         */
        private int priority = 1;
        private PriceDrop priceDrop;

        public Builder setPriority (int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setPriceDrop(PriceDrop priceDrop) {
            this.priceDrop = priceDrop;
            return this;
        }

        public UpdatePriceDropJob build () {
            return new UpdatePriceDropJob(priority, priceDrop);
        }
    }

    private UpdatePriceDropJob (int priority, PriceDrop priceDrop) {
        super(createDefaultParams(priority));
        mPriceDrop = priceDrop;
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        // The failed drop is passed along so a listener can tell which update did not go through.
        mEventBus.post(new UpdatedPriceDropEvent(false, mPriceDrop));
    }

    @Override
    public void onRun() throws Throwable {
        try {
            ItemResponse response = null;
            ItemService itemService = mApiServiceFactory.provideItemService();
            PriceDrop.Status status = mPriceDrop.getStatus();
            // Each status has its own endpoint and sends only the value that belongs to it: amount
            // and date, a received, expiry or requested date, or an invalid reason. A tracked item
            // given a lower price (CheckPriceFragment) goes out as an active drop.
            if(status == PriceDrop.Status.ACTIVE || status == PriceDrop.Status.TRACKING) {
                response = itemService.updateActivePriceDrop(mPriceDrop.getItem().getKey(),
                    PriceDrop.Status.ACTIVE.toString(),
                    mPriceDrop.getAmount(),
                    mPriceDrop.getEffectiveDate());
            } else if (status == PriceDrop.Status.RECEIVED) {
                response = itemService.updateReceivedPriceDrop(mPriceDrop.getItem().getKey(),
                    PriceDrop.Status.RECEIVED.toString(),
                    mPriceDrop.getReceivedDate());
            } else if (status == PriceDrop.Status.EXPIRED) {
                response = itemService.updateExpiredPriceDrop(mPriceDrop.getItem().getKey(),
                    PriceDrop.Status.EXPIRED.toString(),
                    mPriceDrop.getExpiryDate());
            } else if (status == PriceDrop.Status.REQUESTED) {
                response = itemService.updateRequestedPriceDrop(mPriceDrop.getItem().getKey(),
                    PriceDrop.Status.REQUESTED.toString(),
                    mPriceDrop.getRequestedDate(),
                    "USER");
            }else if (status == PriceDrop.Status.INVALID) {
                response = itemService.updateInvalidPriceDrop(mPriceDrop.getItem().getKey(),
                    PriceDrop.Status.INVALID.toString(),
                    mPriceDrop.getInvalidReason());
            }

            // The server's drop is stored with the local item attached, so the saved row points at
            // the same item the job was given.
            PriceDrop triggeredPriceDrop = response.getResult().getPriceDrop();
            triggeredPriceDrop.setItem(mPriceDrop.getItem());

            ItemPriceDropDao priceDropDao = mDaoFactory.getItemPriceDropDao();
            ContentValues priceDropContentValues = priceDropDao.toContentValues(triggeredPriceDrop);
            // Keyed by href, so a repeat run for the same drop overwrites its row instead of
            // adding a new one.
            priceDropDao.upsert(triggeredPriceDrop.getHref(), priceDropContentValues);

            mEventBus.post(new UpdatedPriceDropEvent(true, mPriceDrop));

        } catch (RetrofitError e) {
            throw createNetworkException(e);
        }
    }
}
