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
        Long time1 = parseTime(orderDate1);
        Long time2 = parseTime(orderDate2);
        // Reversed operands give newest first: time1=1000 and time2=2000 yield 1, placing order1
        // after order2. A date that fails to parse is treated as missing.
        if (time1 != null && time2 != null) {
            result = time2.compareTo(time1);
        } else if (time1 != null) {
            result = -1;
        } else if (time2 != null) {
            result = 1;
        }
        return result;
    }

    private static Long parseTime(String orderDate) {
        if (orderDate == null) {
            return null;
        }
        try {
            return DateUtils.parse(orderDate).getTime();
        } catch (ParseException ignore) {
            return null;
        }
    }
}
