/*
 * Wraps Cognito credentials in a nested Result that also carries a success flag, alongside
 * currentTime. The accessors only read or replace fields.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.CognitoCredentials;

public class CognitoCredentialsResponse {

    public long currentTime;

    public Result result;

    public long getCurrentTime() {
        return currentTime;
    }

    public Result getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * The success flag and the credentials are independent fields, and nothing here ties one to
     * the other, so callers should check both.
     */
    public static class Result {

        public CognitoCredentials cognitoCredentials;

        public boolean success;

        public CognitoCredentials getCognitoCredentials() {
            return cognitoCredentials;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setCognitoCredentials(CognitoCredentials cognitoCredentials) {
            this.cognitoCredentials = cognitoCredentials;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }

}
