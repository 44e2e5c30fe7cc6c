/*
 * Maps one shipment to an Observable that emits a single list of its items. The items are read
 * through the static SliceDB DAOs and narrowed by the order filter given at construction.
 */
package app.shipments;

import com.welsavik.common.model.Shipment;
import com.welsavik.database.SliceDB;

import io.reactivex.functions.Function;

import java.util.List;

import app.dao.AbsOrderSelectionDao;

public final class ShipmentQueryFunction implements Function {
    public final BaseShipmentsData baseShipmentsData;
    public final SliceDB db;
    public final AbsOrderSelectionDao.OrderFilter orderFilter;

    public ShipmentQueryFunction(BaseShipmentsData baseShipmentsData, SliceDB db, AbsOrderSelectionDao.OrderFilter orderFilter) {
        this.baseShipmentsData = baseShipmentsData;
        this.db = db;
        this.orderFilter = orderFilter;
    }

    @Override
    public final Object apply(Object obj) {
        Shipment shipment = (Shipment) obj;
        // items of this shipment, restricted by the order filter
        List list = SliceDB.shipmentItemDao.getItemsByShipmentId(shipment.getKey(), SliceDB.itemDao,
                SliceDB.categoryDao, SliceDB.orderDao, orderFilter);
        // fromIterable followed by toList emits exactly one list, empty when the shipment has no
        // matching items, so anything downstream still receives a value.
        return io.reactivex.Observable.fromIterable(list).toList().toObservable();
    }
}
