/*
 * Maps an order to an Observable of its merchant from merchantDao, for use with flatMap. The order
 * must carry a merchant reference, because its key is read without a null check.
 */
package app.orders;

import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.database.SliceDB;

import io.reactivex.functions.Function;

public final class MerchantLoader implements Function<Order, io.reactivex.Observable<Merchant>> {
    public final SliceDB db;

    public MerchantLoader(SliceDB db) {
        this.db = db;
    }

    @Override
    public io.reactivex.Observable<Merchant> apply(Order order) {
        return SliceDB.merchantDao.observeMerchant(order.getMerchant().getKey());
    }
}
