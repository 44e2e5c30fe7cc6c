/*
 * Maps outcome names to integer codes, with SUCCESS at 0 and each failure kind at a distinct
 * negative value from -1 to -4.
 */
package com.welsavik.network.response;

public enum ResultCode {
    MAX_SESSION(-4),
    MAINTENANCE(-3),
    AUTH_ERROR(-2),
    ERROR(-1),
    SUCCESS(0);

    public int value;

    private ResultCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
