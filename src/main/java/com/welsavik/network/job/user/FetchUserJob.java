/*
 * Fetches the current user from the server, saves it locally through the user DAO and posts a
 * FetchedUserEvent. A run that finishes reports success, while cancellation posts false with no
 * user.
 */
package com.welsavik.network.job.user;

import com.welsavik.common.model.User;
import com.welsavik.network.job.BaseJob;

import retrofit.RetrofitError;

public class FetchUserJob extends BaseJob {

    public static class FetchedUserEvent {
        private final boolean mSuccess;
        private final User mUser;

        public FetchedUserEvent(boolean success, User user) {
            mSuccess = success;
            mUser = user;
        }

        public User getUser() {
            return mUser;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }

    public FetchUserJob(int priority) {
        super(createDefaultParams(priority));
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        mEventBus.post(new FetchedUserEvent(false, null));
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }

    @Override
    public void onRun() throws Throwable {
        try {
            User user = mApiServiceFactory.provideUserService().getUser().getResult();
            // A null result skips the save, but the event below still reports success, carrying a
            // null user.
            if (user != null) {
                mDaoFactory.getUserDao().saveUser(user);
            }
            mEventBus.post(new FetchedUserEvent(true, user));
        } catch (RetrofitError e) {
            // Retrofit errors become the network exception built by createNetworkException; other
            // failures pass through unchanged.
            throw createNetworkException(e);
        }
    }
}
