/*
 * Captures the generic type List of Product.Price so Gson can handle price history lists.
 */
package app.dao;

import com.google.gson.reflect.TypeToken;
import com.welsavik.common.model.Product;

import java.util.List;

public class PriceHistoryTypeToken extends TypeToken<List<Product.Price>> {
    public PriceHistoryTypeToken(ProductDao productDao) {
    }
}
