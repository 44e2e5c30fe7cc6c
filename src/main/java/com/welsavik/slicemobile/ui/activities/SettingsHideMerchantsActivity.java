/*
 * Lists every merchant known to the data store as a checkbox, sorted by name, and lets the user
 * pick which ones to hide. onCreate loads the user's hidden-merchant list first, because each
 * checkbox is pre-checked by testing whether its merchant is in that list. Clicks add or remove
 * the row's merchant in that in-memory list. Nothing is persisted until onPause, which writes the
 * ids as a comma-separated string to the user settings and the session manager, then asks the data
 * store to refresh merchants.
 */
package com.welsavik.slicemobile.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.SessionManager;
import com.welsavik.slicemobile.core.dao.Merchant;
import com.welsavik.slicemobile.utils.MerchantComparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class SettingsHideMerchantsActivity extends PreferenceActivityWithAnalytics implements
        Preference.OnPreferenceClickListener {

    private PreferenceCategory merchantCategory;
    private Preference hiddenMerchantsPref;
    private ArrayList<Merchant> hiddenMerchants;

    /**
     * Joins merchant ids with commas and no trailing separator: ids 3, 7 and 9 give "3,7,9", a
     * single id gives just that id, and an empty list gives an empty string.
     */
    private static String joinMerchantIds(ArrayList<Merchant> hiddenMerchants) {
        StringBuffer merchantIds = new StringBuffer();

        Iterator<Merchant> itr = hiddenMerchants.iterator();
        while (itr.hasNext()) {
            merchantIds.append(itr.next().getId());
            if (itr.hasNext()) {
                merchantIds.append(",");
            }
        }

        return merchantIds.toString();
    }

    /**
     * Builds the same sorted checkbox rows as onCreate. It needs hiddenMerchants and
     * merchantCategory already set, since it reads the first and appends to the second.
     */
    private void populateMerchants() {
        ArrayList<Merchant> merchantList = new ArrayList<Merchant>();

        // A null merchant map leaves the list empty, so the category gets no rows.
        if (SliceApplication.dataStore.getMerchants() != null)
            merchantList = new ArrayList<Merchant>(SliceApplication.dataStore.getMerchants().values());

        Collections.sort(merchantList, MerchantComparators.BY_NAME);

        for (Merchant m : merchantList) {
            MerchantPreference preference = new MerchantPreference(this, m);
            preference.setTitle(m.getName());

            if (hiddenMerchants.contains(m))
                preference.setChecked(true);

            preference.setOnPreferenceClickListener(this);
            merchantCategory.addPreference(preference);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_hide_merchants);
        setContentView(R.layout.hide_merchants);

        // Must run before the rows are built, because each row's checked state comes from calling
        // contains on this list, which compares with Merchant.equals.
        hiddenMerchants = SliceApplication.logoutHelper.getUserSettings().getHiddenMerchants();
        // The key must match a category declared in the preferences XML loaded above; otherwise
        // this is null and addPreference below throws.
        merchantCategory = (PreferenceCategory) getPreferenceScreen()
                .findPreference("hideMerchantsCategory");

        ArrayList<Merchant> merchantList = new ArrayList<Merchant>();

        if (SliceApplication.dataStore.getMerchants() != null)
            merchantList = new ArrayList<Merchant>(SliceApplication.dataStore.getMerchants().values());

        Collections.sort(merchantList, MerchantComparators.BY_NAME);

        for (Merchant m : merchantList) {
            MerchantPreference preference = new MerchantPreference(this, m);
            preference.setTitle(m.getName());

            if (hiddenMerchants.contains(m))
                preference.setChecked(true);

            preference.setOnPreferenceClickListener(this);
            merchantCategory.addPreference(preference);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same joining as joinMerchantIds, so an empty selection is saved as an empty string.
        ArrayList<Merchant> hiddenMerchants = this.hiddenMerchants;

        StringBuffer merchantIds = new StringBuffer();
        Iterator<Merchant> itr = hiddenMerchants.iterator();
        while (itr.hasNext()) {
            merchantIds.append(itr.next().getId());
            if (itr.hasNext()) {
                merchantIds.append(",");
            }
        }

        String id = merchantIds.toString();
        // The same id string goes to the user settings and the session manager, and the merchant
        // refresh runs only after both writes.
        SliceApplication.logoutHelper.getUserSettings().setHiddenMerchants(id, true);

        SessionManager.saveHiddenMerchants(id);
        SliceApplication.dataStore.refreshMerchants();
    }

    /**
     * CheckBoxPreference toggles its checked state before this listener runs, so isChecked gives
     * the new state. The contains checks keep the list free of duplicates and make repeated events
     * harmless. Returning true marks the click as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference instanceof MerchantPreference) {
            MerchantPreference merchantPref = (MerchantPreference) preference;
            if (merchantPref.isChecked() && !hiddenMerchants.contains(merchantPref.getMerchant()))
                hiddenMerchants.add(merchantPref.getMerchant());
            else if (!merchantPref.isChecked()
                    && hiddenMerchants.contains(merchantPref.getMerchant()))
                hiddenMerchants.remove(merchantPref.getMerchant());
        }
        return true;
    }

    /**
     * Checkbox row that carries its Merchant, so the click handler can map a row back to the
     * merchant to add or remove.
     */
    public class MerchantPreference extends CheckBoxPreference {
        private Merchant merchant;

        public MerchantPreference(Context context, Merchant m) {
            super(context);
            this.merchant = m;
        }

        public final Merchant getMerchant() {
            return merchant;
        }
    }
}
