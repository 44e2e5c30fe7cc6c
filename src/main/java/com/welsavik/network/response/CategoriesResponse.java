/*
 * Holds a list of Category results plus the currentTime value. The getter returns the list field
 * directly, without copying it.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.Category;

import java.util.List;

public class CategoriesResponse {

    public long currentTime;

    public List<Category> result;

    public long getCurrentTime() {
        return currentTime;
    }

    public List<Category> getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(List<Category> result) {
        this.result = result;
    }
}
