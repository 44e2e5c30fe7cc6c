/*
 * Wraps a list of shippers with a currentTime value; result stays null until set, because
 * getResult returns the field as is and does not substitute an empty list.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.Shipper;

import java.util.List;

public class ShippersResponse {
    public long         currentTime;
    public List<Shipper> result;

    public long getCurrentTime() {
        return currentTime;
    }

    public List<Shipper> getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(List<Shipper> result) {
        this.result = result;
    }
}
