/*
 * Wraps a list of users with a currentTime value; the list is stored and returned by reference and
 * stays null until set.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.User;

import java.util.List;

public class UsersResponse {
    public long currentTime;
    public List<User> result;

    public long getCurrentTime() {
        return currentTime;
    }

    public List<User> getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(List<User> result) {
        this.result = result;
    }
}
