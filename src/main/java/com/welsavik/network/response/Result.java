/*
 * Untyped response holder whose error and result fields are both Object, next to currentTime.
 * Callers must cast whatever they read from either field.
 */
package com.welsavik.network.response;

public class Result {

    public long currentTime;

    public Object error;

    public Object result;

    public long getCurrentTime() {
        return currentTime;
    }

    public Object getError() {
        return error;
    }

    public Object getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setError(Object error) {
        this.error = error;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
