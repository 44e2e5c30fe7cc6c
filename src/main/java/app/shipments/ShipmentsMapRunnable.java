/*
 * Runnable that, when the presenter has a pager, shows the empty-shipment message for the pager's
 * current page and then updates the map markers. With no pager it does nothing.
 */
package app.shipments;

import androidx.viewpager.widget.ViewPager;

public class ShipmentsMapRunnable implements Runnable {
    public final ShipmentsMapPresenter presenter;

    public ShipmentsMapRunnable(ShipmentsMapPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        timber.log.Timber.tag("ShipmentsMapPresenter").v("prepare to show map, run ");
        ViewPager viewPager = this.presenter.viewPager;
        if (viewPager != null) {
            presenter.showEmptyShipmentMessage(viewPager.getCurrentItem());
            presenter.updateMarkers();
        }
    }
}
