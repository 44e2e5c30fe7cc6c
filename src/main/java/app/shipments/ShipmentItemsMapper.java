/*
 * Looks up a shipment's history entries by its key and emits them as one list, for the flatMap
 * stage that ShipmentHistoryJoiner merges back into the shipment.
 */
package app.shipments;

import com.welsavik.common.model.Shipment;
import com.welsavik.database.SliceDB;

import io.reactivex.functions.Function;

import java.util.List;

public final class ShipmentItemsMapper implements Function {
    public final SliceDB database;

    @Override
    public final Object apply(Object value) {
        Shipment shipment = (Shipment) value;
        // The list is emitted as a single value, so each shipment yields exactly one emission even
        // when it has no history entries.
        List items = SliceDB.shipmentHistoryDao.getHistoryByShipmentId(shipment.getKey());
        return io.reactivex.Observable.just(items);
    }

    public ShipmentItemsMapper(SliceDB database) {
        this.database = database;
    }
}
