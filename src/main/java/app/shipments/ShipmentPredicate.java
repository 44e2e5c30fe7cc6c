package app.shipments;

import com.welsavik.common.model.Shipment;

public final class ShipmentPredicate implements h.c.n.d {
    public static final ShipmentPredicate INSTANCE = new ShipmentPredicate();

    @Override
    public final boolean a(Object obj) {
        Shipment shipment = (Shipment) obj;
        m.a.a.b("ShipmentsLoader").v("shipmentPredicate, key" + shipment.getKey() + ", tracking " + shipment.getTrackingNumber() + ", order " + shipment.getOrder());
        // Shipments without an order are filtered out.
        return shipment.getOrder() != null;
    }
}
