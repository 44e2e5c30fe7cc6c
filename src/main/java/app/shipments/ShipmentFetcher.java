package app.shipments;

import com.welsavik.common.model.Shipment;
import com.welsavik.database.SliceDB;

import app.core.db.ShipmentQueryDao;
import app.core.db.dao.QueryFilters;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

/**
 * Loads one shipment by id and joins its details, then its order, then its merchant. Returns null
 * when no shipment has that id.
 */
public final class ShipmentFetcher implements Callable {
    public final BaseShipmentsData loader;
    public final long shipmentId;

    @Override
    public final Object call() {
        BaseShipmentsData data = loader;
        long id = this.shipmentId;
        QueryFilters.OrderFilter filter = ((ShipmentQueryDao) SliceDB.queryDao).shipmentFilter();
        Shipment shipment = SliceDB.categoryTable.findShipment(id);
        Shipment result;
        if (shipment == null) {
            result = null;
        } else {
            Observable observable = new h.c.o.e.c.m_2<>(shipment);
            // The OrderFilter from shipmentFilter is passed only to the details step.
            Observable withDetails = observable.f(new ShipmentDetailsMapper(data, data.database, filter), ShipmentDetailsJoiner.INSTANCE);
            Observable withOrder = withDetails.f(new ShipmentOrderMapper(data.database), ShipmentOrderJoiner.INSTANCE);
            result = (Shipment) withOrder.f(new ShipmentMerchantFunction(data.database), ShipmentMerchantJoiner.INSTANCE).b();
        }
        return result;
    }

    public ShipmentFetcher(BaseShipmentsData loader, long shipmentId) {
        this.loader = loader;
        this.shipmentId = shipmentId;
    }
}
