/*
 * Wraps a single Application result with the currentTime value sent alongside it. Both fields are
 * public, and the accessors only read or replace them.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.Application;

public class ApplicationResponse {

    public long currentTime;

    public Application result;

    public long getCurrentTime() {
        return currentTime;
    }

    public Application getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(Application result) {
        this.result = result;
    }
}
