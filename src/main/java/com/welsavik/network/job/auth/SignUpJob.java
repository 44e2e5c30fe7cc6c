/*
 * Registers a new user and, on success, stores the user and the application locally before posting
 * a success event. onRun creates the account, sets the returned request token on the service
 * factory, saves the user, fetches and saves the application, then posts the event; a response
 * without a user posts a failure with the server's error. A RetrofitError is split by HTTP status:
 * client errors become a failed event, everything else the base job's network exception.
 */
package com.welsavik.network.job.auth;

import com.google.gson.Gson;
import com.welsavik.common.model.User;
import com.welsavik.network.ResponseConverter;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.response.ApplicationResponse;
import com.welsavik.network.response.UserResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignUpJob extends BaseJob {

    public static final String TAG = "SignUpJob";

    public final String mEmail;
    public final String mPassword;
    public final byte mApplicationId;

    public SignUpJob(int priority, String email, String password, byte applicationId) {
        super(createDefaultParams(priority));

        mEmail = email;
        mPassword = password;
        mApplicationId = applicationId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        mEventBus.post(new SignedUpEvent(false, null, new com.welsavik.network.response.Error("Unexpected Error")));
    }

    @Override
    public void onRun() throws Throwable {
        try {
            UserResponse response = mApiServiceFactory.provideUserService()
                    .addUser(mEmail, mPassword, mApplicationId);
            User user = response.getResult();
            if (user != null) {
                // Set before the application call so that request is made with the new token in
                // place; unlike login, the token already sits on the returned user.
                mApiServiceFactory.setRequestToken(user.getRequestToken());
                mDaoFactory.getUserDao().saveUser(user);

                ApplicationResponse applicationResponse = mApiServiceFactory.provideApplicationService()
                        .getApplication(mApplicationId);
                mDaoFactory.getApplicationDao().saveApplication(applicationResponse.getResult());

                mEventBus.post(new SignedUpEvent(true, user, null));
            } else {
                mEventBus.post(new SignedUpEvent(false, null, response.getError()));
            }
        } catch (RetrofitError error) {
            Response response = error.getResponse();

            // No HTTP response, as when the connection fails, leaves no body to read, so this case
            // is thrown as a network failure.
            if (response == null) {
                throw createNetworkException(error);
            } else {
                int statusCode = response.getStatus();
                // client errors carry an error body; everything else is treated as a network failure
                if (statusCode < 500 && statusCode >= 400) {
                    // Only 400 to 499 inclusive: a 409 posts a failed event with the parsed error
                    // and returns normally, so the job is not retried, while a 503 or a 3xx is
                    // rethrown.
                    Gson gson = new Gson();
                    ResponseConverter converter = new ResponseConverter(gson);
                    // The error body is decoded into the same UserResponse shape as a normal
                    // reply, so its error field is read the same way.
                    UserResponse sUserResponse = (UserResponse) converter.fromBody(response.getBody(), UserResponse.class);
                    mEventBus.post(new SignedUpEvent(false, null, sUserResponse.getError()));
                } else {
                    throw createNetworkException(error);
                }
            }
        }
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }

    public static class SignedUpEvent {
        private final boolean success;
        private final User user;
        private final com.welsavik.network.response.Error error;

        public SignedUpEvent(boolean success, User user, com.welsavik.network.response.Error error) {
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
