/*
 * Carries the outcome of a web-page request as either an AError, which holds a message and a link,
 * or an AResult, which holds only a link, plus currentTime. Nothing here makes sure that only one
 * of error and result is set, so callers choose which one to read.
 */
package com.welsavik.network.response;

public class WebPagesResponse {
    public long currentTime;
    public AError error;
    public AResult result;

    public long getCurrentTime() {
        return currentTime;
    }

    public AError getError() {
        return error;
    }

    public AResult getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setError(AError error) {
        this.error = error;
    }

    public void setResult(AResult result) {
        this.result = result;
    }

    /**
     * Static nested plain holder; error carries the message text and href a link that goes with
     * it.
     */
    public static class AError {
        public String error;
        public String href;

        public String getError() {
            return error;
        }

        public String getHref() {
            return href;
        }

        public void setError(String error) {
            this.error = error;
        }

        public void setHref(String href) {
            this.href = href;
        }
    }

    /**
     * Static nested holder whose only value is the href link of a successful result.
     */
    public static class AResult {
        public String href;

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }
    }
}
