package com.welsavik.network.job.action;

import com.welsavik.network.job.BaseJob;

import timber.log.Timber;

import retrofit.RetrofitError;

public class PostUpdateJob extends BaseJob {

    public static final String TAG = "PostUpdateJob";

    public PostUpdateJob(@Priority int priority) {
        super(createDefaultParams(priority, TAG));
    }

    @Override
    public void onAdded() {
        Timber.tag(TAG).v("onAdded");
    }

    @Override
    public void onRun() throws Throwable {
        try {
            // The success event goes out only after the call returns. A RetrofitError skips it.
            mApiServiceFactory.provideUpdateService().update("");
            mEventBus.post(new PostedUpdateEvent(true));
        } catch (RetrofitError cause) {
            // The error is converted so the retry rule can judge by HTTP status.
            throw createNetworkException(cause);
        }
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        // This runs once the job gives up, so listeners still get an outcome.
        mEventBus.post(new PostedUpdateEvent(false));
    }

    @Override
    public int getRetryLimit() {
        return RETRY_LIMIT;
    }

    public static class PostedUpdateEvent {
        private final boolean mSuccess;

        public PostedUpdateEvent(boolean success) {
            mSuccess = success;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }
}
