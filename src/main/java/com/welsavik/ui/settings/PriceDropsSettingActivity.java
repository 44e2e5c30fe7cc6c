/*
 * Hosts a PriceDropsSettingsFragment and, on back press, validates the minimum price-drop amount
 * typed into it. Valid input saves the auto-request choice and the amount in cents to the current
 * application record, pushes the record, and then leaves the screen. Invalid input shows an error
 * dialog and keeps the screen open.
 */
package com.welsavik.ui.settings;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.welsavik.R;
import com.welsavik.common.model.Application;
import com.welsavik.common.utils.Utilities;
import com.welsavik.database.SliceDB;
import com.welsavik.ui.common.SimpleSinglePaneActivity;

import java.util.Map;

public class PriceDropsSettingActivity extends SimpleSinglePaneActivity {
    @Override
    public Fragment createFragment() {
        return new PriceDropsSettingsFragment();
    }
    @Override
    public void onBackPressed() {
        final PriceDropsSettingsFragment f = (PriceDropsSettingsFragment) fragment;
        // Created on every back press, but only the error dialog uses it.
        PriceDropsFocusReceiver receiver = new PriceDropsFocusReceiver(f, new Handler());
        String text = f.minPriceInput.getText().toString();
        // Stays -1 when the field is empty or fails to parse, and the check below then rejects it.
        int minimumCents = -1;
        if (!TextUtils.isEmpty(text)) {
            try {
                minimumCents = Utilities.parseCurrencyStringInCents(text);
            } catch (NumberFormatException e) {}
        }
        boolean saved;
        // The minimum amount is in cents and must be at least 100.
        if (minimumCents < 100) {
            // For example, text parsed to 99 cents is rejected here, while 100 or more is saved.
            f.showErrorDialog(f.getString(R.string.error_price_drops_minimum_amount_invalid), receiver);
            saved = false;
        } else {
            // The current record is used here, not record id 1 as in the other settings screens;
            // if it is missing, the screen still closes without saving.
            Application application = SliceDB.applicationDao.getCurrentApplication();
            if (application != null) {
                Map<String, Object> prefs = application.getPreferences();
                prefs.put("autoRequestRefunds", f.autoRequestCheckBox.isChecked());
                prefs.put("priceDropMinValue", minimumCents);
                SliceDB.applicationDao.saveApplication(application);
                f.applicationController.putApplication();
            }
            saved = true;
        }
        if (saved) {
            super.onBackPressed();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
