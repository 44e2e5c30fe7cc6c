/*
 * Sends an application's preferences to the server as JSON and reports the result on the event
 * bus. onRun serialises the preference map with Gson, passes it with the application key to the
 * update call, then posts a success event. A RetrofitError becomes the base job's network
 * exception, and onCancel posts a failure with no application.
 */
package com.welsavik.network.job.application;

import com.google.gson.Gson;
import com.welsavik.common.model.Application;
import com.welsavik.network.job.BaseJob;

import timber.log.Timber;

import retrofit.RetrofitError;

/**
 * @see Application
 */
public class PutApplicationJob extends BaseJob {

    public static final String TAG = "PutApplicationJob";

    public final Application mApplication;

    public PutApplicationJob(int priority, Application application) {
        super(createDefaultParams(priority));

        mApplication = application;
    }

    @Override
    public void onAdded() {
        Timber.tag(TAG).v("onAdded");
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        mEventBus.post(new PutApplicationEvent(false, null));
    }

    @Override
    public void onRun() throws Throwable {
        try {
            Timber.tag(TAG).v("put application " + mApplication);

            // With a null application nothing is sent, yet a success event carrying null is still
            // posted.
            if (mApplication != null) {
                Timber.tag(TAG).v("put application preferences " + mApplication.getPreferences());
                // Serialised here rather than by the service, so the server receives the
                // preferences as one JSON string, e.g. a map holding only hiddenMerchants becomes
                // {"hiddenMerchants":[...]}.
                String preferences = new Gson().toJson(mApplication.getPreferences());
                Timber.tag(TAG).v("put application preferences json " + preferences);
                mApiServiceFactory.provideApplicationService().updateApplication(mApplication.getKey(), preferences);
            }

            mEventBus.post(new PutApplicationEvent(true, mApplication));
        } catch (RetrofitError error) {
            throw createNetworkException(error);
        }
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }

    public static class PutApplicationEvent {
        private final boolean mSuccess;
        private final Application mApplication;

        public PutApplicationEvent(boolean success, Application application) {
            mSuccess = success;
            mApplication = application;
        }

        public Application getApplication() {
            return mApplication;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }

}
