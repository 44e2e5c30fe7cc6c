/*
 * Maps a shipment to an observable of the merchant of its order, looked up by merchant key. It
 * runs after the order step in the past shipments chain, since it needs the order and its merchant
 * on the shipment.
 */
package app.shipments;

import com.welsavik.common.model.Shipment;
import com.welsavik.database.SliceDB;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public final class ShipmentMerchantFunction implements Function<Shipment, Observable<?>> {
  public final SliceDB db;

  public ShipmentMerchantFunction(SliceDB db) {
    this.db = db;
  }

  @Override
  public Observable<?> apply(Shipment shipment) {
    SliceDB db = this.db;
    return db.merchantDao.observeMerchant(shipment.getOrder().getMerchant().getKey());
  }
}
