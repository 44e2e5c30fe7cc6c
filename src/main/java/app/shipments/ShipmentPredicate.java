/*
 * Predicate that keeps only shipments with an order, logging each one's key, tracking number and
 * order as it is tested.
 */
package app.shipments;

import com.welsavik.common.model.Shipment;

public final class ShipmentPredicate implements io.reactivex.functions.Predicate {
    public static final ShipmentPredicate INSTANCE = new ShipmentPredicate();

    @Override
    public final boolean test(Object obj) {
        Shipment shipment = (Shipment) obj;
        timber.log.Timber.tag("ShipmentsLoader").v("shipmentPredicate, key" + shipment.getKey() + ", tracking " + shipment.getTrackingNumber() + ", order " + shipment.getOrder());
        return shipment.getOrder() != null;
    }
}
