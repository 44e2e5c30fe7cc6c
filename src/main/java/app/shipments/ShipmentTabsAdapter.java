/*
 * Supplies the two shipment tabs to a pager: position 0 is the active list and position 1 the past
 * list, each fragment created new whenever the pager asks.
 */
package app.shipments;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.welsavik.R;
import com.welsavik.ui.shipment.ActiveShipmentsFragment;
import com.welsavik.ui.shipment.PastShipmentsFragment;

/**
 * Pager adapter for the active and past shipment tabs.
 */
public class ShipmentTabsAdapter extends FragmentStatePagerAdapter {

  public Context context;

  public ShipmentTabsAdapter(FragmentManager fm, Context context) {
    super(fm);
    this.context = context;
  }

  @Override public CharSequence getPageTitle(int position) {
    // Any position other than 0 gets the past title, while getItem throws outside 0 and 1.
    // getCount of 2 keeps the pager inside that range.
    switch (position) {
      case 0:
        return context.getString(R.string.tab_active_shipments);
      case 1:
      default:
        return context.getString(R.string.tab_past_shipments);
    }
  }

  @Override public Fragment getItem(int position) {
    switch (position) {
      case 0:
        return new ActiveShipmentsFragment();
      case 1:
        return new PastShipmentsFragment();
      default:
        throw new IllegalArgumentException("position " + position + " is not allowed");
    }
  }

  @Override public int getCount() {
    return 2;
  }
}
