/*
 * Holds the list of PurchaseType results and a currentTime value. getResult returns the list field
 * directly, without copying.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.PurchaseType;

import java.util.List;

public class PurchaseTypesResponse {

    public long currentTime;

    public List<PurchaseType> result;

    public long getCurrentTime() {
        return currentTime;
    }

    public List<PurchaseType> getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(List<PurchaseType> result) {
        this.result = result;
    }
}
