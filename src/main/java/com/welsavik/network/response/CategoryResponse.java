/*
 * Plain holder for one Category result and the currentTime value, with public fields and
 * pass-through accessors.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.Category;

public class CategoryResponse {

    public long currentTime;

    public Category result;

    public long getCurrentTime() {
        return currentTime;
    }

    public Category getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(Category result) {
        this.result = result;
    }
}
