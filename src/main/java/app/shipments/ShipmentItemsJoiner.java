/*
 * Stateless BiFunction, shared through INSTANCE, that stores the second argument as the shipment's
 * item list and returns the same shipment object.
 */
package app.shipments;

import com.welsavik.common.model.Shipment;

import java.util.List;

public final class ShipmentItemsJoiner implements io.reactivex.functions.BiFunction {
    public static final ShipmentItemsJoiner INSTANCE = new ShipmentItemsJoiner();

    @Override
    public final Object apply(Object obj, Object obj2) {
        Shipment shipment = (Shipment) obj;
        shipment.setItems((List) obj2);
        return shipment;
    }
}
