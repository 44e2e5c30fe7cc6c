/*
 * Logs a user in and fills local storage for the session. onRun authenticates with user name,
 * password and application id; on a result it sets the request token on the service factory,
 * fetches and saves the user, fetches and saves the application, and only then posts a success
 * event. A missing result posts a failure with the server's error, a RetrofitError becomes the
 * base job's network exception, and cancellation posts a generic error.
 */
package com.welsavik.network.job.auth;

import com.welsavik.common.model.User;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.response.ApplicationResponse;
import com.welsavik.network.response.LogInResponse;
import com.welsavik.network.response.UserResponse;

import retrofit.RetrofitError;

public class LogInJob extends BaseJob {

    public static final String TAG = "LogInJob";

    public final String mUserName;
    public final String mPassword;
    public final byte mApplicationId;

    public LogInJob(int priority, String userName, String password, byte applicationId) {
        super(createDefaultParams(priority));

        mUserName = userName;
        mPassword = password;
        mApplicationId = applicationId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        mEventBus.post(new LoggedInEvent(false, null, new com.welsavik.network.response.Error("Unexpected Error")));
    }

    @Override
    public void onRun() throws Throwable {
        try {
            LogInResponse response = mApiServiceFactory.provideAuthService().login(mUserName, mPassword, mApplicationId);
            LogInResponse.Result result = response.getResult();

            if (result != null) {
                // Must come before the user and application calls below, which are requested from
                // the same factory after the token is set.
                mApiServiceFactory.setRequestToken(result.getRequestToken());

                UserResponse userResponse = mApiServiceFactory.provideUserService()
                        .getUser();
                User user = userResponse.getResult();
                // The token arrives in the login result rather than on the user, so it is copied
                // onto the user before saving so the stored user carries it.
                user.setRequestToken(result.getRequestToken());
                mDaoFactory.getUserDao().saveUser(user);

                ApplicationResponse applicationResponse = mApiServiceFactory.provideApplicationService()
                        .getApplication(mApplicationId);
                // Saved before the success event is posted, so listeners can read both the user
                // and the application from the DAOs.
                mDaoFactory.getApplicationDao().saveApplication(applicationResponse.getResult());

                mEventBus.post(new LoggedInEvent(true, user, null));
            } else {
                mEventBus.post(new LoggedInEvent(false, null, response.getError()));
            }
        } catch (RetrofitError error) {
            throw createNetworkException(error);
        }
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }

    public static class LoggedInEvent {
        private final boolean success;
        private final User user;
        private final com.welsavik.network.response.Error error;

        public LoggedInEvent(boolean success, User user, com.welsavik.network.response.Error error) {
            this.success = success;
            this.user = user;
            this.error = error;
        }

        public com.welsavik.network.response.Error getError() {
            return error;
        }

        public User getUser() {
            return user;
        }

        public boolean isSuccess() {
            return success;
        }
    }

}
