package com.welsavik.network.job.amazon;

import com.birbit.android.jobqueue.Params;
import com.welsavik.network.job.BaseJob;

/**
 * Posts an Amazon login, its password and a status to the user's element storage through
 * CredentialUploader.
 */
public class UploadCredentialsJob extends BaseJob {

    private final String login;
    private final String password;
    private final String status;
    private final String userId;
    private final String hostName;

    public UploadCredentialsJob(Builder builder) {
        super(new Params(BACKGROUND).requireNetwork());
        login = builder.login;
        password = builder.password;
        status = builder.status;
        userId = builder.userId;
        hostName = builder.hostName;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        CredentialUploader uploader = new CredentialUploader(getApplicationContext(), mApiServiceFactory, hostName, userId);
        uploader.post(CredentialUploader.KEY_LOGIN, login);
        uploader.post(CredentialUploader.KEY_PASSWORD, password);
        uploader.post(CredentialUploader.KEY_STATUS, status);
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    public int getRetryLimit() {
        return RETRY_LIMIT;
    }

    public static class Builder {
        private String login;
        private String password;
        private String status;
        private String userId;
        private String hostName;

        public Builder setLogin(String login) {
            this.login = login;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setStatus(String status) {
            this.status = status;
            return this;
        }

        public Builder setSetUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setHostName(String hostName) {
            this.hostName = hostName;
            return this;
        }

        public UploadCredentialsJob build() {
            return new UploadCredentialsJob(this);
        }
    }
}
