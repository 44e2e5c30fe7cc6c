/*
 * OrderLoader uses this as the first flatMap stage when it loads a single order.
 */
package app.orders;

import com.welsavik.common.model.Item;
import com.welsavik.common.model.Order;
import com.welsavik.database.SliceDB;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

import app.dao.AbsOrderSelectionDao;

/**
 * Reads the order's items from itemDao under the given filter and emits them as one list.
 */
public final class OrderItemsLoader implements Function<Order, Observable<List<Item>>> {
    public final OrdersLoader presenter;
    public final SliceDB db;
    public final AbsOrderSelectionDao.OrderFilter filter;

    public OrderItemsLoader(OrdersLoader presenter, SliceDB db, AbsOrderSelectionDao.OrderFilter filter) {
        this.presenter = presenter;
        this.db = db;
        this.filter = filter;
    }

    @Override
    public Observable<List<Item>> apply(Order order) {
        AbsOrderSelectionDao.OrderFilter filter = this.filter;

        // The query runs synchronously inside apply, on whichever thread the stream calls it, not
        // when the returned Observable is subscribed.
        List<Item> items = SliceDB.itemDao.getItemsByOrderId(order.getKey(), SliceDB.categoryDao, filter);
        // toList gathers the items into one emission, so an order with no items still emits a
        // single empty list and the downstream result selector still runs.
        return Observable.fromIterable(items).toList().toObservable();
    }
}
