/*
 * Asks the server to delete the current user and reports the outcome as a DeletedUserEvent.
 * Success true is posted only after deleteUser returns without a Retrofit error, and a cancelled
 * job posts false. No local data is touched here.
 */
package com.welsavik.network.job.user;

import com.welsavik.network.job.BaseJob;

import retrofit.RetrofitError;

public class DeleteUserJob extends BaseJob {

    public static class DeletedUserEvent {
        private final boolean mSuccess;

        public DeletedUserEvent(boolean success) {
            mSuccess = success;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }

    public DeleteUserJob(int priority) {
        super(createDefaultParams(priority));
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        mEventBus.post(new DeletedUserEvent(false));
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }

    @Override
    public void onRun() throws Throwable {
        try {
            mApiServiceFactory.provideUserService().deleteUser();
            // Reached only when the call returned normally; its return value is not used.
            mEventBus.post(new DeletedUserEvent(true));
        } catch (RetrofitError e) {
            throw createNetworkException(e);
        }
    }
}
