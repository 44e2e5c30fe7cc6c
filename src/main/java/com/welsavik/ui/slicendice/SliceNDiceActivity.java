/*
 * Hosts the slice-and-dice screen inside the drawer shell. It inflates the screen's layout, takes
 * the toolbar title from a string resource, and reports the order resource ids as the ones to
 * refresh.
 */
package com.welsavik.ui.slicendice;

import android.os.Bundle;

import com.welsavik.R;
import com.welsavik.network.controller.RefreshController;
import com.welsavik.ui.common.DrawerActivity;

public class SliceNDiceActivity extends DrawerActivity {
  @Override public void initContent(Bundle savedInstanceState) {
    setContentView(R.layout.activity_slice_n_dice);
  }

  @Override public int[] getRefreshResourceIds() {
    return RefreshController.getORDER_RESOURCE_IDS();
  }

  @Override public String getToolbarTitle() {
    return getString(R.string.activity_slice_n_dice);
  }

  @Override public int getNavigationId() {
    return 4;
  }
}
