/*
 * Holds a list of Item results plus currentTime. The list is returned as stored, without copying.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.Item;

import java.util.List;

public class ItemsResponse {
    public long currentTime;
    public List<Item> result;

    public long getCurrentTime() {
        return currentTime;
    }

    public List<Item> getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(List<Item> result) {
        this.result = result;
    }
}
