/*
 * Logs the user out on the server and posts the outcome on the event bus: a success event once the
 * logout call returns, a failure event on cancellation, and the base job's network exception for a
 * RetrofitError, with a retry limit of three.
 */
package com.welsavik.network.job.auth;

import com.welsavik.network.job.BaseJob;

import retrofit.RetrofitError;

public class LogOutJob extends BaseJob {

    public LogOutJob(int priority) {
        super(createDefaultParams(priority));
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        mEventBus.post(new LoggedOutEvent(false));
    }

    @Override
    public void onRun() throws Throwable {
        try {
            mApiServiceFactory.provideLogoutService().logout("");

            mEventBus.post(new LoggedOutEvent(true));
        } catch (RetrofitError error) {
            throw createNetworkException(error);
        }
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }

    public static class LoggedOutEvent {
        private final boolean mSuccess;

        public LoggedOutEvent(boolean success) {
            mSuccess = success;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }

}
