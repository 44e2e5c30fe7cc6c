/*
 * Persists orders in the orders table, keyed by the integer in href, and reads them back as Order
 * objects whose merchant and mailbox hold only href references. OrderColumns declares the columns
 * and getColumns lists them; saveOrder maps an Order with toContentValues and writes it by
 * update-then-insert in upsertByKey. Single lookups go through queryCursorByKey and readOrder and
 * skip rows flagged deleted. observeOrders joins orders with the item table under clauses from the
 * inherited selection builders, and getLimitedOrders joins the order_attribute table kept by
 * OrderAttributeDao to pick orders still flagged needsUpdate.
 */
package app.dao;

import timber.log.Timber;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.welsavik.common.model.Mailbox;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class OrderDao extends AbsOrderSelectionDao {

    /**
     * Column definitions of the orders table, each built from a name, an SQL type and a constraint
     * or null; href is the primary key, and the flags and counters default to 0.
     */
    public static abstract class OrderColumns implements BaseColumns {
        public static final Column HREF = new Column("href", " INTEGER", "primary key");
        public static final Column UPDATE_TIME = new Column("update_time", " INTEGER", null);
        public static final Column ORDER_NUMBER = new Column("order_number", " TEXT", null);
        public static final Column ORDER_TITLE = new Column("order_title", " TEXT", null);
        public static final Column ORDER_DATE = new Column("order_date", " TEXT", null);
        public static final Column ORDER_TAX = new Column("order_tax", " INTEGER", "default 0");
        public static final Column SHIPPING_COST = new Column("shipping_cost", " INTEGER", "default 0");
        public static final Column ORDER_TOTAL = new Column("order_total", " INTEGER", "default 0");
        public static final Column PURCHASE_TYPE = new Column("purchase_type", " INTEGER", null);
        public static final Column MERCHANT = new Column("merchant", " INTEGER", null);
        public static final Column UNSUPPORTED_MERCHANT_NAME = new Column("unsupported_merchant_name", " TEXT", null);
        public static final Column PINNED = new Column("pinned", " INTEGER", "default 0");
        public static final Column MAILBOX = new Column("mailbox", " INTEGER", null);
        public static final Column DELETED = new Column("deleted", " INTEGER", "default 0");
        public static final Column ORDER_EMAILS_COUNT = new Column("order_emails_count", " INTEGER", "default 0");
        public static final Column SHIPMENT_EMAILS_COUNT = new Column("shipment_emails_count", " INTEGER", "default 0");
        public static final Column SCRAPE_ERROR = new Column("scrape_error", " INTEGER", "default 0");
        public static final Column MERCHANT_RECEIPT_URL = new Column("merchant_receipt_url", " TEXT", null);
    }

    public OrderDao(SQLiteOpenHelper sqLiteOpenHelper) {
        super(sqLiteOpenHelper);
    }

    @Override
    public void save(ContentValues contentValues) {
        upsertByKey(requireId(contentValues), contentValues);
    }

    @Override
    public String getTableName() {
        return "orders";
    }

    /**
     * Builds a new list on each call, in declaration order except that mailbox comes before
     * pinned.
     */
    @Override
    public List<Column> getColumns() {
        List<Column> columns = new ArrayList<>();
        columns.add(OrderColumns.HREF);
        columns.add(OrderColumns.UPDATE_TIME);
        columns.add(OrderColumns.ORDER_NUMBER);
        columns.add(OrderColumns.ORDER_TITLE);
        columns.add(OrderColumns.ORDER_DATE);
        columns.add(OrderColumns.ORDER_TAX);
        columns.add(OrderColumns.SHIPPING_COST);
        columns.add(OrderColumns.ORDER_TOTAL);
        columns.add(OrderColumns.PURCHASE_TYPE);
        columns.add(OrderColumns.MERCHANT);
        columns.add(OrderColumns.UNSUPPORTED_MERCHANT_NAME);
        columns.add(OrderColumns.MAILBOX);
        columns.add(OrderColumns.PINNED);
        columns.add(OrderColumns.DELETED);
        columns.add(OrderColumns.ORDER_EMAILS_COUNT);
        columns.add(OrderColumns.SHIPMENT_EMAILS_COUNT);
        columns.add(OrderColumns.SCRAPE_ERROR);
        columns.add(OrderColumns.MERCHANT_RECEIPT_URL);
        return columns;
    }

    /**
     * Indexes on merchant and order_number back lookups by those columns. Any failure, such as an
     * existing table, is printed and ignored, and a failure in the first statement also skips the
     * index creation.
     */
    @Override
    public void createTable(SQLiteDatabase sQLiteDatabase) {
        try {
            sQLiteDatabase.execSQL(createTableSql());
            sQLiteDatabase.execSQL("CREATE INDEX merchant_to_order_index ON orders( merchant)");
            sQLiteDatabase.execSQL("CREATE INDEX order_number_index ON orders( order_number)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of rows updated when href matched, otherwise the row id from insert, and
     * -1 when the database throws, the same value insert itself returns on failure. cv should hold
     * href equal to orderKey, as saveOrder ensures by taking both from order.getKey().
     */
    public long upsertByKey(long orderKey, ContentValues cv) {
        String idStr = AbstractDao.columnEquals(OrderColumns.HREF, orderKey);
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            int res = database.update(getTableName(), cv, idStr, null);
            if (res == 0) {
                long insertNum = database.insert(getTableName(), "null", cv);
                return insertNum;
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public long saveOrder(Order order) {
        ContentValues values = toContentValues(order);
        return this.upsertByKey(order.getKey(), values);
    }

    /**
     * Deletes the rows whose mailbox matches mailboxId, whether or not they are flagged deleted.
     * Unlike the other methods, failures are not caught and reach the caller. The statement is
     * closed in finally even when execution throws, and the affected row count is only logged.
     */
    public void deleteByMailboxId(long mailboxId) {
        StringBuilder query = new StringBuilder("delete from ").append(getTableName())
                .append(" where ").append(columnEquals(OrderColumns.MAILBOX, mailboxId));
        Timber.tag("OrderDao").v("deleteOrdersByMailBoxId, query:" + query);
        SQLiteDatabase database = helper.getWritableDatabase();
        SQLiteStatement sQLiteStatement = database.compileStatement(query.toString());
        int result;
        try {
            result = sQLiteStatement.executeUpdateDelete();
        } finally {
            sQLiteStatement.close();
        }
        Timber.tag("OrderDao").v("deleteOrdersByMailBoxId, result " + result);
    }

    /**
     * Returns null when the order is missing, flagged deleted or the query fails, since
     * queryCursorByKey filters on deleted.
     */
    public Order getOrder(long orderKey) {
        Order order = null;
        Cursor cursor = null;
        try {
            cursor = queryCursorByKey(orderKey);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    order = readOrder(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return order;
    }

    /**
     * Merchant and mailbox are stored as their keys, or 0 when absent, and purchase_type as its
     * key or NULL. The email lists are reduced to counts, which observeOrders filters on, and
     * flags become 1 or 0.
     */
    public ContentValues toContentValues(Order order) {
        ContentValues contentValue = new ContentValues();
        contentValue.put("href", order.getKey());
        contentValue.put("update_time", order.getUpdateTime());
        contentValue.put("order_number", order.getOrderNumber());
        contentValue.put("order_title", order.getOrderTitle());
        contentValue.put("order_date", order.getOrderDate());
        contentValue.put("order_tax", order.getOrderTax());
        contentValue.put("shipping_cost", order.getShippingCost());
        contentValue.put("order_total", order.getOrderTotal());
        contentValue.put("purchase_type", order.getPurchaseType() != null ? order.getPurchaseType().getKey() : null);
        contentValue.put("merchant", order.getMerchant() != null ? order.getMerchant().getKey() : 0L);
        contentValue.put("unsupported_merchant_name", order.getUnSupportedMerchantName());
        contentValue.put("mailbox", order.getMailbox() != null ? order.getMailbox().getKey() : 0L);
        contentValue.put("pinned", order.isPinned() ? 1 : 0);
        contentValue.put("deleted", order.isDeleted() ? 1 : 0);
        contentValue.put("order_emails_count", order.getOrderEmails() != null ? order.getOrderEmails().size() : 0);
        contentValue.put("shipment_emails_count", order.getShipmentEmails() != null ? order.getShipmentEmails().size() : 0);
        contentValue.put("scrape_error", order.hasScrapeError() ? 1 : 0);
        contentValue.put("merchant_receipt_url", order.getMerchantReceiptUrl());
        return contentValue;
    }

    /**
     * The selection is the href placeholder, bound to orderKey, plus a condition that deleted
     * equals 0, over the projection from toStringArray. Returns an open cursor, or null on
     * failure; the caller closes it.
     */
    public Cursor queryCursorByKey(long orderKey) {
        String[] selectionArgs = new String[]{String.valueOf(orderKey)};
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            String str = columnPlaceholder(OrderColumns.HREF);
            str += " and ";
            str += columnEquals(OrderColumns.DELETED, 0);
            cursor = database.query(getTableName(), toStringArray(), str, selectionArgs, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Reads the row at the cursor's current position; the caller positions and closes it. Merchant
     * and mailbox come back as bare objects holding only href, so merchant 7 gives "/7" and a
     * stored 0 gives "/0". update_time, deleted and the email counts are not copied into the
     * Order.
     */
    public Order readOrder(Cursor cursor) {
        String orderDate = cursor.getString(cursor.getColumnIndexOrThrow("order_date"));
        Long merchantKey = cursor.getLong(cursor.getColumnIndexOrThrow("merchant"));
        Merchant merchant = new Merchant();
        String merchatHref = "/" + merchantKey;
        merchant.setHref(merchatHref);
        Order order = new Order();
        order.setMerchant(merchant);
        String unSubportedMerchatName = cursor.getString(cursor.getColumnIndexOrThrow("unsupported_merchant_name"));
        order.setUnSupportedMerchantName(unSubportedMerchatName);
        order.setOrderDate(orderDate);
        order.setHref(cursor.getString(cursor.getColumnIndexOrThrow("href")));
        order.setOrderNumber(cursor.getString(cursor.getColumnIndexOrThrow("order_number")));
        order.setOrderTitle(cursor.getString(cursor.getColumnIndexOrThrow("order_title")));
        order.setOrderTax(cursor.getInt(cursor.getColumnIndexOrThrow("order_tax")));
        order.setShippingCost(cursor.getInt(cursor.getColumnIndexOrThrow("shipping_cost")));
        order.setOrderTotal(cursor.getInt(cursor.getColumnIndexOrThrow("order_total")));
        int purcahseType = cursor.getInt(cursor.getColumnIndexOrThrow("purchase_type"));
        order.setPurchaseType(new Order.PurchaseType("/" + purcahseType));
        // pinned counts as set for any value above 0, and scrape_error below only for exactly 1,
        // the value toContentValues writes.
        boolean pinedFlag = cursor.getInt(cursor.getColumnIndexOrThrow("pinned")) > 0;
        order.setPinned(pinedFlag);
        Long mailboxKey = cursor.getLong(cursor.getColumnIndexOrThrow("mailbox"));
        Mailbox mailbox = new Mailbox();
        mailbox.setHref("/" + mailboxKey);
        order.setMailbox(mailbox);
        boolean scrapeError = cursor.getInt(cursor.getColumnIndexOrThrow("scrape_error")) == 1;
        order.setScrapeError(scrapeError);
        order.setMerchantReceiptUrl(cursor.getString(cursor.getColumnIndexOrThrow("merchant_receipt_url")));
        return order;
    }

    /**
     * Runs the query when called, not on subscription, and emits the collected orders sorted by
     * the order_date text in descending order, so the order follows string comparison of the
     * stored dates. The stream is empty when the query fails.
     */
    public Observable<Order> observeOrders(OrderFilter orderFilter) {
        List<Order> orders = new ArrayList();
        // Base conditions: not deleted, pinned bound to the argument, and excluding rows whose
        // order_number matches CustomOrder_% or equals _# while order_total is 0.
        String str = "orders.deleted=0 and pinned=?";
        str += " and not ((";
        str += "order_number";
        str += " like 'CustomOrder_%' or ";
        str += "order_number";
        str += "='_#') and ";
        str += "order_total";
        str += "=0) ";
        // Keeps orders that have order emails or have no shipment emails: 0 order emails with 2
        // shipment emails is dropped, and 0 with 0 is kept.
        str += " AND (";
        str += "order_emails_count";
        str += " > 0 OR ";
        str += "shipment_emails_count";
        str += " = 0 )";
        String query = str ;
        query += " and ";
        // The item filter clause is always appended; the order selection is optional and skipped
        // when buildOrderSelection returns null.
        query += buildFilterSelection("item", orderFilter);
        String select = buildOrderSelection(orderFilter, true);
        if (select != null) {
            String selection = query;
            selection += " and ";
            selection += select;
            query = selection;
        }

        // The implicit join yields one row per item of an order, so DISTINCT collapses an order
        // with three items back to one row; orders with no item row are left out.
        str = "select DISTINCT orders.* from orders,item where orders.";
        str +=  "href";
        str += " = ";
        str +=  "order_id";
        str += " and ";
        str += query;
        str += " order by ";
        str += "order_date";
        str += " DESC" ;
        query = str;

        Timber.tag("OrderDao").v("getAllOrders->query " + query);
        // Binds pinned=?: pinned selects pinned orders (1), otherwise unpinned ones (0).
        String[] selectionArgs = new String[]{orderFilter.pinned ? "1" : "0"};
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = helper.getWritableDatabase();
            cursor = database.rawQuery(query, selectionArgs);
            Timber.tag("OrderDao").v("getAllOrders cursor size " + cursor.getCount() + ", pinned " + orderFilter.pinned);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // A null cursor after a failure leaves the list empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                orders.add(readOrder(cursor));
            }
        }
        return Observable.fromIterable(orders);
    }


    /**
     * The orders the scraper still has to fetch: undeleted orders of merchant 1 whose
     * needsUpdate attribute is "true", those with prioritizeDownload "true" first, then the newest.
     * An empty list when none match or the query fails.
     */
    public List<Order> getLimitedOrders(OrderAttributeDao orderAttributeDao) {
        List<Order> orders = new ArrayList<>();
        String attributes = orderAttributeDao.getTableName();
        // Alias a keeps orders whose needsUpdate row holds true, and the order_attribute primary
        // key allows only one such row per order, so no order repeats. The ORDER BY subquery
        // compares prioritizeDownload with true, giving 1 or 0, and DESC puts 1 first; an order
        // without that row yields NULL, which SQLite sorts after 0 in descending order.
        String query = "select orders.* from orders, " + attributes + " a where a.order_id = orders.href"
                + " and a.attribute = ? and a.value = ? and orders.deleted = 0 and orders.merchant = ?"
                + " order by (select p.value from " + attributes + " p where p.order_id = orders.href"
                + " and p.attribute = ?) = ? DESC, order_date DESC";
        // Arguments bind in placeholder order: attribute name, its value, the merchant, then the
        // priority attribute and its value. The merchant is bound as the text 1, which the INTEGER
        // affinity of merchant converts before comparing.
        String[] selectionArgs = new String[]{"needsUpdate", "true", "1", "prioritizeDownload", "true"};
        Cursor cursor = null;
        try {
            cursor = helper.getWritableDatabase().rawQuery(query, selectionArgs);
            while (cursor.moveToNext()) {
                orders.add(readOrder(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orders;
    }

}
