// Stand-in for Zendesk SDK 1.x com.zendesk.sdk.feedback.BaseZendeskFeedbackConfiguration (Zendesk 1.x is not served).
package com.zendesk.sdk.feedback;

public abstract class BaseZendeskFeedbackConfiguration implements ZendeskFeedbackConfiguration {
    @Override
    public String getAdditionalInfo() {
        return null;
    }
}
