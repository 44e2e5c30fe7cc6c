/*
 * Carries the answer to a third-party sign-in exchange: an error or a result, plus currentTime.
 * The nested Result holds an authentication token and whether the account is new. AuthService's
 * token-based login sends a form field of the same name as that token. Both classes implement
 * Serializable.
 */
package com.welsavik.network.response;

import java.io.Serializable;

public class ThirdPartyAuthenticateResponse implements Serializable{
    public long currentTime;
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

    /**
     * Static nested, so it can be built without an outer instance; isNewUser is false until set.
     */
    public static class Result implements Serializable {
        public boolean isNewUser;
        public String thirdPartyAuthenticationToken;

        public String getThirdPartyAuthenticationToken() {
            return thirdPartyAuthenticationToken;
        }

        public boolean isNewUser() {
            return isNewUser;
        }

        public void setNewUser(boolean newUser) {
            isNewUser = newUser;
        }

        public void setThirdPartyAuthenticationToken(String thirdPartyAuthenticationToken) {
            this.thirdPartyAuthenticationToken = thirdPartyAuthenticationToken;
        }
    }
}
