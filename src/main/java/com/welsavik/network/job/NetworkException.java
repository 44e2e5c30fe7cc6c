package com.welsavik.network.job;

public class NetworkException extends RuntimeException {

    public static final int NULL_RESPONSE = -1;

    private int mErrorCode = NULL_RESPONSE;

    public NetworkException(int errorCode) {
        super();

        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean shouldRetry() {
        // Examples: 500 and 302 retry; 404 and NULL_RESPONSE (-1) do not.
        return (mErrorCode > NULL_RESPONSE) && ((mErrorCode < 400) || (mErrorCode > 499));
    }
}
