package app.dao;

import com.welsavik.common.model.Order;
import com.welsavik.common.utils.DateUtils;

import java.text.ParseException;
import java.util.Comparator;

// Sorts orders by date, newest first; orders without a date go last.
public class OrderDateComparator implements Comparator<Order> {

    public OrderDateComparator(OrderDao orderDao) {
    }

    @Override
    public int compare(Order order1, Order order2) {
        int result = 0;
        String orderDate1 = order1.getOrderDate();
        String orderDate2 = order2.getOrderDate();
        // Reversed operands give newest first: time1=1000 and time2=2000 yield 1, placing order1
        // after order2. If either date fails to parse, the pair compares equal.
        if (orderDate1 != null && orderDate2 != null) {
            try {
                Long time1 = DateUtils.parse(orderDate1).getTime();
                Long time2 = DateUtils.parse(orderDate2).getTime();
                result = time2.compareTo(time1);
            } catch (ParseException ignore) {
            }
        } else if (orderDate1 != null) {
            result = -1;
        } else if (orderDate2 != null) {
            result = 1;
        }
        return result;
    }
}
