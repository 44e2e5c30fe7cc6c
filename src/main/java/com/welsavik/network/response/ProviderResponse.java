/*
 * Plain holder for one Provider result and the currentTime value, with public fields and
 * pass-through accessors.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.Provider;

public class ProviderResponse {
    public long currentTime;
    public Provider result;

    public long getCurrentTime() {
        return currentTime;
    }

    public Provider getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(Provider result) {
        this.result = result;
    }
}
