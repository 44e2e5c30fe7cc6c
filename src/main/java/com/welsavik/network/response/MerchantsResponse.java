/*
 * Holds a list of Merchant results plus currentTime. The list is returned as stored, or null if it
 * was never set.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.Merchant;

import java.util.List;

public class MerchantsResponse {

    public long currentTime;

    public List<Merchant> result;

    public long getCurrentTime() {
        return currentTime;
    }

    public List<Merchant> getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(List<Merchant> result) {
        this.result = result;
    }
}
