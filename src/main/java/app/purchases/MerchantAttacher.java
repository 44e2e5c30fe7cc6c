/*
 * Result selector for flatMap: it sets the looked-up merchant on the item's order and returns the
 * same item, so the stream keeps emitting items.
 */
package app.purchases;

import com.welsavik.common.model.Item;
import com.welsavik.common.model.Merchant;

import io.reactivex.functions.BiFunction;


public final class MerchantAttacher implements BiFunction {

  public static final MerchantAttacher instance = new MerchantAttacher();

  @Override
  public final Object apply(Object itemObject, Object merchantObject) {
    Item item = (Item) itemObject;
    Merchant merchant = (Merchant) merchantObject;
    item.getOrder().setMerchant(merchant);
    return item;
  }
}
