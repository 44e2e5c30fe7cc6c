/*
 * Wraps a loaded list of orders and the start and end dates of the range they came from into one
 * OrdersResult, so the range travels downstream with the list.
 */
package app.orders;

import com.welsavik.common.model.Order;

import io.reactivex.functions.Function;

import java.util.List;

import org.joda.time.LocalDate;

public final class OrdersPageMapper implements Function<List<Order>, OrdersLoader.OrdersResult> {
    public final LocalDate start;
    public final LocalDate end;

    public OrdersPageMapper(LocalDate start, LocalDate end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public OrdersLoader.OrdersResult apply(List<Order> orders) {
        return new OrdersLoader.OrdersResult(orders, start, end);
    }
}
