/*
 * Wraps a list of web page filters with a currentTime value; getResult returns the stored list
 * itself and is null until a list is set.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.WebPageFilter;

import java.util.List;

public class WebPageFiltersResponse {
    public long currentTime;
    public List<WebPageFilter> result;

    public long getCurrentTime() {
        return currentTime;
    }

    public List<WebPageFilter> getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(List<WebPageFilter> result) {
        this.result = result;
    }
}
