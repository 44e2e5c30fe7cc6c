/*
 * Loads pages of purchase items for a date range and category, plus overall count and spending
 * totals, straight from the SQLite tables item and orders. The range bounds and category come from
 * the config Bundle; loadItems computes the totals once and caches them, runs the item query for
 * the requested range, then uses RxJava to attach each item's order and merchant, sort by purchase
 * date and wrap the result in an ItemsPage through ResultBuilder.
 */
package app.purchases;

import timber.log.Timber;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Pair;

import com.welsavik.common.model.Item;
import com.welsavik.database.SliceDB;



import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;

import app.dao.AbsOrderSelectionDao;
import app.dao.CategoryDao;
import app.dao.ItemDao;
import app.gdpr.DateConstants;

public class PurchasesDataSource implements DateConstants<PurchasesDataSource.ItemsPage> {
    public SliceDB database;
    public LocalDate maxOrderDate;
    public LocalDate minOrderDate;
    public LocalDate orderDateEpoch;
    public String category;
    public static final int DEFAULT_FLAG = 0;

    public static class ItemsPage {
        public final List<Item> items;
        public final LocalDate minDate;
        public final LocalDate maxDate;
        public final int count;
        public final int total;

        public ItemsPage(final List<Item> items, LocalDate minDate, LocalDate maxDate, int count, int total) {
            this.items = items;
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.count = count;
            this.total = total;
        }
    }

    /**
     * Filled by the first loadItems call and reused by every later call.
     */
    public Pair<Integer, Integer> cachedTotals;

    /**
     * Keys missing from config leave their field null; orderDateEpoch and maxOrderDate must be
     * set, since computeTotals calls toString on them outside its try block.
     */
    public PurchasesDataSource(final Bundle config, final SliceDB database) {
        this.maxOrderDate = (LocalDate) config.getSerializable("key_max_order_date");
        this.minOrderDate = (LocalDate) config.getSerializable("key_min_order_date");
        this.orderDateEpoch = (LocalDate) config.getSerializable("key_order_date_epoch_date");
        this.category = config.getString("key_category");
        this.database = database;
    }

    public final Pair<Integer, Integer> computeTotals() {
        // Totals always span orderDateEpoch to maxOrderDate, not the range of the page being
        // loaded.
        AbsOrderSelectionDao.OrderFilter filter = SliceDB.applicationDao
                .createQuery(orderDateEpoch.toString(), maxOrderDate.toString(), category);
        ItemDao itemDao = SliceDB.itemDao;
        List<ItemDao.CategorySpending> total = new ArrayList<>();
        HashMap<String, ItemDao.CategorySpending> spentByCategory = new HashMap<>();
        try {
            String orderSelection = itemDao.buildOrderSelection(filter, true);
            String selection = itemDao.buildFilterSelection("item", filter);
            SQLiteDatabase db = itemDao.helper.getWritableDatabase();
            // Spending only counts items that were not returned.
            String spentQuery = "SELECT SUM(price*quantity), category, COUNT(*)  FROM item ,orders WHERE " + selection
                    + (orderSelection == null ? "" : " AND " + itemDao.buildOrderSelection(filter, true))
                    + " AND returned=0  GROUP BY category;";
            Timber.tag("ItemDao").v("spentQuery : " + spentQuery);
            Cursor cursor = db.rawQuery(spentQuery, null);
            while (cursor.moveToNext()) {
                String itemCategory = cursor.getString(1);
                // Each category row becomes a CategorySpending holding the sum as spent and the
                // row count; getInt reads both as ints.
                spentByCategory.put(itemCategory,
                        new ItemDao.CategorySpending(itemCategory, cursor.getInt(0), cursor.getInt(2)));
            }
            cursor.close();
            // Item counts include returned items.
            String countQuery = "SELECT SUM(price*quantity), category, COUNT(*)  FROM item ,orders WHERE " + selection
                    + (orderSelection == null ? "" : " AND " + itemDao.buildOrderSelection(filter, true))
                    + " GROUP BY category;";
            Timber.tag("ItemDao").v("countQuery : " + countQuery);
            cursor = db.rawQuery(countQuery, null);
            while (cursor.moveToNext()) {
                // Counts are joined to spending by category name, so a category whose items are
                // all returned has no spending row and is dropped, its items uncounted. For
                // example, category A with 3 items, 1 of them returned, yields spent from the 2
                // kept items and a count of 3.
                ItemDao.CategorySpending spending = spentByCategory.get(cursor.getString(1));
                if (spending != null) {
                    total.add(new ItemDao.CategorySpending(spending.category, spending.spent, cursor.getInt(2)));
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
            // Other throwables are swallowed too; totals cover what was read so far.
        }
        // The pair is (item count, spent); with no rows read it is (0, 0).
        int count = 0;
        int spent = 0;
        for (ItemDao.CategorySpending item : total) {
            count += item.itemCount;
            spent += item.spent;
        }
        return new Pair<>(count, spent);
    }

    public final Observable<ItemsPage> loadItems(final LocalDate min, final LocalDate max) {
        if (cachedTotals == null) {
            this.cachedTotals = computeTotals();
        }
        AbsOrderSelectionDao.OrderFilter filter = SliceDB.applicationDao
                .createQuery(min.toString(), max.toString(), category);
        ItemDao itemDao = SliceDB.itemDao;
        CategoryDao categoryDao = SliceDB.categoryDao;
        // Load all items from database.
        final List<Item> items = new ArrayList<>();
        String selection = itemDao.buildFilterSelection("item", filter);
        String orderSelection = itemDao.buildOrderSelection(filter, true);
        if (orderSelection != null) {
            selection = selection + " and " + orderSelection;
        }
        Timber.tag("ItemDao").v("getAllItems, selection: " + selection);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = itemDao.helper.getWritableDatabase();
            // DISTINCT drops duplicate item rows produced by joining item with orders.
            String query = "select DISTINCT item.* from item,orders where " + selection;
            String orderedQuery = query + " order by purchase_date DESC";
            Timber.tag("ItemDao").v("rawQuery: " + orderedQuery);
            cursor = db.rawQuery(orderedQuery, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(itemDao.readItem(cursor, categoryDao));
            }
            cursor.close();
        }

        // flatMap with a combiner: OrderLookupFunction maps each item to an Observable, and
        // OrderAttacher.instance builds each emitted value from the item and a value from that
        // Observable; the merchant step repeats this with the database.
        Observable observable = Observable.fromIterable(items)
                .flatMap(new OrderLookupFunction(this), OrderAttacher.instance);
        // flatMap can emit out of input order, so the list is sorted again after both lookups even
        // though the SQL already orders by purchase_date; toSortedList emits one list, which
        // ResultBuilder turns into a page and toObservable wraps back as an Observable.
        return observable
                .flatMap(new MerchantLookupFunction(database), MerchantAttacher.instance)
                // Sort by date.
                .toSortedList(new PurchaseDateComparator())
                .map(new ResultBuilder(this, min, max)).toObservable();
    }

    /**
     * Orders items by purchase date string in descending text order, ignoring case, with null
     * dates last. For example, comparing a with b returns a positive value, so a follows b.
     */
    public class PurchaseDateComparator implements Comparator<Item> {
        @Override
        public int compare(Item lhs, Item rhs) {
            String date1 = lhs.getPurchaseDate();
            String date2 = rhs.getPurchaseDate();

            if (date1 == null) {
                return date2 == null ? 0 : 1;
            }
            if (date2 == null) {
                return -1;
            }

            return date2.compareToIgnoreCase(date1);
        }
    }
}
