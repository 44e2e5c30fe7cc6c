/*
 * Shows the open source licenses screen by setting the activity_open_source_licenses layout as its
 * content, with the toolbar shown and an up button enabled.
 */
package com.welsavik.ui.settings;

import android.os.Bundle;

import com.welsavik.R;
import com.welsavik.ui.common.base.BaseActivity;

public class OpenSourceLicensesActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_source_licenses);
    }

    @Override
    public boolean displayHomeAsUp() {
        return true;
    }

    @Override
    public boolean showToolbar() {
        return true;
    }
}
