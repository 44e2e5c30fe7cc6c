/*
 * Deletes an application on the server as a background job and reports the outcome on the event
 * bus. onRun calls the application service with the application's key and then posts a success
 * event carrying the application. A RetrofitError is turned into the base job's network exception,
 * and onCancel posts a failure event with no application.
 */
package com.welsavik.network.job.application;

import com.welsavik.common.model.Application;
import com.welsavik.network.job.BaseJob;

import timber.log.Timber;

import retrofit.RetrofitError;

/**
 * @see Application
 */
public class DeleteApplicationJob extends BaseJob {

    public static final String TAG = "DeleteApplicationJob";

    /**
     * May be null; onRun then skips the server call but still posts a success event carrying null.
     */
    public final Application mApplication;

    public DeleteApplicationJob(int priority, Application application) {
        super(createDefaultParams(priority));

        mApplication = application;
    }

    @Override
    public void onAdded() {
        Timber.tag(TAG).v("onAdded");
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        // Posts this class's own nested PutApplicationEvent, a different type from the one in
        // PutApplicationJob, so subscribers must listen for this one.
        mEventBus.post(new PutApplicationEvent(false, null));
    }

    @Override
    public void onRun() throws Throwable {
        try {
            Timber.tag(TAG).v("delete application " + mApplication);

            if (mApplication != null) {
                mApiServiceFactory.provideApplicationService().deleteApplication(mApplication.getKey());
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
