/*
 * Fragment that only inflates R.layout.fork_fragment into the container and returns it, with no
 * state or listeners of its own.
 */
package com.welsavik.slicemobile.ui.fragments;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsavik.R;

public class ForkFragment extends Fragment {
    public ForkFragment() {
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fork_fragment, container, false);
        return rootView;
    }
}
