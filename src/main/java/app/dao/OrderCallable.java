/*
 * Wraps a ready order as a Callable whose call simply returns that same order.
 */
package app.dao;

import com.welsavik.common.model.Order;

import java.util.concurrent.Callable;

public final class OrderCallable implements Callable {
    public final Order order;

    public OrderCallable(Order order) {
        this.order = order;
    }

    @Override  public final Object call() {
        return this.order;
    }
}
