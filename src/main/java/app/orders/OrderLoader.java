/*
 * Loads one order by id with its items and merchant attached, blocking the calling thread until
 * both are ready. Only the first emission of the merchant stream is used, so later merchant
 * updates are not awaited. Returns null when orderDao has no such order.
 */
package app.orders;

import com.welsavik.common.model.Order;
import com.welsavik.database.SliceDB;

import java.util.concurrent.Callable;

import app.dao.AbsOrderSelectionDao;

public final class OrderLoader implements Callable<Order> {
    public final OrdersLoader parent;
    public final long orderId;

    public OrderLoader(OrdersLoader parent, long orderId) {
        this.parent = parent;
        this.orderId = orderId;
    }

    @Override
    public Order call() throws Exception {
        OrdersLoader outerClass = parent;
        long orderId = this.orderId;
        // A new default filter is built on each call, and it decides which items OrderItemsLoader
        // returns.
        AbsOrderSelectionDao.OrderFilter filter = SliceDB.applicationDao.createDefaultQuery();
        Order order = SliceDB.orderDao.getOrder(orderId);

        // Load the order's items and merchant and attach them to the order
        return order == null ? null : io.reactivex.Observable.just(order)
                .flatMap(new OrderItemsLoader(outerClass, outerClass.db, filter), AttachItems.INSTANCE)
                .flatMap(new MerchantLoader(outerClass.db), AttachMerchant.INSTANCE)
                .blockingFirst();
    }
}
