/*
 * Shows the static privacy and safety screen by inflating its layout; everything else comes from
 * FragmentActivityWithAnalytics.
 */
package com.welsavik.slicemobile.ui.activities;

import android.os.Bundle;

import com.welsavik.R;

public class PrivacyAndSafetyActivity extends FragmentActivityWithAnalytics {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_safety);
    }
}
