package com.welsavik.network.response;

/**
 * The server's error object: a message and a numeric code. Jobs also build one from a message
 * alone when a call fails before the server answers; its code then stays 0.
 */
public class Error {

    public String error;

    public int code;

    public Error(String error) {
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
