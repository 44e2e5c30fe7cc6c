/*
 * Receives a ShipmentsResult for the past-shipments screen and stores its start and end dates on
 * the presenter as the min and max shipment dates. If a view exists and the result should be
 * shown, it replaces or appends rows and posts a delayed showContent through ShowContentRunnable.
 */
package app.shipments;

import android.os.Handler;

import com.welsavik.common.model.Shipment;
import com.welsavik.common.utils.Optional;
import com.welsavik.ui.shipment.PastShipmentsFragment;

import java.util.List;

import org.joda.time.LocalDate;

import timber.log.Timber;

public final class PastShipmentsLoadConsumer implements io.reactivex.functions.Consumer {
    public final PastShipmentsPresenter presenter;

    @Override
    public final void accept(Object obj) {
        PastShipmentsPresenter pastShipmentsPresenter = this.presenter;
        BaseShipmentsData.ShipmentsResult shipmentsResult = (BaseShipmentsData.ShipmentsResult) obj;
        Timber.tag("PShipmentsPresenter").v("onLoadFinished");
        LocalDate localDate = shipmentsResult.startDate;
        LocalDate localDate2 = shipmentsResult.endDate;
        StringBuilder stringBuilder = new StringBuilder("update min/max order date ");
        // The log shows the presenter's previous range, read before it is overwritten just below.
        stringBuilder.append(pastShipmentsPresenter.minShipmentDate);
        stringBuilder.append(", ");
        stringBuilder.append(pastShipmentsPresenter.maxShipmentDate);
        Timber.tag("PShipmentsPresenter").v(stringBuilder.toString());
        // The dates are stored even when no view is present, so the presenter's range follows the
        // latest result either way.
        pastShipmentsPresenter.maxShipmentDate = localDate2;
        pastShipmentsPresenter.minShipmentDate = localDate;
        Optional<PastShipmentsFragment> view = pastShipmentsPresenter.getView();
        int delay = 3000;
        if (view.isPresent()) {
            List<Shipment> list = shipmentsResult.shipments;
            StringBuilder stringBuilder2 = new StringBuilder("onLoadFinished, list size ");
            stringBuilder2.append(list.size());
            stringBuilder2.append(", adapter size ");
            stringBuilder2.append(view.get().getSize());
            stringBuilder2.append("mRefreshController.isLoadingFromServer() ");
            stringBuilder2.append(pastShipmentsPresenter.refreshController.isLoadingFromServer());
            Timber.tag("PShipmentsPresenter").v(stringBuilder2.toString());
            // && binds tighter than ||, so rows are shown when the list is non-empty, or when it
            // is empty but the server is idle and the last order batch has arrived. An empty list
            // during a server load changes nothing.
            if (!list.isEmpty() || !pastShipmentsPresenter.refreshController.isLoadingFromServer() && pastShipmentsPresenter.refreshController.isLastOrderBatch()) {
                // An end date equal to today means the result covers the newest window, so it
                // replaces the adapter contents. An older end date means a page further back, so
                // its rows are appended.
                if (new LocalDate().equals(localDate2)) {
                    Timber.tag("PShipmentsPresenter").v("replaceAll");
                    view.get().replaceAll(list);
                } else {
                    Timber.tag("PShipmentsPresenter").v("addAll");
                    view.get().addAll(list);
                }
                // The no-argument Handler binds to the current thread's Looper, so this consumer
                // has to run on a thread that has one.
                Handler handler = new Handler();
                ShowContentRunnable showContentRunnable = new ShowContentRunnable(pastShipmentsPresenter);
                // A non-empty list shows content at once; an empty one waits 3000 ms before
                // showContent.
                if (list.size() > 0) {
                    delay = 0;
                }
                handler.postDelayed(showContentRunnable, (long) delay);
            }
        }
    }

    public PastShipmentsLoadConsumer(PastShipmentsPresenter pastShipmentsPresenter) {
        this.presenter = pastShipmentsPresenter;
    }
}
