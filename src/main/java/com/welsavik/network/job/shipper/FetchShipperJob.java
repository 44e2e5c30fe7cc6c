/*
 * Downloads the shipper list, upserts each shipper into local storage, then posts
 * FetchedShippersEvent with the list. A run that finishes without a Retrofit error always reports
 * success true, even when the server returned no list. Cancellation posts success false with a
 * null list.
 */
package com.welsavik.network.job.shipper;

import android.content.ContentValues;

import app.dao.ShipperDao;

import com.welsavik.common.model.Shipper;
import com.welsavik.network.job.BaseJob;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

import retrofit.RetrofitError;

public class FetchShipperJob extends BaseJob {

    public static final String TAG = "FetchShipperJob";

    public static class FetchedShippersEvent {
        private final boolean mSuccess;
        private final List<Shipper> mShippers;

        public FetchedShippersEvent(boolean success, List<Shipper> shippers) {
            mSuccess = success;
            mShippers = shippers;
        }

        public List<Shipper> getShippers() {
            return mShippers;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }

    public FetchShipperJob(int priority) {
        super(createDefaultParams(priority));
    }

    @Override
    public void onAdded() {
        Timber.tag(TAG).v("onAdded");
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        mEventBus.post(new FetchedShippersEvent(false, null));
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }

    @Override
    public void onRun() throws Throwable {
        try {
            List<Shipper> shippers = mApiServiceFactory.provideShipperService().getShippers().getResult();
            if (shippers != null) {
                for (Shipper shipper : shippers) {
                    ShipperDao shipperDao = mDaoFactory.getShipperDao();
                    // If no DAO is available, this throws a NullPointerException on the first
                    // shipper, before anything is written.
                    Objects.requireNonNull(shipperDao);
                    ContentValues values = new ContentValues();
                    // The shipper's key is stored in the href column and its name in the name
                    // column; upsert decides whether to insert or update.
                    values.put("href", shipper.getKey());
                    values.put("name", shipper.getName());
                    shipperDao.upsert(values);
                }
            }
            // A null result still counts as success, so listeners must handle a null list.
            mEventBus.post(new FetchedShippersEvent(true, shippers));
        } catch (RetrofitError e) {
            throw createNetworkException(e);
        }
    }
}
