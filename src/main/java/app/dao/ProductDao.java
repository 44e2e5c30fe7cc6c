/*
 * Stores products in the Product table keyed by href, with the price history kept as Gson JSON
 * text and a precomputed price difference. toContentValues turns a Product into a row, and save
 * writes it. save updates the row with the same href, or inserts one when none matched.
 * isClearedOnReset reports false for this table.
 */
package app.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.welsavik.common.model.Product;

import java.util.List;

import timber.log.Timber;

public class ProductDao extends AbstractDao {
    @Override
    public boolean isClearedOnReset() {
        return false;
    }

    public ProductDao(SQLiteOpenHelper sQLiteOpenHelper) {
        super(sQLiteOpenHelper);
    }

    @Override
    public void save(ContentValues contentValues) {
        // A missing href yields "href=null", which matches no row, so the insert path runs.
        String str = "href=" + contentValues.getAsLong("href");
        try {
            SQLiteDatabase writableDatabase = helper.getWritableDatabase();
            if (writableDatabase.update("Product", contentValues, str, null) == 0) {
                writableDatabase.insert("Product", "null", contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createTable(SQLiteDatabase sQLiteDatabase) {
        try {
            Timber.tag("ProductDao").v("createTable");
            // A failure, such as the table already existing, is printed and logged through Timber
            // but not rethrown.
            sQLiteDatabase.execSQL("CREATE TABLE Product (href INTEGER PRIMARY KEY,description TEXT,image_url TEXT,url TEXT,price_history TEXT,merchant INTEGER,price_diff INTEGER )");
        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("error to create table ");
            stringBuilder.append(e);
            Timber.tag("ProductDao").e(stringBuilder.toString());
        }
    }

    @Override
    public String getTableName() {
        return "Product";
    }

    public ContentValues toContentValues(Product product) {
        String json = new Gson().toJson(product.getPriceHistory());
        ContentValues contentValues = new ContentValues();
        contentValues.put("href", Long.valueOf(product.getKey()));
        contentValues.put("description", product.getProductDescription());
        contentValues.put("image_url", product.getProductImageUrl());
        // getMerchant() must not return null here, or this line throws.
        contentValues.put("merchant", Long.valueOf(product.getMerchant().getKey()));
        contentValues.put("url", product.getProductUrl());
        contentValues.put("price_history", json);
        List priceHistory = product.getPriceHistory();
        // Difference between the latest and the earliest recorded price
        int price = priceHistory.size() > 0 ? ((Product.Price) priceHistory.get(priceHistory.size() - 1)).getPrice() - ((Product.Price) priceHistory.get(0)).getPrice() : 0;
        // Example: prices 500, 450, 480 in list order give 480 - 500 = -20; an empty history
        // stores 0.
        contentValues.put("price_diff", Integer.valueOf(price));
        return contentValues;
    }
}
