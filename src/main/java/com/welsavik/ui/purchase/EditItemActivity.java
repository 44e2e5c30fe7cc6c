/*
 * Floating-window activity that shows an EditItemFragment in the simplepane2 layout, with a
 * toolbar.
 */
package com.welsavik.ui.purchase;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.gdpr.ConditionCheck;

import com.welsavik.R;
import com.welsavik.ui.common.FloatingWindowActivity;

public class EditItemActivity extends FloatingWindowActivity implements ConditionCheck {

    @Override
    public boolean check() {
        // Always false, whatever the state; onCreate below adds nothing beyond the superclass.
        return false;
    }
    @Override
    public int getLayoutResId() {
        return R.layout.activity_simplepane2;
    }

    @Override
    public Fragment createFragment() {
        return new EditItemFragment();
    }

    @Override
    public boolean showToolbar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
