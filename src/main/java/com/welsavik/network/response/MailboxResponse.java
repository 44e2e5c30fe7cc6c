/*
 * Holds one Mailbox result, an error field and currentTime, with plain accessors and no
 * validation.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.Mailbox;

public class MailboxResponse {

    public long currentTime;

    /**
     * Separate from result; nothing here keeps both from being set.
     */
    public Error error;

    public Mailbox result;

    public long getCurrentTime() {
        return currentTime;
    }

    public Error getError() {
        return error;
    }

    public Mailbox getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setResult(Mailbox result) {
        this.result = result;
    }
}
