// Stand-in for Zendesk SDK 1.x com.zendesk.sdk.network.impl.ZendeskConfig (Zendesk 1.x is not served): keeps the settings and identity.
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.access.Identity;

public enum ZendeskConfig {
    INSTANCE;

    public String zendeskUrl;
    public String applicationId;
    public String oauthClientId;
    public Identity identity;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        this.zendeskUrl = zendeskUrl;
        this.applicationId = applicationId;
        this.oauthClientId = oauthClientId;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}
