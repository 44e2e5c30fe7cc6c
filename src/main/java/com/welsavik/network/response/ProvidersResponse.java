/*
 * Holds a list of Provider results plus currentTime. The getter returns the stored list, or null
 * if it was never set.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.Provider;

import java.util.List;

public class ProvidersResponse {
    public long currentTime;
    public List<Provider> result;

    public long getCurrentTime() {
        return currentTime;
    }

    public List<Provider> getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(List<Provider> result) {
        this.result = result;
    }
}
