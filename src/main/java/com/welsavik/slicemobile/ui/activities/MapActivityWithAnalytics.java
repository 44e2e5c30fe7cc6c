/*
 * Base for map screens that enables the last options-menu item only while the user is logged in
 * with no login pending.
 */
package com.welsavik.slicemobile.ui.activities;

import android.view.Menu;

import com.google.android.maps.MapActivity;
import com.welsavik.slicemobile.core.SliceApplication;

/**
 * Base class.
 * 
 */
public abstract class MapActivityWithAnalytics extends MapActivity  {

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (SliceApplication.logoutHelper.getUser().isLoggedIn() && !SliceApplication.logoutHelper.getUser().isLoginPending()) {
            // The menu must hold at least one item, because the index used is its size minus one.
            menu.getItem(menu.size() - 1).setEnabled(true);
        } else {
            menu.getItem(menu.size() - 1).setEnabled(false);
        }
        return true;
    }
}
