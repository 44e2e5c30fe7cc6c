/*
 * Supplies a fixed five-page tour to a ViewPager, creating a TourFragment for each page and
 * telling it which page it shows.
 */
package app.signup;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.welsavik.ui.splash.TourFragment;

public class TourPagerAdapter extends FragmentPagerAdapter {
    public FragmentManager fragmentManager;

    public TourPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        new TourFragment();
        Bundle arg1 = new Bundle();
        Fragment fragment = new TourFragment();
        ((TourFragment)fragment).pageIndex = position;
        return fragment;
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page reports the same title.
        return "tour";
    }
}
