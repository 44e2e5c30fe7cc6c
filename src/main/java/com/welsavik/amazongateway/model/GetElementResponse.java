package com.welsavik.amazongateway.model;

import com.google.gson.annotations.SerializedName;

/**
 * The stored element that GET /element returns for a key name and user id.
 */
public class GetElementResponse {
    @SerializedName("keyName")
    private String keyName = null;

    @SerializedName("keyValue")
    private String keyValue = null;

    public String getKeyName() {
        return this.keyName;
    }

    public String getKeyValue() {
        return this.keyValue;
    }
}
