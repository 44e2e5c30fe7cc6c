/*
 * Single-pane screen hosting a NotificationPreferencesFragment in the activity_simplepane2 layout,
 * with a toolbar and an up button.
 */
package com.welsavik.ui.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.welsavik.R;
import com.welsavik.ui.common.SimpleSinglePaneActivity;

public class NotificationPreferencesActivity extends SimpleSinglePaneActivity {
    @Override
    public Fragment createFragment() {
        return new NotificationPreferencesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the window background, so the layout's own views draw the backdrop.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_simplepane2;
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
