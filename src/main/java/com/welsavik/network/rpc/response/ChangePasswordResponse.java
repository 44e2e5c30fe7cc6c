/*
 * Holds the reply to a password change, a numeric status and a request token, as public fields
 * with plain accessors; status is 0 until set.
 */
package com.welsavik.network.rpc.response;

public class ChangePasswordResponse {
    public String requestToken;
    public int status;

    public String getRequestToken() {
        return requestToken;
    }

    public int getStatus() {
        return status;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
