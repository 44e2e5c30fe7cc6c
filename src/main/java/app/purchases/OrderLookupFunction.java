/*
 * Maps an item to an observable that loads the full order through the static order DAO when
 * subscribed; the order key is read from the item at apply time, while the DAO call runs lazily.
 */
package app.purchases;

import com.welsavik.common.model.Item;
import com.welsavik.common.model.Order;
import com.welsavik.database.SliceDB;

import app.dao.OrderDao;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

public final class OrderLookupFunction implements Function<Item, Observable<Order>> {
  public final PurchasesDataSource loader;

  public OrderLookupFunction(PurchasesDataSource loader) {
    this.loader = loader;
  }

  @Override
  public final Observable<Order> apply(Item item) {
    OrderDao orderDao = SliceDB.orderDao;
    long orderKey = item.getOrder().getKey();
    return Observable.fromCallable(() -> orderDao.getOrder(orderKey));
  }
}
