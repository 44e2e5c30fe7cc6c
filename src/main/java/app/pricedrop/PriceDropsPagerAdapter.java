package app.pricedrop;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.welsavik.R;
import com.welsavik.ui.pricedrop.PriceDropsFragment;
import com.welsavik.ui.pricedrop.TrackingFragment;

/**
 * FragmentStatePagerAdapter for the PriceDrops pager.
 */
public class PriceDropsPagerAdapter extends FragmentStatePagerAdapter {

    public Context context;

    public PriceDropsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * Fixed at two pages. getPageTitle and getItem must cover positions 0 and 1 to match.
     */
    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? context.getString(R.string.tab_price_drops) : context.getString(R.string.tab_tracking);
    }

    /**
     * Returns a new fragment on each call. Any position other than 0 or 1 throws, while getPageTitle gives
     * the tracking title for every nonzero position.
     */
    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return new PriceDropsFragment();
            case 1:
                return new TrackingFragment();
            default:
                throw new IllegalArgumentException("position " + i + " is not allowed");
        }
    }

}
