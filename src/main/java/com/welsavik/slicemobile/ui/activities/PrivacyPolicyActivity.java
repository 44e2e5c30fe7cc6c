/*
 * Points LegalActivity at the privacy policy web page; getUrl is final, so subclasses cannot
 * change the address.
 */
package com.welsavik.slicemobile.ui.activities;

public class PrivacyPolicyActivity extends LegalActivity {
    @Override
    protected final String getUrl() {
        return "https://www.shopping-app.example/privacy";
    }
}
