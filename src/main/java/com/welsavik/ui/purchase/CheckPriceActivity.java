/*
 * Shows the check-price fragment in a floating window with a toolbar, and swaps screens when asked
 * over the event bus. While the activity lives between onCreate and onDestroy it is registered on
 * the bus. A ChangedFragmentEvent aimed at the price-drop request option screen builds that
 * fragment, hands it the event's arguments and adds it to the root container.
 */
package com.welsavik.ui.purchase;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welsavik.R;
import com.welsavik.common.ui.event.ChangedFragmentEvent;
import com.welsavik.ui.common.FloatingWindowActivity;
import com.welsavik.ui.pricedrop.PriceDropRequestOptionFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CheckPriceActivity extends FloatingWindowActivity {
    @Override
    public int getLayoutResId() {
        return R.layout.activity_details;
    }

    @Override
    public Fragment createFragment() {
        return new CheckPriceFragment();
    }

    @Override
    public boolean showToolbar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent();
        // Registered after super.onCreate and unregistered in onDestroy, so events are only
        // handled while the activity exists.
        eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        eventBus.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangedFragmentEvent event) {
        // Only the PriceDropRequestOption destination is mapped; any other destination leaves f
        // null and the event is ignored.
        ChangedFragmentEvent.FragmentDestination destination = event.getDestination();
        FragmentManager fm = getSupportFragmentManager();

        Fragment f = null;
        String tag = null;
        if (destination == ChangedFragmentEvent.FragmentDestination.PriceDropRequestOption) {
            f = new PriceDropRequestOptionFragment();
            tag = "TAG_PRICE_DROP_REQUEST_OPTION_FRAGMENT";
        }
        if (f != null && event.getArguments() != null)
            f.setArguments(event.getArguments());
        if (f != null) {
            try {
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
                // add rather than replace keeps the previous fragment underneath, and the
                // back-stack entry lets Back remove the new one again.
                ft.add(R.id.root_container, f, tag);
                ft.addToBackStack(null);
                // A commit that throws, for example after the activity state is saved, is printed
                // and the transaction is dropped.
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
