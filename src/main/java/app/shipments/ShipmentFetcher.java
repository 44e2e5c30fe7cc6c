/*
 * Loads one shipment by id and fills in its details, items, order and merchant, returning null
 * when no stored shipment matches. The shipment is wrapped in a single-item Observable and passed
 * through three flatMap stages, each pairing a lookup function with a joiner, and blockingFirst
 * waits for the single combined result on the calling thread.
 */
package app.shipments;

import com.welsavik.common.model.Shipment;
import com.welsavik.database.SliceDB;

import app.dao.AbsOrderSelectionDao;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

public final class ShipmentFetcher implements Callable {
    public final BaseShipmentsData loader;
    public final long shipmentId;

    @Override
    public final Object call() {
        BaseShipmentsData data = loader;
        long id = this.shipmentId;
        AbsOrderSelectionDao.OrderFilter filter = SliceDB.applicationDao.createDefaultQuery();
        // A missing shipment returns null at once, so none of the lookup stages below runs.
        Shipment shipment = SliceDB.shipmentDao.getShipmentByHref(id);
        Shipment result;
        if (shipment == null) {
            result = null;
        } else {
            Observable observable = Observable.just(shipment);
            Observable withDetails = observable.flatMap(new ShipmentQueryFunction(data, data.database, filter), ShipmentItemsJoiner.INSTANCE);
            // ShipmentOrderMapper emits nothing when the shipment has no order; the stream is then
            // empty and blockingFirst throws instead of returning a shipment.
            Observable withOrder = withDetails.flatMap(new ShipmentOrderMapper(data.database), ShipmentOrderJoiner.INSTANCE);
            result = (Shipment) withOrder.flatMap(new ShipmentMerchantFunction(data.database), ShipmentMerchantJoiner.INSTANCE).blockingFirst();
        }
        return result;
    }

    public ShipmentFetcher(BaseShipmentsData loader, long shipmentId) {
        this.loader = loader;
        this.shipmentId = shipmentId;
    }
}
