/*
 * Plain holder for one Item result and the currentTime value, with public fields and pass-through
 * accessors.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.Item;

public class ItemResponse {
    public long currentTime;
    public Item result;

    public long getCurrentTime() {
        return currentTime;
    }

    public Item getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(Item result) {
        this.result = result;
    }
}
