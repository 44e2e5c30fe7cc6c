/*
 * Stateless BiFunction that sets the second argument as the shipment's order and returns the same
 * shipment object. It logs the shipment's key, tracking number and order on the way.
 */
package app.shipments;

import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;

public final class ShipmentOrderJoiner implements io.reactivex.functions.BiFunction {
    public static final ShipmentOrderJoiner INSTANCE = new ShipmentOrderJoiner();

    @Override
    public final Object apply(Object obj, Object obj2) {
        Shipment shipment = (Shipment) obj;
        Order order = (Order) obj2;
        timber.log.Timber.tag("ShipmentsLoader").v("setShipmentOrder, key" + shipment.getKey() + ", tracking " + shipment.getTrackingNumber() + ", order " + order);
        shipment.setOrder(order);
        return shipment;
    }
}
