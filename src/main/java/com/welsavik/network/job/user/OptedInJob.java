/*
 * Sends the user's opt-in setting to the server and saves the user record the server returns. It
 * reports through its own nested FetchedUserEvent, which is a different type from the one in
 * FetchUserJob, so subscribers must listen for this class's event specifically. Cancellation posts
 * success false with a null user.
 */
package com.welsavik.network.job.user;

import com.welsavik.common.model.User;
import com.welsavik.network.job.BaseJob;

import retrofit.RetrofitError;

public class OptedInJob extends BaseJob {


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

    /**
     * The value passed to setOptedIn; it is fixed at construction.
     */
    private boolean isEnabled;

    public OptedInJob(int priority, boolean isEnabled) {
        super(createDefaultParams(priority));
        this.isEnabled = isEnabled;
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
            User user = mApiServiceFactory.provideUserService().setOptedIn(isEnabled).getResult();
            // A null user skips the save, yet the event below still says success.
            if (user != null) {
                mDaoFactory.getUserDao().saveUser(user);
            }
            mEventBus.post(new FetchedUserEvent(true, user));
        } catch (RetrofitError e) {
            throw createNetworkException(e);
        }
    }
}
