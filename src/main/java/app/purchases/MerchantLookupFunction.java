/*
 * Maps each item to an observable of its merchant, looked up by the merchant key on the item's
 * order through the static merchant DAO, so the order must already be attached.
 */
package app.purchases;

import com.welsavik.common.model.Item;
import com.welsavik.common.model.Merchant;
import com.welsavik.database.SliceDB;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public final class MerchantLookupFunction implements Function<Item, Observable<Merchant>> {
  public final SliceDB database;

  public MerchantLookupFunction(SliceDB database) {
    this.database = database;
  }

  @Override
  public final Observable<Merchant> apply(Item item) {
    return SliceDB.merchantDao.observeMerchant(item.getOrder().getMerchant().getKey());
  }
}
