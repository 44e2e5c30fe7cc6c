// Stand-in for Zendesk SDK 1.x com.zendesk.sdk.model.access.Identity (Zendesk 1.x is not served).
package com.zendesk.sdk.model.access;

public interface Identity {
}
