/*
 * Holds a list of Order results and currentTime. getResult hands back the list field itself.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.Order;

import java.util.List;

public class OrdersResponse {

    public long currentTime;

    public List<Order> result;

    public long getCurrentTime() {
        return currentTime;
    }

    public List<Order> getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(List<Order> result) {
        this.result = result;
    }
}
