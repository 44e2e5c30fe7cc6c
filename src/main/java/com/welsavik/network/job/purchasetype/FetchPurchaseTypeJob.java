/*
 * Downloads the purchase types from the server and upserts each one into the local table as a row
 * with href and name columns. It then posts a FetchedPurchaseTypesEvent. Network failures are
 * rethrown as the base job's network exception. Cancellation posts a failed event with a null
 * list.
 */
package com.welsavik.network.job.purchasetype;

import android.content.ContentValues;

import app.dao.PurchaseTypeDao;

import com.welsavik.common.model.PurchaseType;
import com.welsavik.network.job.BaseJob;

import java.util.List;

import retrofit.RetrofitError;

public class FetchPurchaseTypeJob extends BaseJob {

    /**
     * Short tag that differs from the class name, unlike the other jobs.
     */
    public static final String TAG = "FPTJob";

    public FetchPurchaseTypeJob(int priority) {
        super(BaseJob.createDefaultParams(priority));
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        try {
            List<PurchaseType> purchaseTypes = mApiServiceFactory.providePurchaseTypeService().getPurchaseTypes().getResult();
            if (purchaseTypes != null) {
                for (PurchaseType purchaseType : purchaseTypes) {
                    // The DAO is looked up again on every pass of the loop; the same reference
                    // could be hoisted above it.
                    PurchaseTypeDao purchaseTypeDao = mDaoFactory.getPurchaseTypeDao();
                    ContentValues values = new ContentValues();
                    // The server key becomes the href column, stored as a Long by way of
                    // Long.valueOf.
                    values.put("href", Long.valueOf(purchaseType.getKey()));
                    values.put("name", purchaseType.getName());
                    // Each type is written as it is read, so types saved before an exception stay
                    // stored when the run fails.
                    purchaseTypeDao.upsert(values);
                }
            }
            // Posted even when the server returned no list, with success true and a null list.
            mEventBus.post(new FetchedPurchaseTypesEvent(true, purchaseTypes));
        } catch (RetrofitError error) {
            throw createNetworkException(error);
        }
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        mEventBus.post(new FetchedPurchaseTypesEvent(false, null));
    }

    public static class FetchedPurchaseTypesEvent {
        private final List<PurchaseType> mPurchaseTypes;

        private final boolean mSuccess;

        public FetchedPurchaseTypesEvent(boolean success, List<PurchaseType> purchaseTypes) {
            mSuccess = success;
            mPurchaseTypes = purchaseTypes;
        }

        public List<PurchaseType> getPurchaseTypes() {
            return mPurchaseTypes;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }
}
