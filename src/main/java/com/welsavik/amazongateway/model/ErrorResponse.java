/*
 * Holds an error reply made of a status code, a request id and a message, each bound by its
 * SerializedName to the JSON key of the same name. Every field starts as null, so a key missing
 * from the JSON leaves its getter returning null.
 */
package com.welsavik.amazongateway.model;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @SerializedName("statusCode")
    private Integer statusCode = null;

    @SerializedName("requestId")
    private String requestId = null;

    @SerializedName("errorMessage")
    private String errorMessage = null;

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public Integer getStatusCode() {
        return this.statusCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }
}
