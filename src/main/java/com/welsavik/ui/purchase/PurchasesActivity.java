/*
 * Hosts the purchases list in a navigation-drawer screen. On first creation initContent adds a
 * PurchasesFragment under a fixed tag, with arguments built from the launch intent; after
 * recreation it looks the fragment up by that tag. The toolbar's search item opens the purchases
 * search screen, and an event from the fragment collapses the app bar when the list is empty.
 */
package com.welsavik.ui.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welsavik.R;
import com.welsavik.common.ui.utils.ActivityHelper;
import com.welsavik.network.controller.RefreshController;
import com.welsavik.ui.common.DrawerActivity;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PurchasesActivity extends DrawerActivity {

  /**
   * Links the fragment added on first creation to the lookup after recreation.
   */
  private static final String FRAGMENT_TAG = "TAG_PURCHASES_FRAGMENT";

  public PurchasesFragment purchasesFragment;

  @Override public void initContent(Bundle savedInstanceState) {
    setContentView(R.layout.activity_purchases);
    setupToolbar();
    setupNavigationDrawer();

    // After recreation the fragment manager restores the fragment itself, so adding another would
    // stack a second copy.
    if (savedInstanceState == null) {
      purchasesFragment = new PurchasesFragment();
      purchasesFragment.setArguments(ActivityHelper.intentToFragmentArguments(getIntent()));

      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.add(R.id.content, purchasesFragment, FRAGMENT_TAG);
      ft.commit();
    } else {
      Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
      purchasesFragment = (PurchasesFragment) fragment;
    }
  }

  @Override
  public int getNavigationId() {
    return 2;
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    MenuInflater inflater = getMenuInflater();

    inflater.inflate(R.menu.search, menu);
    return true;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(PurchasesFragment.ShownEmptyPurchasesListEvent event) {
    // Collapse the app bar for empty lists
    appBarLayout.setExpanded(false);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    try {
      // Only mnuOpenSearch is handled here; any other id falls through to the superclass.
      boolean eventHandled = false;
      switch (item.getItemId()) {
        case R.id.mnuOpenSearch:
          eventHandled = true;
          // Properties of the search event
          JSONObject properties = new JSONObject();
          String actionName = getString(R.string.activity_purchases);
          if (actionName != null) {
            properties.put("Page", actionName);
          }

          // Throws NullPointerException before the search screen opens when amplitudeHelper is
          // null.
          Objects.requireNonNull(amplitudeHelper);

          Intent intent = new Intent(this, PurchasesSearchActivity.class);
          startActivity(intent);
          break;
      }

      return !eventHandled ? super.onOptionsItemSelected(item) : eventHandled;
    } catch (Throwable thrown) {
      // Any throwable, checked ones included, leaves unchanged through rethrow.
      throw rethrow(thrown);
    }
  }

  @Override public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  @Override public int[] getRefreshResourceIds() {
    return RefreshController.getORDER_RESOURCE_IDS();
  }

  @Override public String getToolbarTitle() {
    return getString(R.string.activity_purchases);
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site, so the compiler needs no throws clause,
    // while the erased cast lets any Throwable pass unchanged; the method never returns normally.
    throw (T) thrown;
  }
}
