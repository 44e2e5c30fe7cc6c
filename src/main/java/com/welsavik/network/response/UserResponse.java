/*
 * Holds one user result, an error slot and the currentTime value as public fields with plain
 * accessors; nothing ties error and result together, so both may be set or both may be null.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.User;

public class UserResponse {
    public long currentTime;
    public Error error;
    public User result;

    public long getCurrentTime() {
        return currentTime;
    }

    public Error getError() {
        return error;
    }

    public User getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setResult(User result) {
        this.result = result;
    }
}
