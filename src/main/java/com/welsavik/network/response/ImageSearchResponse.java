/*
 * Holds the list of SearchedImage results and a currentTime value. getResult returns the stored
 * list itself, or null if none was set.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.SearchedImage;

import java.util.List;

public class ImageSearchResponse {

    public long currentTime;

    public List<SearchedImage> result;

    public long getCurrentTime() {
        return currentTime;
    }

    public List<SearchedImage> getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(List<SearchedImage> result) {
        this.result = result;
    }
}
