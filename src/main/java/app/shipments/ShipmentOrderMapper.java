package app.shipments;

import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;
import com.welsavik.database.SliceDB;

import app.dao.OrderCallable;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * Looks up the order for a shipment's key. A missing order takes the Observable.empty() branch instead
 * of wrapping null in OrderCallable.
 */
public final class ShipmentOrderMapper implements Function {
    public final SliceDB database;

    @Override
    public final Object apply(Object value) {
        Shipment shipment = (Shipment) value;
        Order order = SliceDB.orderShipmentDao.findOrderByShipment(shipment.getKey(), SliceDB.orderDao);
        return order != null ? Observable.fromCallable(new OrderCallable(order)) : Observable.empty();
    }

    public ShipmentOrderMapper(SliceDB database) {
        this.database = database;
    }
}
