/*
 * Persists price drop records in the item_price_drop table and reads them back joined with their
 * item and order rows. Writes go through upsert, which updates by href and inserts when nothing
 * matched; save and savePriceDrop both feed it, the latter after toContentValues flattens a
 * PriceDrop. Reads build a three-table select with buildQuery, then turn each row into a PriceDrop
 * with readPriceDrop, which also asks the passed MerchantDao2 for the merchant. Database errors
 * are caught and printed, so callers get an empty or partial list, null, 0 or -1 instead of an
 * exception.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welsavik.common.model.Item;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.PriceDrop;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ItemPriceDropDao extends AbstractDao {

    /**
     * Column definitions for item_price_drop; href is the primary key that upsert matches on, and
     * deleted defaults to 0, the value the read queries here filter on.
     */
    public abstract static class ItemPriceDropColumns{
        public static final Column HREF=new Column("href"," TEXT", "primary key");
        public static final Column ITEM_ID =new Column("item_id"," INTEGER", null);
        public static final Column STATUS =new Column("status"," TEXT", null);
        public static final Column AMOUNT =new Column("amount"," INTEGER", null);
        public static final Column EFFECTIVE_DATE =new Column("effective_date"," TEXT", null);
        public static final Column EXPIRY_DATE =new Column("expiry_date"," TEXT", null);
        public static final Column REQUESTED_DATE =new Column("requested_date"," TEXT", null);
        public static final Column REQUESTER =new Column("requester"," TEXT", null);
        public static final Column INVALID_REASON =new Column("invalid_reason"," TEXT", null);
        public static final Column RECEIVED_DATE =new Column("received_date"," TEXT", null);
        public static final Column DELETED =new Column("deleted"," INTEGER", "default 0");
    }

    public ItemPriceDropDao(final SQLiteOpenHelper helper) {
        super(helper);
    }

    @Override
    public void save(final ContentValues values) {
        // Rows are keyed by the "href" entry; when it is absent, upsert matches against the text
        // "null".
        upsert(values.getAsString("href"), values);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // Exceptions from execSQL are printed and swallowed, so table setup carries on without
        // this table.
        try{
            Timber.tag("ItemPriceDropDao").v("createTable");
            db.execSQL(createTableSql());
        }catch(Exception e){
            e.printStackTrace();

        }
    }

    @Override
    public List<Column> getColumns() {
        // Returns all eleven columns declared in ItemPriceDropColumns in a fresh list on each
        // call, with status placed before item_id.
        List<Column> columns=new ArrayList<Column>();
        columns.add(ItemPriceDropColumns.HREF);
        columns.add(ItemPriceDropColumns.STATUS);
        columns.add(ItemPriceDropColumns.ITEM_ID);
        columns.add(ItemPriceDropColumns.AMOUNT);
        columns.add(ItemPriceDropColumns.EFFECTIVE_DATE);
        columns.add(ItemPriceDropColumns.EXPIRY_DATE);
        columns.add(ItemPriceDropColumns.REQUESTED_DATE);
        columns.add(ItemPriceDropColumns.REQUESTER);
        columns.add(ItemPriceDropColumns.INVALID_REASON);
        columns.add(ItemPriceDropColumns.RECEIVED_DATE);
        columns.add(ItemPriceDropColumns.DELETED);
        return columns;
    }

    @Override
    public String getTableName() {
        return "item_price_drop";
    }

    public long savePriceDrop(PriceDrop priceDrop){
        ContentValues values = toContentValues(priceDrop);
        return upsert(priceDrop.getHref(), values);
    }

    // updates the row with this href, inserts it when none was updated; returns 1 on update, -1 on error
    public long upsert(final String href, final ContentValues values){
        final String where = "href" + " = ?";
        // String.valueOf turns a null href into the text "null", so a null key never matches an
        // SQL NULL.
        final String[] whereArgs = {String.valueOf(href)};
        SQLiteDatabase db = null;
        long id = 1;
        try{
            db = this.helper.getWritableDatabase();
            // href is the primary key, so at most one row can match and this count is 0 or 1.
            final int updatedRows = db.update(getTableName(), values, where, whereArgs);

            if(updatedRows==0){
                // insert returns the new row id, or -1 when it fails, so the result is 1 for an
                // update and the row id for an insert.
                id = db.insert(getTableName(), "null", values);
            }else{
                id = 1;
            }
        }catch (Exception e){
            e.printStackTrace();
            id = -1;
        }
        return id;
    }

    /**
     * Cross joins item, orders and item_price_drop and filters with the caller's clause, which
     * must carry the join conditions; without them, 3 items, 2 orders and 4 drops give 24 rows.
     * The three href columns come first so readPriceDrop can read them by position, since all
     * three tables have a column named href.
     */
    public String buildQuery(String where){
        String url = "select" + " " +
                "item_price_drop.href, " +
                "item.href, " +
                "orders.href, " +
                "item.*, " +
                "item_price_drop.*, " +
                "orders.* " + "from" + " " +
                "item," +
                "orders," +
                "item_price_drop";

        url += " where " + where;

        return url;
    }

    public List<PriceDrop> getAllPriceDrops(MerchantDao2 merchantDao){
        SQLiteDatabase db = null;
        List<PriceDrop> priceDrops=new ArrayList<PriceDrop>();
        Cursor cursor = null;
        try{
            // Joins drops to items by item_id and to orders by order_id, and skips deleted drops
            // and deleted items; a NULL status also fails the != 'TRACKING' test, so such rows are
            // left out too.
            String where = "item.href=item_id" + " and " +
                    "order_id" +"="+ "orders" +"."+ "href" +
                    " and item_price_drop.deleted = 0 " +
                    " and item.deleted = 0 " +
                    " and status != 'TRACKING' " ;

            String url = buildQuery(where);
            db = this.helper.getWritableDatabase();
            Timber.tag("ItemPriceDropDao").v("getAllPriceDrops->rawQuery: " + url);
            cursor = db.rawQuery(url, null);

            if (cursor != null) {
                Timber.tag("ItemPriceDropDao").v("getAllPriceDrops->cursor size : " + cursor.getCount() );

                // Each joined row becomes one PriceDrop; if reading a row throws, the catch below
                // still returns the drops read up to that point.
                while (cursor.moveToNext()) {
                    priceDrops.add(readPriceDrop(cursor, merchantDao));
                }
            }

            cursor.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        Timber.tag("ItemPriceDropDao").v("getAllPriceDrops " + priceDrops.size());

        return priceDrops;
    }

    public ContentValues toContentValues(PriceDrop priceDrop){
        final ContentValues values = new ContentValues();

        // getItem() must be non-null; item_id stores the item's key, which the read queries
        // compare with item.href.
        values.put("item_id", priceDrop.getItem().getKey());
        values.put("href", priceDrop.getHref());

        // Status is left out when null and amount when null or 0, so an update keeps the stored
        // values for them, while the dates, requester and reason below are always written and
        // overwrite the stored values even when null.
        if(priceDrop.getStatus() != null)
            values.put("status", priceDrop.getStatus().toString());

        if(priceDrop.getAmount() != null && priceDrop.getAmount()!=0)
            values.put("amount", priceDrop.getAmount());

        values.put("effective_date", priceDrop.getEffectiveDate());
        values.put("expiry_date", priceDrop.getExpiryDate());
        values.put("requested_date", priceDrop.getRequestedDate());
        values.put("received_date", priceDrop.getReceivedDate());
        values.put("requester", priceDrop.getRequester());
        values.put("invalid_reason", priceDrop.getInvalidReason());
        // deleted is put as a boolean, which Android binds as 1 or 0, matching the deleted = 0
        // filters.
        values.put("deleted", priceDrop.isDeleted());

        return values;
    }

    public PriceDrop getPriceDropByItemId(long id, MerchantDao2 merchantDao){
        SQLiteDatabase db = null;
        PriceDrop priceDrop=null;
        Cursor cursor = null;
        try{
            // Unlike getAllPriceDrops, this also returns TRACKING drops and drops whose item is
            // deleted; the id is appended to the SQL text as a number.
            String where = "item.href=item_id" + " and " +
                    "order_id" +"="+ "orders" +"."+ "href" +
                    " and item_price_drop.deleted = 0 " +
                    " and item_id" +  " ==  " +id;

            String url = buildQuery(where);
            db = this.helper.getWritableDatabase();
            Timber.tag("ItemPriceDropDao").v("getAllPriceDrops->rawQuery: " + url);
            cursor = db.rawQuery(url, null);

            if (cursor != null) {
                Timber.tag("ItemPriceDropDao").v("getAllPriceDrops->cursor size : " + cursor.getCount() );
                // Only the first matching row is read; priceDrop stays null when there is none or
                // the query fails.
                while (cursor.moveToNext()) {
                    priceDrop = readPriceDrop(cursor, merchantDao);
                    break;
                }
            }
            cursor.close();
        }catch(Exception e){
            e.printStackTrace();
        }

        return priceDrop;
    }

    // columns 0, 1 and 2 are the price drop, item and order hrefs selected first by buildQuery
    public final PriceDrop readPriceDrop(Cursor cursor, MerchantDao2 merchantDao){
        String href = cursor.getString(0);
        int price = cursor.getInt(cursor.getColumnIndexOrThrow("price"));
        String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        String imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
        String productUrl = cursor.getString(cursor.getColumnIndexOrThrow("product_url"));

        PriceDrop priceDrop=new PriceDrop();
        priceDrop.setProductImageUrl(imageUrl);
        priceDrop.setPrice(price);
        priceDrop.setProductDescription(description);
        priceDrop.setHref(href);
        priceDrop.setProductUrl(productUrl);
        priceDrop.setAmount(cursor.getInt(cursor.getColumnIndexOrThrow("amount")));
        priceDrop.setEffectiveDate(cursor.getString(cursor.getColumnIndexOrThrow("effective_date")));
        priceDrop.setExpiryDate(cursor.getString(cursor.getColumnIndexOrThrow("expiry_date")));
        priceDrop.setRequestedDate(cursor.getString(cursor.getColumnIndexOrThrow("requested_date")));
        priceDrop.setRequester(cursor.getString(cursor.getColumnIndexOrThrow("requester")));
        priceDrop.setReceivedDate(cursor.getString(cursor.getColumnIndexOrThrow("received_date")));
        priceDrop.setInvalidReason(cursor.getString(cursor.getColumnIndexOrThrow("invalid_reason")));
        priceDrop.setStatus(PriceDrop.Status.fromString(cursor.getString(cursor.getColumnIndexOrThrow("status"))));

        Item item=new Item();
        item.setPurchaseDate(cursor.getString(cursor.getColumnIndexOrThrow("purchase_date")));
        item.setPrice(cursor.getInt(cursor.getColumnIndexOrThrow("price")));
        // Column 1 holds item.href, read as a long and prefixed with a slash, so 42 becomes "/42";
        // the order href from column 2 is built the same way.
        item.setHref("/"+cursor.getLong(1));
        priceDrop.setItem(item);

        Order order = new Order();
        order.setOrderNumber(cursor.getString(cursor.getColumnIndexOrThrow("order_number")));
        order.setOrderDate(cursor.getString(cursor.getColumnIndexOrThrow("order_date")));
        order.setHref("/" + cursor.getLong(2));
        priceDrop.setOrder(order);

        // One merchant lookup per row through merchantDao, using the merchant id from the joined
        // row.
        long merchantId = cursor.getLong(cursor.getColumnIndexOrThrow("merchant"));
        priceDrop.setMerchant(merchantDao.getMerchant(merchantId));

        return priceDrop;
    }

    public int getSavedAmount(){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int amount = 0;
        try{
            // Sums amount over received, non-deleted drops; the aggregate yields one row, and
            // amount stays 0 if the query throws.
            String query = "select sum(amount) from item_price_drop where deleted = 0 and " +
                    "status = 'RECEIVED'";
            db = this.helper.getWritableDatabase();
            Timber.tag("ItemPriceDropDao").v("getSavedAmount->rawQuery: " + query);
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    amount = cursor.getInt(0);
                    Timber.tag("ItemPriceDropDao").v("amount " + amount);
                }
            }
            cursor.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return amount;
    }
}
