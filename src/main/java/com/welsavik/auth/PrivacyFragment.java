/*
 * Shows the privacy layout, makes sure the analytics helper exists on first creation, and hides
 * the soft keyboard each time the fragment resumes.
 */
package com.welsavik.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.external.AmplitudeHelper;

public class PrivacyFragment extends Fragment {

    public View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped when the fragment is restored from saved state.
        if(savedInstanceState == null) {
            // creates the shared analytics helper on first use
            app.di4.AmplitudeHelperFactory.provideAmplitudeHelper();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_privacy, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // view is set in onCreateView, which runs before onResume, so its window token is
        // available here.
        UIHelper.hideKeyboard(getContext(), view.getWindowToken());
    }
}
