/*
 * Plain holder for one Merchant result and the currentTime value, with public fields and
 * pass-through accessors.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.Merchant;

public class MerchantResponse {

    public long currentTime;

    public Merchant result;

    public long getCurrentTime() {
        return currentTime;
    }

    public Merchant getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(Merchant result) {
        this.result = result;
    }
}
