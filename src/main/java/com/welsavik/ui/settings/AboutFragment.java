/*
 * Builds the settings About screen: it inflates the about layout, attaches a click listener built
 * around this fragment to each of the four link rows, and fills the version label with the app's
 * version name.
 */
package com.welsavik.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.refund.DataPrivacyClickListener;
import app.refund.LicensesClickListener;
import app.refund.PolicyLinkClickListener;
import app.refund.TermsLinkClickListener;

import com.welsavik.R;
import com.welsavik.SliceApplication;
import com.welsavik.ui.common.base.BaseFragment;

public class AboutFragment extends BaseFragment {
    public AboutFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_about, container, false);
        layout.findViewById(R.id.your_data_privacy).setOnClickListener(new DataPrivacyClickListener(this));
        layout.findViewById(R.id.tos).setOnClickListener(new TermsLinkClickListener(this));
        layout.findViewById(R.id.pp).setOnClickListener(new PolicyLinkClickListener(this));
        layout.findViewById(R.id.licenses).setOnClickListener(new LicensesClickListener(this));
        TextView view = (TextView) layout.findViewById(R.id.version);
        // The resource string is used as a format pattern and filled with the version name from
        // the application singleton; a pattern with more than one placeholder would throw at
        // runtime.
        view.setText(String.format(getString(R.string.settings_about_version_text),
                SliceApplication.instance.getAppVersionNameOnDevice()));
        return layout;
    }
}
