/*
 * Receives an ActiveShipmentsLoader.Result for the map presenter, stores it on the presenter, then
 * either refreshes markers at once or schedules ShipmentsMapRunnable, depending on whether a
 * server load is still running.
 */
package app.shipments;

import android.os.Handler;

import timber.log.Timber;

public final class ShipmentsMapLoadConsumer implements io.reactivex.functions.Consumer {
    public final ShipmentsMapPresenter presenter;

    @Override
    public final void accept(Object obj) {
        ShipmentsMapPresenter shipmentsMapPresenter = this.presenter;
        ActiveShipmentsLoader.Result result = (ActiveShipmentsLoader.Result) obj;
        Timber.tag("ShipmentsMapPresenter").v("onLoadFinished");
        shipmentsMapPresenter.result = result;
        StringBuilder stringBuilder = new StringBuilder("mResult.totalShipmentCount ");
        stringBuilder.append(shipmentsMapPresenter.result.count);
        stringBuilder.append(", mRefreshController.isLoadingFromServer");
        stringBuilder.append(shipmentsMapPresenter.refreshController.isLoadingFromServer());
        Timber.tag("ShipmentsMapPresenter").v(stringBuilder.toString());
        // While the server is still loading, markers are updated straight away and nothing is
        // posted, so no runnable is queued for this result.
        if (shipmentsMapPresenter.refreshController.isLoadingFromServer()) {
            Timber.tag("ShipmentsMapPresenter").v("show map w/o empty shipment message");
            shipmentsMapPresenter.updateMarkers();
            return;
        }
        Timber.tag("ShipmentsMapPresenter").v("show map with empty shipment message");
        // Clearing the handler first cancels any runnable from an earlier result, so at most one
        // ShipmentsMapRunnable stays pending.
        shipmentsMapPresenter.handler.removeCallbacksAndMessages(null);
        Handler handler = shipmentsMapPresenter.handler;
        ShipmentsMapRunnable shipmentsMapRunnable = new ShipmentsMapRunnable(shipmentsMapPresenter);
        // A positive count runs the runnable at once; a count of 0 waits 4000 ms.
        long delay = shipmentsMapPresenter.result.count > 0 ? 0L : 4000L;
        handler.postDelayed(shipmentsMapRunnable, delay);
    }

    public ShipmentsMapLoadConsumer(ShipmentsMapPresenter shipmentsMapPresenter) {
        this.presenter = shipmentsMapPresenter;
    }
}
