/*
 * Plain holder for one Email result and the currentTime value, with public fields and simple
 * accessors.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.Email;

public class EmailResponse {

    public long currentTime;

    public Email result;

    public long getCurrentTime() {
        return currentTime;
    }

    public Email getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(Email result) {
        this.result = result;
    }
}
