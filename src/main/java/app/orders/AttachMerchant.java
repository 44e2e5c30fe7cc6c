/*
 * A result selector for flatMap that stores the loaded merchant on the order and returns the same,
 * now changed, order instance.
 */
package app.orders;

import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;

public final class AttachMerchant implements io.reactivex.functions.BiFunction<Order, Merchant, Order> {
    public static final AttachMerchant INSTANCE = new AttachMerchant();

    public AttachMerchant() {
    }

    @Override
    public Order apply(Order order, Merchant merchant) {
        order.setMerchant(merchant);
        return order;
    }
}
