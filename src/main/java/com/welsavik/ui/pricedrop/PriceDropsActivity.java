/*
 * Hosts the price-drop section inside the navigation drawer: a ViewPager with tabs, two content
 * views switched by tab, and a saved-amount label. initContent builds the pager and tab strip, and
 * swaps the content views on tab selection while logging analytics. onEvent updates the saved
 * amount whenever a ChangedSavingEvent arrives on the main thread.
 */
package com.welsavik.ui.pricedrop;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.pricedrop.PriceDropsPagerAdapter;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.welsavik.R;
import com.welsavik.common.utils.Utilities;
import com.welsavik.network.controller.RefreshController;
import com.welsavik.ui.common.DrawerActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class PriceDropsActivity extends DrawerActivity {
  public static final int DEFAULT_TAB_POSITION = 0;

  public ViewPager viewPager;
  public TabLayout tabLayout;
  public View priceDropsView;
  public View trackingView;

  public TextView savedAmountTextView;

  @Override
  public void initContent(Bundle savedInstanceState) {
    setContentView(R.layout.activity_price_drops);

    setupToolbar();
    final PriceDropsPagerAdapter adapter =
        new PriceDropsPagerAdapter(getSupportFragmentManager(), getApplicationContext());

    viewPager = (ViewPager) findViewById(R.id.viewpager);
    // Keeps one page on each side of the current page alive.
    viewPager.setOffscreenPageLimit(1);
    viewPager.setAdapter(adapter);

    tabLayout = (TabLayout) findViewById(R.id.tablayout);
    tabLayout.setupWithViewPager(viewPager);

    priceDropsView = findViewById(R.id.priceDrops);
    trackingView = findViewById(R.id.tracking);
    priceDropsView = findViewById(R.id.priceDrops);
    trackingView = findViewById(R.id.tracking);

    final CollapsingToolbarLayout collapsingToolbarLayout =
        (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);

    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      // Starts at 0, matching the tab shown first, so the first switch hides the price drops view.
      public int lastPosition = 0;

      @Override public void onTabSelected(TabLayout.Tab tab) {
        Timber.tag("PriceDropsActivity").v("selected tab " + tab.getPosition());

        // Tab 1 shows the tracking view, every other tab the price drops view.
        View fromVisibleView =
            lastPosition == 1 ? trackingView : priceDropsView;
        View toVisibleView =
            tab.getPosition() == 1 ? trackingView : priceDropsView;

        // For example, going from tab 1 to tab 0 hides trackingView and shows priceDropsView.
        // Between two tabs that are both not 1, the same view is hidden and then shown again, so
        // it ends visible.
        fromVisibleView.clearAnimation();

        fromVisibleView.setVisibility(View.GONE);

        toVisibleView.setVisibility(View.VISIBLE);

        lastPosition = tab.getPosition();

        // Only positions 0 and 1 log an event; any other position logs nothing.
        switch (lastPosition) {
          case 0:
            amplitudeHelper.trackEvent("Price Drops");
            break;
          case 1:
            amplitudeHelper.trackEvent("Tracking");
            break;
        }
      }

      @Override public void onTabReselected(TabLayout.Tab tab) {
        // ignore
      }

      @Override public void onTabUnselected(TabLayout.Tab tab) {
        // ignore
      }
    });

    savedAmountTextView = (TextView) findViewById(R.id.saved_amount);

    // Logged only on a fresh start, so recreating the activity from saved state does not count a
    // second visit.
    if (savedInstanceState == null) {
      amplitudeHelper.trackEvent("Price Drops");
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }


  @Override
  public String getToolbarTitle() {
    return getString(R.string.activity_price_drops);
  }

  @Override
  public int getNavigationId() {
    return 3;
  }

  @Override
  public int[] getRefreshResourceIds() {
    return RefreshController.getORDER_RESOURCE_IDS();
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(PriceDropsFragment.ChangedSavingEvent event) {
    // A count of zero or less shows the "$$$" placeholder; a positive count is formatted with the
    // two-argument formatPrice.
    if (event.count <= 0) {
      savedAmountTextView.setText("$$$");
    } else {
      savedAmountTextView.setText(Utilities.formatPrice(event.count, true));
    }
  }
}
