/*
 * Stateless BiFunction, shared through INSTANCE, that stores the second argument as the shipment's
 * history list and returns the same shipment object.
 */
package app.shipments;

import com.welsavik.common.model.Shipment;

import java.util.List;

public final class ShipmentHistoryJoiner implements io.reactivex.functions.BiFunction {
    public static final ShipmentHistoryJoiner INSTANCE = new ShipmentHistoryJoiner();

    @Override
    public final Object apply(Object obj, Object obj2) {
        Shipment shipment = (Shipment) obj;
        shipment.setHistory((List) obj2);
        return shipment;
    }
}
