/*
 * Carries a login outcome as a nested Result, with a request token and a success flag, plus an
 * error field and currentTime. The accessors add no checks.
 */
package com.welsavik.network.response;

public class LogInResponse {

    /**
     * The token and the success flag are separate fields, and nothing here requires a token when
     * success is true.
     */
    public static class Result {

        public String requestToken;

        public boolean success;

        public String getRequestToken() {
            return requestToken;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setRequestToken(String requestToken) {
            this.requestToken = requestToken;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }

    public long currentTime;

    /**
     * Sits beside result, so a caller can find either field or both filled in.
     */
    public Error error;

    public Result result;

    public long getCurrentTime() {
        return currentTime;
    }

    public Error getError() {
        return error;
    }

    public Result getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setResult(Result result) {
        this.result = result;
    }
}
