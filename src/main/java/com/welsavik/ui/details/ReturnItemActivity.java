package com.welsavik.ui.details;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welsavik.R;
import com.welsavik.common.ui.event.ChangedFragmentEvent;
import com.welsavik.network.job.item.UpdateItemReturnedStatusJob;
import com.welsavik.ui.common.FloatingWindowActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Return flow host. Starts with ReturnItemFragment, which gets the intent's extras
 * (key_order_id, key_shipment_id or key_item_id); once items are picked it is replaced by
 * ReturnItemWithShipmentFragment (Back returns to the picking); a successful save ends the screen.
 */
public class ReturnItemActivity extends FloatingWindowActivity {

    @Override
    public boolean isFloatingWindow() {
        return true;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public Fragment createFragment() {
        return new ReturnItemFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangedFragmentEvent event) {
        if (event.getDestination() != ChangedFragmentEvent.FragmentDestination.ReturnItemWithShipment) {
            return;
        }
        fragment = new ReturnItemWithShipmentFragment();
        fragment.setArguments(event.getArguments());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        transaction.replace(R.id.root_container, fragment, FRAGMENT_TAG);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Once the items are saved as returned the flow is over.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemReturnedStatusJob.UpdatedItemReturnedStatusEvent event) {
        if (event.isSuccess()) {
            finish();
        }
    }
}
