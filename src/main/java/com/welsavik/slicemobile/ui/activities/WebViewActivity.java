/*
 * Overrides getUrl to return the "URL" string extra of the intent that started this activity.
 */
package com.welsavik.slicemobile.ui.activities;

import android.os.Bundle;

public class WebViewActivity extends LegalActivity {

    @Override
    protected final String getUrl() {
        final Bundle params = getIntent().getExtras();
        return params.getString("URL");
    }

}
