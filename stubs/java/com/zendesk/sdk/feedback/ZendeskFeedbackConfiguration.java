// Stand-in for Zendesk SDK 1.x com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration (Zendesk 1.x is not served).
package com.zendesk.sdk.feedback;

public interface ZendeskFeedbackConfiguration {
    String getAdditionalInfo();

    String getRequestSubject();
}
