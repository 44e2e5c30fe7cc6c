/*
 * Holds a list of Application results and a currentTime value. getResult returns the stored list
 * itself, which is null if it was never set.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.Application;

import java.util.List;

public class ApplicationsResponse {

    public long currentTime;

    public List<Application> result;

    public long getCurrentTime() {
        return currentTime;
    }

    public List<Application> getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(List<Application> result) {
        this.result = result;
    }
}
