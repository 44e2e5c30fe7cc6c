/*
 * Stateless BiFunction that sets the second argument as the merchant of the shipment's order and
 * returns the same shipment. When the shipment has no order, the merchant is dropped.
 */
package app.shipments;

import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;

public final class ShipmentMerchantJoiner implements io.reactivex.functions.BiFunction {
    public static final ShipmentMerchantJoiner INSTANCE = new ShipmentMerchantJoiner();

    @Override
    public final Object apply(Object obj, Object obj2) {
        Shipment shipment = (Shipment) obj;
        Merchant merchant = (Merchant) obj2;
        Order order = shipment.getOrder();
        if (order != null) {
            order.setMerchant(merchant);
        }
        return shipment;
    }
}
