/*
 * Carries a request that pairs a key name and key value with a user id and an OpenID token, and
 * Gson maps each field to the JSON key given in its SerializedName. Every field starts as null and
 * is set only through its setter, so each one stays null until that setter is called.
 */
package com.welsavik.amazongateway.model;

import com.google.gson.annotations.SerializedName;

public class PostElementRequest {
    @SerializedName("openIdToken")
    private String openIdToken = null;

    @SerializedName("keyValue")
    private String keyValue = null;

    @SerializedName("userId")
    private String userId = null;

    @SerializedName("keyName")
    private String keyName = null;

    public String getKeyName() {
        return this.keyName;
    }

    public String getKeyValue() {
        return this.keyValue;
    }

    public String getOpenIdToken() {
        return this.openIdToken;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public void setOpenIdToken(String openIdToken) {
        this.openIdToken = openIdToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
