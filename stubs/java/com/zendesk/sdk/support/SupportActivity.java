// Stand-in for Zendesk SDK 1.x com.zendesk.sdk.support.SupportActivity (Zendesk 1.x is not served): a plain screen showing the request subject and details.
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;

public class SupportActivity extends Activity {
    public static final String EXTRA_REQUEST_SUBJECT = "extra_request_subject";
    public static final String EXTRA_ADDITIONAL_INFO = "extra_additional_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        String subject = getIntent().getStringExtra(EXTRA_REQUEST_SUBJECT);
        String info = getIntent().getStringExtra(EXTRA_ADDITIONAL_INFO);
        text.setText((subject != null ? subject : "") + (info != null && !info.isEmpty() ? "\n\n" + info : ""));
        setContentView(text);
    }

    public static class Builder {
        private ZendeskFeedbackConfiguration contactConfiguration;

        public Builder withContactConfiguration(ZendeskFeedbackConfiguration configuration) {
            this.contactConfiguration = configuration;
            return this;
        }

        public void show(Context context) {
            Intent intent = new Intent(context, SupportActivity.class);
            if (contactConfiguration != null) {
                intent.putExtra(EXTRA_REQUEST_SUBJECT, contactConfiguration.getRequestSubject());
                intent.putExtra(EXTRA_ADDITIONAL_INFO, contactConfiguration.getAdditionalInfo());
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
