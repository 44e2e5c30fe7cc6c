/*
 * Plain holder for one Order result and the currentTime value, with public fields and simple
 * accessors.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.Order;

public class OrderResponse {

    public long currentTime;

    public Order result;

    public long getCurrentTime() {
        return currentTime;
    }

    public Order getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(Order result) {
        this.result = result;
    }
}
