/*
 * Wraps a loaded active shipment list into a ShipmentsResult and logs its size. Both date fields
 * are left null.
 */
package app.shipments;

import com.welsavik.common.model.Shipment;

import io.reactivex.functions.Function;

import java.util.List;

public final class ActiveShipmentsMapper implements Function<List<Shipment>, BaseShipmentsData.ShipmentsResult> {
  /**
   * Holds no state, so the single shared instance can be used by any chain.
   */
  public static final ActiveShipmentsMapper INSTANCE = new ActiveShipmentsMapper();

  @Override
  public BaseShipmentsData.ShipmentsResult apply(List<Shipment> shipments) {
    timber.log.Timber.tag("ActiveShipmentsLoader").v("shipments " + shipments.size());

    return new BaseShipmentsData.ShipmentsResult(
            shipments,
            null,
            null
    );
  }
}
