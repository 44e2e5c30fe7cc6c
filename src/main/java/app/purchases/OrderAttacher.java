/*
 * Result selector for flatMap: it puts the looked-up order on the item, replacing the order it
 * held, and returns the same item.
 */
package app.purchases;

import com.welsavik.common.model.Item;
import com.welsavik.common.model.Order;

import io.reactivex.functions.BiFunction;

public final class OrderAttacher implements BiFunction {

  public static final OrderAttacher instance = new OrderAttacher();

  @Override
  public final Object apply(Object itemObject, Object orderObject) {
    Item item = (Item) itemObject;
    Order order = (Order) orderObject;
    item.setOrder(order);
    return item;
  }
}
