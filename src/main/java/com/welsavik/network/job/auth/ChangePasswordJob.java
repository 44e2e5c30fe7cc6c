/*
 * Changes the user's password on the server and reports the outcome on the event bus. onRun sends
 * the old and new password, stores any request token the response carries, then posts an event
 * holding the whole response and a success flag. A RetrofitError becomes the base job's network
 * exception, and cancellation posts a failure with no response.
 */
package com.welsavik.network.job.auth;

import com.welsavik.network.job.BaseJob;
import com.welsavik.network.rpc.response.ChangePasswordResponse;

import retrofit.RetrofitError;

public class ChangePasswordJob extends BaseJob {

    public static final String TAG = "ChangePasswordJob";

    public final String mOldPassword;
    public final String mNewPassword;

    public ChangePasswordJob(int priority, String oldPassword, String newPassword) {
        super(createDefaultParams(priority));

        mOldPassword = oldPassword;
        mNewPassword = newPassword;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        mEventBus.post(new ChangedPasswordEvent(null, false));
    }

    @Override
    public void onRun() throws Throwable {
        try {
            ChangePasswordResponse response = mApiServiceFactory.providePasswordService()
                    .changePassword(mOldPassword, mNewPassword);

            // SET REQUEST TOKEN, IF ANY
            if (response.getRequestToken() != null) {
                // The token is set on the factory before the event is posted, so listeners that
                // react by making new requests do so with it already in place.
                mApiServiceFactory.setRequestToken(response.getRequestToken());
            }

            // Success means status 0 only; any other status posts a failed event that still
            // carries the response for inspection.
            mEventBus.post(new ChangedPasswordEvent(response, response.getStatus() == 0));
        } catch (RetrofitError error) {
            throw createNetworkException(error);
        }
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }

    public static class ChangedPasswordEvent {
        private final ChangePasswordResponse mResponse;
        private final boolean mSuccess;

        public ChangedPasswordEvent(ChangePasswordResponse response, boolean success) {
            mResponse = response;
            mSuccess = success;
        }

        public ChangePasswordResponse getResponse() {
            return mResponse;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }

}
