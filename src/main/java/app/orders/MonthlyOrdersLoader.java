/*
 * Loads orders between the presenter's min and max dates, blocking until the first result arrives.
 */
package app.orders;

import java.util.concurrent.Callable;

import org.joda.time.LocalDate;

import app.gdpr.DateConstants;

public final class MonthlyOrdersLoader implements Callable<OrdersLoader.OrdersResult> {
    public final OrdersLoader presenter;

    public MonthlyOrdersLoader(OrdersLoader presenter) {
        this.presenter = presenter;
    }

    @Override
    public OrdersLoader.OrdersResult call() throws Exception {
        OrdersLoader outerClass = presenter;
        LocalDate minDate = outerClass.minDate;
        LocalDate maxDate = outerClass.maxDate;

        OrdersLoader.OrdersResult result = outerClass.loadOrders(minDate, maxDate).blockingFirst();

        // Widen the range two months at a time until enough orders are found
        while (result.orders.size() <= 10 && minDate.isAfter(DateConstants.START_DATE)) {
            // For example, finding 4 orders moves minDate two months back and runs the query
            // again, while finding 11 or more stops the loop. Because the check runs before the
            // subtraction, the last step can move minDate up to two months before START_DATE.
            minDate = minDate.minusMonths(2);
            result = outerClass.loadOrders(minDate, maxDate).blockingFirst();
        }

        return result;
    }
}
