/*
 * A result selector for flatMap that sets the loaded item list on the order and returns that same
 * order, so the order object itself is changed.
 */
package app.orders;

import com.welsavik.common.model.Item;
import com.welsavik.common.model.Order;

import java.util.List;

public final class AttachItems implements io.reactivex.functions.BiFunction<Order, List<Item>, Order> {
    public static final AttachItems INSTANCE = new AttachItems();

    public AttachItems() {
    }

    @Override
    public Order apply(Order order, List<Item> list) {
        order.setItems(list);
        return order;
    }
}
