/*
 * Builds the reactive query that loads orders for a date range, attaches items and merchants to
 * each order, and returns them as one sorted OrdersResult. loadOrders always runs a range query.
 * When the range ends today it also runs an extra query starting at DateConstants.START_DATE. Both
 * streams are concatenated, collected into one list ordered by OrderDateComparator and mapped by
 * OrdersPageMapper with the requested dates. minDate and maxDate come from the Bundle that
 * OrdersPresenter.onLoad writes.
 */
package app.orders;

import android.os.Bundle;

import com.welsavik.common.model.Order;
import com.welsavik.database.SliceDB;

import app.dao.AbsOrderSelectionDao;
import app.gdpr.DateConstants;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.internal.util.ErrorMode;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.joda.time.LocalDate;

public class OrdersLoader implements DateConstants<OrdersLoader.OrdersResult> {

    public static final int ZERO = 0;

    public LocalDate minDate;
    public LocalDate maxDate;
    public SliceDB db;

    public OrdersLoader(Bundle bundle, SliceDB db)
    {
        // These keys match the ones OrdersPresenter.onLoad writes. An empty Bundle, as in the undo
        // path, leaves both dates null.
        maxDate = (LocalDate) bundle.getSerializable("key_max_order_date");
        minDate = (LocalDate) bundle.getSerializable("key_min_order_date");

        this.db = db;
    }

    public final Observable<OrdersResult> loadOrders(LocalDate startDate, LocalDate endDate) {
        AbsOrderSelectionDao.OrderFilter orderFilter;
        Observable ordersObservable1;
        Observable ordersObservable;

        // Only a range ending exactly today gets the extra query, which spans
        // DateConstants.START_DATE to today with the third option set to true.
        if (endDate.equals(LocalDate.now())) {
            orderFilter = db.applicationDao.createQueryWithOptions(DateConstants.START_DATE.toString(), endDate.toString(), true, null);
            ordersObservable1 = db.orderDao.observeOrders(orderFilter)
                    .flatMap(new OrderItemsLoader(this, db, orderFilter), AttachItems.INSTANCE)
                    .flatMap(new MerchantLoader(db), AttachMerchant.INSTANCE);
        } else {
            ordersObservable1 = Observable.empty();
        }

        orderFilter = db.applicationDao.createQueryWithOptions(startDate.toString(), endDate.toString(), false, null);
        ordersObservable = db.orderDao.observeOrders(orderFilter)
                .flatMap(new OrderItemsLoader(this, db, orderFilter), AttachItems.INSTANCE)
                .flatMap(new MerchantLoader(db), AttachMerchant.INSTANCE);

        Objects.requireNonNull(ordersObservable1, "source1 is null");
        Objects.requireNonNull(ordersObservable, "source2 is null");
        // concatArray subscribes to the second query only after the first completes. toSortedList
        // emits its single list only after both have completed.
        ObservableSource[] sources = {ordersObservable1, ordersObservable};

        // concatenate both queries, then sort: pinned orders first, newest first
        Observable sortedOrders = Observable.concatArray(sources).toSortedList(new OrderDateComparator()).toObservable();
        return sortedOrders.map(new OrdersPageMapper(startDate, endDate));
    }

    /**
     * A negative result puts o1 first. Pinned orders sort before unpinned ones. Between orders
     * with the same pinned flag, dates are compared as text in reverse, which gives newest first
     * only when the stored format sorts as text. A null date sorts after any set date.
     */
    public class OrderDateComparator implements Comparator<Order> {

        @Override
        public int compare(Order o1, Order o2) {
            String date1 = o1.getOrderDate();
            String date2 = o2.getOrderDate();
            boolean isPinned1 = o1.isPinned();
            boolean isPinned2 = o2.isPinned();

            if (isPinned1 && !isPinned2) {
                return ZERO-1;
            } else if (isPinned1 || !isPinned2) {
                if (date1 == null) {
                    return date2 == null ? ZERO : 1;
                }
                else if (date2 == null) {
                    return ZERO-1;
                } else {
                    // The arguments are swapped, date2 before date1, so the order is descending.
                    return date2.compareToIgnoreCase(date1);
                }
            } else {
                return 1;
            }
        }
    }

    public static class OrdersResult {
        public final List<Order> orders;
        public final LocalDate maxDate;
        public final LocalDate minDate;

        /**
         * This constructor takes minDate before maxDate, the reverse of the order the fields are
         * declared in.
         */
        public OrdersResult(List<Order> orders, LocalDate minDate, LocalDate maxDate) {
            this.orders = orders;
            this.minDate = minDate;
            this.maxDate = maxDate;
        }
    }

}
