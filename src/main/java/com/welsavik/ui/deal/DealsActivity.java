/*
 * Hosts the deals screen inside the drawer layout. initContent inflates the layout and toolbar,
 * reuses the DealsFragment found under a fixed tag or creates a new one, merges arguments built
 * from the launching intent into it, and swaps it into the content container. The remaining
 * overrides give the drawer base class its title, navigation id and an empty refresh-id list.
 */
package com.welsavik.ui.deal;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welsavik.R;
import com.welsavik.common.ui.utils.ActivityHelper;
import com.welsavik.ui.common.DrawerActivity;

import java.util.Objects;

public class DealsActivity extends DrawerActivity {

    @Override
    public void initContent(Bundle savedInstanceState) {

        setContentView(R.layout.activity_deals);
        setupToolbar();

        FragmentManager fm = getSupportFragmentManager();

        //find fragment in fragment manager
        DealsFragment mainFragment =
                (DealsFragment) fm.findFragmentByTag("TAG_DEALS_FRAGMENT");
        // if found then use else create new one fragment
        if (mainFragment == null) {
            mainFragment = new DealsFragment();
        }
        // bundle with new intent
        Bundle bundle = ActivityHelper.intentToFragmentArguments(
                getIntent());
        // A reused fragment keeps its earlier arguments, so the new values are merged over them;
        // keys absent from the new intent survive.
        if (mainFragment.getArguments() == null) {
            mainFragment.setArguments(bundle);
        } else {
            mainFragment.getArguments().putAll(bundle);
        }
        FragmentTransaction transaction = fm.beginTransaction();
        // The same tag used in the lookup above is used here, so a later initContent call finds
        // this instance instead of adding a second one.
        transaction.replace(R.id.content, mainFragment,
                "TAG_DEALS_FRAGMENT");
        transaction.commit();

        if (savedInstanceState == null) {
            // new activity
            Objects.requireNonNull(amplitudeHelper);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.activity_deals);
    }

    @Override
    public int getNavigationId() {
        return 5;
    }

    @Override
    public int[] getRefreshResourceIds() {
        return new int[0];
    }
}
