package com.welsavik.ui.common.base;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.ui.main.drawer.DrawerItemAdapter;
import app.ui.main.drawer.DrawerItemClickListener;
import app.ui.main.drawer.DrawerToggle;

import com.google.android.material.appbar.AppBarLayout;
import com.welsavik.R;

import java.util.List;

import org.apache.commons.lang3.tuple.Triple;

/**
 * Base of the screens with the navigation drawer. A subclass lays out its content, then calls
 * setupNavigationDrawer, which fills R.id.left_drawer inside R.id.drawer_layout from
 * createDrawerAdapter and marks the row getNavigationId as selected.
 */
public abstract class BaseDrawerActivity extends BaseActivity {
  public static final String PREF_DRAWER_LEARNED = "navigation_drawer_learned";

  public DrawerLayout drawerLayout;
  public ListView drawerList;
  public DrawerToggle drawerToggle;
  /**
   * Drawer row of this screen; DrawerItemAdapter draws it selected.
   */
  public int selectedPosition;
  public boolean userLearnedDrawer;

  /**
   * Rows of the drawer: unselected icon, selected icon, title.
   */
  public abstract List<Triple<Integer, Integer, String>> getDrawerItems();

  public abstract DrawerItemAdapter createDrawerAdapter();

  /**
   * Drawer row of this screen.
   */
  public abstract int getNavigationId();

  public abstract void onDrawerOpened();

  public abstract void onDrawerClosed();

  public abstract void onDrawerItemSelected(int position);

  /**
   * False locks the drawer closed.
   */
  public boolean isDrawerEnabled() {
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    userLearnedDrawer = sp.getBoolean(PREF_DRAWER_LEARNED, false);
    selectedPosition = getNavigationId();
  }

  public void setupNavigationDrawer() {
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    drawerList = (ListView) findViewById(R.id.left_drawer);
    if (drawerLayout == null || drawerList == null) {
      return;
    }
    drawerList.setAdapter(createDrawerAdapter());
    drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
    drawerList.setItemChecked(selectedPosition, true);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    drawerToggle = new DrawerToggle(this, this, drawerLayout, toolbar,
        R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    drawerLayout.addDrawerListener(drawerToggle);
    drawerToggle.syncState();

    if (!isDrawerEnabled()) {
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    } else if (!userLearnedDrawer) {
      // The drawer opens by itself until the user has opened or used it once.
      drawerLayout.openDrawer(GravityCompat.START);
    }
  }

  public void markDrawerLearned() {
    if (!userLearnedDrawer) {
      userLearnedDrawer = true;
      PreferenceManager.getDefaultSharedPreferences(this).edit()
          .putBoolean(PREF_DRAWER_LEARNED, true).apply();
    }
  }

  /**
   * Keeps the collapsing toolbar from scrolling away with the content.
   */
  public void disableToolbarScroll() {
    setToolbarScrollFlags(0);
  }

  /**
   * Lets the collapsing toolbar scroll away with the content again.
   */
  public void enableToolbarScroll() {
    setToolbarScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
        | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
  }

  public void setToolbarScrollFlags(int flags) {
    android.view.View collapsing = findViewById(R.id.collapsingToolbarLayout);
    if (collapsing != null
        && collapsing.getLayoutParams() instanceof AppBarLayout.LayoutParams) {
      AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsing.getLayoutParams();
      params.setScrollFlags(flags);
      collapsing.setLayoutParams(params);
    }
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    if (drawerToggle != null) {
      drawerToggle.syncState();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (drawerToggle != null) {
      drawerToggle.onConfigurationChanged(newConfig);
    }
  }
}
