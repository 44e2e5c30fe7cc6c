/*
 * Holds a list of Mailbox results and currentTime. getResult returns the stored list directly.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.Mailbox;

import java.util.List;

public class MailboxesResponse {

    public long currentTime;

    public List<Mailbox> result;

    public long getCurrentTime() {
        return currentTime;
    }

    public List<Mailbox> getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(List<Mailbox> result) {
        this.result = result;
    }
}
