/*
 * Builds the past-shipments result synchronously for a Callable. It takes the loader's current min
 * and max dates and a cutoff 30 days before today, blocks for the first result of loadShipments,
 * and re-queries with an earlier start until the result is large enough.
 */
package app.shipments;

import java.util.concurrent.Callable;

import app.gdpr.DateConstants;

import org.joda.time.LocalDate;

import timber.log.Timber;

public final class PastShipmentsLoader2 implements Callable {
    public final PastShipmentsLoader source;

    @Override
    public final Object call() {
        LocalDate minDate = this.source.minShipmentDate;
        LocalDate maxDate = this.source.maxShipmentDate;
        LocalDate minusDays = LocalDate.now().minusDays(30);
        BaseShipmentsData.ShipmentsResult result = this.source.loadShipments(minusDays, minDate, maxDate).blockingFirst();
        Timber.tag("PastShipmentsLoader").v("result.shipmentList.size()  " + result.shipments.size());
        // Widen the date range two months at a time until enough shipments are found
        while (result.shipments.size() <= 10 && minDate.isAfter(DateConstants.START_DATE)) {
            minDate = minDate.minusMonths(2);
            result = this.source.loadShipments(minusDays, minDate, maxDate).blockingFirst();
        }
        return result;
    }

    public PastShipmentsLoader2(PastShipmentsLoader pastShipmentsLoader) {
        this.source = pastShipmentsLoader;
    }
}
