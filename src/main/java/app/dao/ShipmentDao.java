/*
 * Maps Shipment objects to rows of the shipments SQLite table and back, and runs the queries that
 * split shipments into active and past lists. toContentValues flattens a Shipment into
 * ContentValues, addOrUpdate writes them keyed by href, and cursorToShipment rebuilds a Shipment
 * from any cursor that carries the table's columns. The list queries build raw SQL from the
 * DELIVERED status code, today's date string and a create_time cutoff parsed from the filter's
 * activeSinceDate, then append the filter clauses built by the parent class. Errors in the
 * database calls are caught and printed, giving null, 0, 1 or empty results; only a malformed
 * activeSinceDate surfaces, as a ParseException.
 */
package app.dao;

import timber.log.Timber;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.welsavik.common.model.Shipment;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.common.utils.SortHelper;

import io.reactivex.Observable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Owns the "shipments" table and all queries touching it.
 */
public class ShipmentDao extends AbsOrderSelectionDao {

    /**
     * Each Column holds the SQL name, the type with a leading space, and an optional constraint.
     * href is the INTEGER primary key. Flags such as deleted, scrape_error, share_received and
     * returned are INTEGER 0/1 defaulting to 0. Every date and estimate is kept as TEXT, so
     * comparisons on them in the queries below are string comparisons.
     */
    public abstract static class ShipmentColumns implements BaseColumns {
        public static final AbstractDao.Column href = new AbstractDao.Column("href", " INTEGER", "primary key");
        public static final AbstractDao.Column statusCode = new AbstractDao.Column("status_code", " INTEGER", "default 0");
        public static final AbstractDao.Column statusDescription = new AbstractDao.Column("status_description", " TEXT", null);
        public static final AbstractDao.Column destinationLocationString = new AbstractDao.Column("destination_location_string", " TEXT", null);
        public static final AbstractDao.Column destinationPostalCode = new AbstractDao.Column("destination_postal_code", " TEXT", null);
        public static final AbstractDao.Column originalLocationString = new AbstractDao.Column("original_location_string", " TEXT", null);
        public static final AbstractDao.Column originalPostalCode = new AbstractDao.Column("original_postal_code", " TEXT", null);
        public static final AbstractDao.Column currentLocationString = new AbstractDao.Column("current_location_string", " TEXT", null);
        public static final AbstractDao.Column currentPostalCode = new AbstractDao.Column("current_postal_code", " TEXT", null);
        public static final AbstractDao.Column trackingNumber = new AbstractDao.Column("tracking_number", " TEXT", null);
        public static final AbstractDao.Column trackingUrl = new AbstractDao.Column("tracking_url", " TEXT", null);
        public static final AbstractDao.Column merchantTrackingUrl = new AbstractDao.Column("merchant_tracking_url", " TEXT", null);
        public static final AbstractDao.Column shipperName = new AbstractDao.Column("shipper_name", " TEXT", null);
        public static final AbstractDao.Column shipperHref = new AbstractDao.Column("shipper_href", " TEXT", null);
        public static final AbstractDao.Column shippingDate = new AbstractDao.Column("shipping_date", " TEXT", null);
        public static final AbstractDao.Column receivedDate = new AbstractDao.Column("received_date", " TEXT", null);
        public static final AbstractDao.Column shippingEstimateMin = new AbstractDao.Column("shipping_estimate_min", " TEXT", null);
        public static final AbstractDao.Column shippingEstimateMax = new AbstractDao.Column("shipping_estimate_max", " TEXT", null);
        public static final AbstractDao.Column deliveryEstimateMin = new AbstractDao.Column("delivery_estimate_min", " TEXT", null);
        public static final AbstractDao.Column deliveryEstimateMax = new AbstractDao.Column("delivery_estimate_max", " TEXT", null);
        public static final AbstractDao.Column deleted = new AbstractDao.Column("deleted", " INTEGER", "default 0");
        public static final AbstractDao.Column sortingDate = new AbstractDao.Column("sorting_date", " TEXT", null);
        public static final AbstractDao.Column scrapeError = new AbstractDao.Column("scrape_error", " INTEGER", "default 0");
        public static final AbstractDao.Column scrapeShipper = new AbstractDao.Column("scrape_shipper", " TEXT", null);
        public static final AbstractDao.Column description = new AbstractDao.Column("description", " TEXT", null);
        public static final AbstractDao.Column shareReceived = new AbstractDao.Column("share_received", " INTEGER", "default 0");
        public static final AbstractDao.Column createTime = new AbstractDao.Column("create_time", " INTEGER", null);
        public static final AbstractDao.Column returned = new AbstractDao.Column("returned", " INTEGER", "default 0");
    }

    @Override
    public String getTableName() {
        return "shipments";
    }

    /**
     * Lists every column declared in ShipmentColumns, with the two estimate pairs in max-then-min
     * order. cursorToShipment looks columns up by name, so this order does not affect how rows are
     * read back.
     */
    @Override
    public List<AbstractDao.Column> getColumns() {
        List<AbstractDao.Column> columns = new ArrayList<>();
        columns.add(ShipmentColumns.href);
        columns.add(ShipmentColumns.statusCode);
        columns.add(ShipmentColumns.statusDescription);
        columns.add(ShipmentColumns.destinationLocationString);
        columns.add(ShipmentColumns.destinationPostalCode);
        columns.add(ShipmentColumns.originalLocationString);
        columns.add(ShipmentColumns.originalPostalCode);
        columns.add(ShipmentColumns.currentLocationString);
        columns.add(ShipmentColumns.currentPostalCode);
        columns.add(ShipmentColumns.trackingNumber);
        columns.add(ShipmentColumns.trackingUrl);
        columns.add(ShipmentColumns.merchantTrackingUrl);
        columns.add(ShipmentColumns.shipperName);
        columns.add(ShipmentColumns.shipperHref);
        columns.add(ShipmentColumns.shippingDate);
        columns.add(ShipmentColumns.receivedDate);
        columns.add(ShipmentColumns.shippingEstimateMax);
        columns.add(ShipmentColumns.shippingEstimateMin);
        columns.add(ShipmentColumns.deliveryEstimateMax);
        columns.add(ShipmentColumns.deliveryEstimateMin);
        columns.add(ShipmentColumns.deleted);
        columns.add(ShipmentColumns.sortingDate);
        columns.add(ShipmentColumns.scrapeError);
        columns.add(ShipmentColumns.scrapeShipper);
        columns.add(ShipmentColumns.description);
        columns.add(ShipmentColumns.shareReceived);
        columns.add(ShipmentColumns.returned);
        columns.add(ShipmentColumns.createTime);
        return columns;
    }


    public ShipmentDao(SQLiteOpenHelper helper) {
        super(helper);
    }


    @Override
    public void createTable(SQLiteDatabase db) {
        // Both statements share one try block, so if creating the table throws, the
        // tracking_number index is not attempted either. The exception is only printed, and the
        // caller never sees it.
        try {
            db.execSQL(createTableSql());
            String tackIndex = "CREATE INDEX tacking_number_index ON shipments( " + "tracking_number" + ")";
            db.execSQL(tackIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save(ContentValues values) {
        // Uses the id that requireId takes from the values as the href for addOrUpdate's
        // update-or-insert.
        long id = requireId(values);
        addOrUpdate(id, values);
    }


    /**
     * Keys are written only for the parts that are present. When status, destination address,
     * shipper or an estimate is null, its columns are left out of the values rather than set to
     * NULL. An update therefore keeps whatever those columns already held, and an insert falls
     * back to the column defaults (for example, status_code 0).
     */
    public static ContentValues toContentValues(Shipment shipment) {
        ContentValues values = new ContentValues();
        values.put("href", Long.valueOf(shipment.getKey()));

        Shipment.Status status = shipment.getStatus();
        if (status != null) {
            values.put("status_code", Integer.valueOf(status.getCode()));
            values.put("status_description", status.getDescription());
        }

        Shipment.Address address = shipment.getDestinationAddress();
        if (address != null) {
            values.put("destination_location_string", address.getLocationString());
            values.put("destination_postal_code", address.getPostalCode());
        }

        values.put("tracking_number", shipment.getTrackingNumber());
        values.put("tracking_url", shipment.getTrackingUrl());
        values.put("merchant_tracking_url", shipment.getMerchantTrackingUrl());

        Shipment.Shipper shipper = shipment.getShipper();
        if (shipper != null) {
            values.put("shipper_name", shipper.getName());
            values.put("shipper_href", shipper.getHref());
        }

        values.put("shipping_date", shipment.getShippingDate());
        values.put("received_date", shipment.getReceivedDate());
        // Sort by received date, then shipping date, then creation time
        if (shipment.getReceivedDate() != null) {
            values.put("sorting_date", shipment.getReceivedDate());
        } else if (shipment.getShippingDate() != null) {
            values.put("sorting_date", shipment.getShippingDate());
        } else {
            Timber.tag("ShipmentDao").v("shipment create time " + shipment.getCreateTime() + ", href " + shipment.getKey());
            // Reached only when both received and shipping dates are null. A create time that
            // DateUtils.createDate turns into a Date is formatted with DateUtils.format; otherwise
            // the fixed literal is stored so that sorting_date is never left empty.
            Date date = DateUtils.createDate(shipment.getCreateTime());
            if (date != null) {
                values.put("sorting_date", DateUtils.format(date));
            } else {
                values.put("sorting_date", "2006-01-01");
            }
        }

        // Min and max are written as a pair from the same Estimate, so a stored row has both
        // estimate columns set together or neither taken from this shipment.
        Shipment.Estimate shipping = shipment.getShippingEstimate();
        if (shipping != null) {
            values.put("shipping_estimate_min", shipping.getMinDate());
            values.put("shipping_estimate_max", shipping.getMaxDate());
        }

        Shipment.Estimate delivery = shipment.getDeliveryEstimate();
        if (delivery != null) {
            values.put("delivery_estimate_min", delivery.getMinDate());
            values.put("delivery_estimate_max", delivery.getMaxDate());
        }

        // Booleans become 1 or 0, matching the INTEGER flag columns that cursorToShipment reads
        // back with == 1.
        values.put("deleted", shipment.isDeleted() ? 1 : 0);
        values.put("scrape_error", shipment.hasScrapeError() ? 1 : 0);
        values.put("scrape_shipper", shipment.getScrapeShipper());
        values.put("description", shipment.getDescription());
        values.put("share_received", shipment.isReceived() ? 1 : 0);
        values.put("returned", shipment.isReturned() ? 1 : 0);
        values.put("create_time", Long.valueOf(shipment.getCreateTime()));
        values.put("returned", shipment.isReturned() ? 1 : 0);
        return values;
    }

    // Updates the row with the given href, inserting it when no row matched
    public long addOrUpdate(long id, ContentValues values) {
        // Tries an UPDATE first, and uses the update's row count to decide whether an INSERT is
        // needed, so calling this repeatedly for the same href never creates a second row.
        Timber.tag("ShipmentDao").v("addShipment " + values);
        // The return value stays 1 when an existing row was updated or when an exception was
        // caught. It becomes the new row ID after an insert, or -1 if SQLite's insert fails.
        long result = 1;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // id is a long, so concatenating it into the clause yields a plain numeric comparison
            // such as href=42.
            String where = "href=" + id;
            int update = db.update("shipments", values, where, null);
            if (update == 0) {
                result = db.insert("shipments", "null", values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Converts the shipment and writes it under its key, which becomes the href used in the WHERE
     * clause of the update.
     */
    public long addShipment(Shipment shipment) {
        return addOrUpdate(shipment.getKey(), toContentValues(shipment));
    }


    /**
     * Builds a suffix that starts with " and ", to be appended to an existing WHERE clause.
     * sortingDateFrom is the inclusive lower bound on sorting_date and sortingDateTo the inclusive upper
     * bound. With both null the result is an empty string. Values pass through sqlEscapeString, so
     * they arrive quoted and escaped.
     */
    public String buildDateFilter(OrderFilter filter) {
        String result = "";

        if (filter.sortingDateFrom != null) {
            result += " and ";
            result += "sorting_date" + ">=" + DatabaseUtils.sqlEscapeString(filter.sortingDateFrom);
        }

        if (filter.sortingDateTo != null) {
            result += " and ";
            result += "sorting_date" + "<=" + DatabaseUtils.sqlEscapeString(filter.sortingDateTo);
        }

        return result;
    }

    /**
     * Builds the shared-shipment half of the past-shipments query. It selects non-deleted rows
     * with share_received=1 that match the same past condition used in getPastShipments, but it
     * appends no date, item or order filter.
     */
    public final String buildDeliveredQuery(String activeSinceDate) throws ParseException {
        int delivered = Shipment.ShipmentStatus.DELIVERED.getValue();
        String today = DateUtils.getToday();
        // activeSinceDate is parsed as a yyyy-MM-dd day and used as the create_time cutoff, compared
        // directly against create_time, so create_time is expected in the same millisecond unit as
        // Date.getTime(). A string in another form throws ParseException.
        long beforeDay = parseDateMillis(activeSinceDate);

        String delete = "shipments.deleted=0";
        // A non-delivered shipment counts as past once it has a received date, or once it was
        // created before the cutoff. A row whose create_time is NULL fails the < comparison in
        // SQL, so without a received date it never lands here.
        String inActive = "status_code!= " + delivered + " and " +
            "(received_date is not null or create_time<" + beforeDay + ")";
        // received_date is compared as text against DateUtils.getToday(), so both must be in the
        // same sortable string form. A delivered shipment received today is not past yet, because
        // the test is strictly less than.
        String active = "status_code= " + delivered + " and " +
            "received_date<'" + today + "'";
        String where = delete + " and ((" + inActive + ")  or (" + active + "))";

        String sql = "select DISTINCT shipments.* from shipments where share_received=1 and " + where;

        return sql;
    }

    /**
     * Returns non-deleted past shipments linked through shipment_to_item to items that pass the
     * filter, unioned with the shared past shipments from buildDeliveredQuery. The whole list is
     * loaded before the Observable is returned, and it emits synchronously from memory.
     */
    public Observable<Shipment> getPastShipments(AbsOrderSelectionDao.OrderFilter filter) throws ParseException {

        List<Shipment> shipments = new ArrayList<>();
        int statusInt = Shipment.ShipmentStatus.DELIVERED.getValue();
        String today = DateUtils.getToday();
        // The cutoff is parsed before the try block, so a malformed activeSinceDate throws
        // ParseException to the caller instead of producing an empty result.
        long start = parseDateMillis(filter.activeSinceDate);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            String delete = "shipments.deleted=0";
            String inActive = "status_code!= " + statusInt + " and " +
                "(received_date is not null or create_time<" + start + ")";
            String active = "status_code= " + statusInt + " and " +
                "received_date<'" + today + "'";
            String where = delete + " and ((" + inActive + ")  or (" + active + "))";
            where += buildDateFilter(filter);
            where += " AND " + buildFilterSelection("item", filter);
            // buildOrderSelection may return null, in which case no order clause is added. The
            // item and order clauses are appended verbatim after the date filter.
            String orderS = buildOrderSelection(filter, false);
            if (orderS != null) {
                where += " AND " + orderS;
            }

            // In SQLite, the final ORDER BY applies to the whole UNION, so own and shared rows
            // come back merged, newest sorting_date first. UNION also drops rows that appear in
            // both halves.
            String sql = "select DISTINCT shipments.* from shipments,shipment_to_item,item,orders where " +
                "shipments.href = shipment_id and item_id = item.href and " +
                where + " union " + buildDeliveredQuery(filter.activeSinceDate) + " order by sorting_date DESC";

            Timber.tag("ShipmentDao").v("getPastShipments, query " + sql);
            cursor = db.rawQuery(sql, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            cursor = null;
        }

        // A null cursor here means the query threw, and it results in an empty Observable.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Shipment shipment = cursorToShipment(cursor);
                shipments.add(shipment);
            }
            cursor.close();
        }
        Timber.tag("ShipmentDao").v("getPastShipments size " + shipments.size());
        return Observable.fromIterable(shipments);
    }


    /**
     * Reads every value by column name with getColumnIndexOrThrow, so the cursor must include all
     * of these columns (for example, from shipments.* or toStringArray()). Otherwise an
     * IllegalArgumentException is thrown. The cursor must already be positioned on a row, and it
     * is not moved or closed here.
     */
    public Shipment cursorToShipment(Cursor cursor) {
        String min = cursor.getString(cursor.getColumnIndexOrThrow("shipping_estimate_min"));
        String max = cursor.getString(cursor.getColumnIndexOrThrow("shipping_estimate_max"));
        // The estimates, shipper and address are always created as non-null objects, even when all
        // of their columns are NULL. So a shipment saved without a shipper reads back with a
        // Shipper whose fields are null.
        Shipment.Estimate shippingEstimate = new Shipment.Estimate(min, max);

        String min2 = cursor.getString(cursor.getColumnIndexOrThrow("delivery_estimate_min"));
        String max2 = cursor.getString(cursor.getColumnIndexOrThrow("delivery_estimate_max"));
        Shipment.Estimate deliveryEstimate = new Shipment.Estimate(min2, max2);

        Shipment shipment = new Shipment();
        shipment.setShippingEstimate(shippingEstimate);
        shipment.setDeliveryEstimate(deliveryEstimate);
        // href is read as a string and passed to setHref, while toContentValues writes it from
        // getKey().
        String href = cursor.getString(cursor.getColumnIndexOrThrow("href"));
        shipment.setHref(href);

        int statusCode = cursor.getInt(cursor.getColumnIndexOrThrow("status_code"));
        String status = cursor.getString(cursor.getColumnIndexOrThrow("status_description"));
        shipment.setStatus(new Shipment.Status(statusCode, status));

        Shipment.Shipper shipper = new Shipment.Shipper();
        shipper.setHref(cursor.getString(cursor.getColumnIndexOrThrow("shipper_href")));
        shipper.setName(cursor.getString(cursor.getColumnIndexOrThrow("shipper_name")));
        shipment.setShipper(shipper);
        Shipment.Address address = new Shipment.Address();
        address.setLocationString(
            cursor.getString(cursor.getColumnIndexOrThrow("destination_location_string")));
        address.setPostalCode(
            cursor.getString(cursor.getColumnIndexOrThrow("destination_postal_code")));
        shipment.setDestinationAddress(address);
        String received = cursor.getString(cursor.getColumnIndexOrThrow("received_date"));
        shipment.setReceivedDate(received);
        String shipping = cursor.getString(cursor.getColumnIndexOrThrow("shipping_date"));
        shipment.setShippingDate(shipping);
        shipment.setTrackingNumber(cursor.getString(cursor.getColumnIndexOrThrow("tracking_number")));
        shipment.setTrackingUrl(cursor.getString(cursor.getColumnIndexOrThrow("tracking_url")));
        shipment.setMerchantTrackingUrl(
            cursor.getString(cursor.getColumnIndexOrThrow("merchant_tracking_url")));
        shipment.setScrapeError(
            cursor.getInt(cursor.getColumnIndexOrThrow("scrape_error")) == 1);
        shipment.setScrapeShipper(
            cursor.getString(cursor.getColumnIndexOrThrow("scrape_shipper")));
        shipment.setDescription(
            cursor.getString(cursor.getColumnIndexOrThrow("description")));
        shipment.setReceived(
            cursor.getInt(cursor.getColumnIndexOrThrow("share_received")) == 1);
        shipment.setCreateTime(
            cursor.getLong(cursor.getColumnIndexOrThrow("create_time")));
        shipment.setReturned(cursor.getInt(cursor.getColumnIndexOrThrow("returned")) == 1);
        return shipment;
    }


    /**
     * Returns null when no non-deleted row has this href, when the query fails, or when mapping
     * the row throws. The cursor is closed in every case.
     */
    public Shipment getShipmentByHref(long href) {
        Shipment result = null;
        Cursor cursor = null;
        try {
            cursor = queryByHref(href);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                result = cursorToShipment(cursor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public Shipment getShipmentByTrackingNumber(String trackingNumber) {
        Shipment result = null;
        Cursor cursor = null;
        try {
            // A null or empty tracking number skips the query entirely, leaves the cursor null,
            // and makes the method return null.
            if (!TextUtils.isEmpty(trackingNumber)) {
                cursor = queryByTrackingNumber(trackingNumber);

            }
            // If several non-deleted rows share the tracking number, the first row the query
            // returns is used. The query has no ORDER BY, so which row that is is not fixed.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursorToShipment(cursor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Builds the active list from two separate queries, own item-linked shipments and shared ones,
     * concatenates them and sorts them in memory with SortHelper.comparatorActiveShipments. No SQL
     * ordering is used here.
     */
    public Observable<Shipment> getActiveShipments(AbsOrderSelectionDao.OrderFilter filter) throws ParseException {
        List<Shipment> shipments = new ArrayList<>();
        int statusInt = Shipment.ShipmentStatus.DELIVERED.getValue();
        String today = DateUtils.getToday();
        // Parsing happens before either query runs, so a bad activeSinceDate throws ParseException
        // and nothing is queried.
        long start = parseDateMillis(filter.activeSinceDate);

        List<Shipment> ownList = getOwnActiveShipments(start, statusInt, filter, today);
        shipments.addAll(ownList);

        List<Shipment> shareList = getSharedActiveShipments(start, statusInt, filter, today);
        shipments.addAll(shareList);

        Collections.sort(shipments, SortHelper.comparatorActiveShipments);
        return Observable.fromIterable(shipments);
    }

    /**
     * Converts a yyyy-MM-dd string into epoch milliseconds through DateUtils.parse. This value is
     * compared directly against create_time in every query that uses the cutoff.
     */
    public long parseDateMillis(String date) throws ParseException {
        Date d = DateUtils.parse(date, "yyyy-MM-dd");
        return d.getTime();
    }

    public final Cursor queryByHref(long href) {
        // Soft-deleted rows (deleted=1) are excluded, so a row that still exists with the deleted
        // flag set is reported as not found.
        String selection = "href= ? and deleted=0";
        String[] selectionArgs = {String.valueOf(href)};

        Cursor cursor = null;
        try {
            // The caller owns the returned cursor and must close it. On failure this returns null
            // instead of throwing.
            cursor = helper.getWritableDatabase().query("shipments", toStringArray(), selection,
                selectionArgs, null, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            cursor = null;
        }
        return cursor;
    }

    public final Cursor queryByTrackingNumber(String trackingNumber) {
        // COLLATE NOCASE makes the match case-insensitive for ASCII letters, and the tracking
        // number is bound as a parameter rather than concatenated into the SQL.
        String sql = "select * from shipments where " +
            "tracking_number" + "= ? COLLATE NOCASE and " + "deleted" + "=0;";

        String[] selectionArgs = {trackingNumber};

        Cursor cursor = null;
        try {

            cursor =
                helper.getWritableDatabase().rawQuery(sql, selectionArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
            cursor = null;
        }
        return cursor;
    }

    /**
     * expiredDate is the create_time cutoff in milliseconds. Rows created at or after it, or with
     * no create_time, stay active while they have no received date and are not delivered.
     */
    private List<Shipment> getOwnActiveShipments(
        long expiredDate, int statusInt, AbsOrderSelectionDao.OrderFilter filter, String today) {
        List<Shipment> shipments = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = helper.getWritableDatabase();

            String delete = "shipments.deleted=0";
            // This is the complement of the past condition. Example with cutoff C: a non-delivered
            // row with received_date NULL and create_time C+1 is active here, while the same row
            // with create_time C-1 is past.
            String inActive = "status_code!= " + statusInt + " and " +
                "(received_date is null and " +
                "( create_time is null or " +
                "create_time>=" + expiredDate + ")";
            String active = "status_code= " + statusInt + " and " +
                "received_date>='" + today + "'";
            // The parentheses group as deleted=0 and ((not delivered and no received date and
            // fresh) or (delivered and received_date>=today)). The appended date, item and order
            // clauses therefore narrow both branches.
            String where = delete + " and ((" + inActive + "))  or (" + active + "))";
            where +=  buildDateFilter(filter);
            where +=  " AND " + buildFilterSelection("item", filter);
            String orderS = buildOrderSelection(filter, false);
            if (orderS != null) {
                where += " AND " + orderS;
            }

            // shipments.href is joined to shipment_id and item_id to item.href, so a shipment with
            // no linked item never appears in this list. DISTINCT collapses the duplicates
            // produced when one shipment is linked to several items.
            String sql = "select DISTINCT shipments.* from shipments,shipment_to_item,item,orders where " +
                "shipments.href = shipment_id and item_id = item.href and " + where;

            cursor = db.rawQuery(sql, null);
            Timber.tag("ShipmentDao").v("getOwnActiveShipments query : " + sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Shipment shipment = cursorToShipment(cursor);
                    shipments.add(shipment);
                }
                Timber.tag("ShipmentDao").v("getOwnActiveShipments count "
                    + shipments.size() + ", today " + today);
            }
        } catch (Exception ex) {
            // Any failure is logged and yields the shipments mapped so far, often an empty list,
            // rather than an exception.
            Timber.tag("ShipmentDao").e("error " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return shipments;
    }

    /**
     * Uses the same active condition as getOwnActiveShipments, but selects only rows with
     * share_received=1 and uses no item join. Only the date filter is applied; the item and order
     * selections from the filter are not.
     */
    private List<Shipment> getSharedActiveShipments(
        long expiredDate, int statusInt, AbsOrderSelectionDao.OrderFilter filter, String today) {
        List<Shipment> shipments = new ArrayList<>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            String delete = "shipments.deleted=0";
            String inActive = "status_code!= " + statusInt + " and " +
                "(received_date is null and ( " +
                "create_time is null or " +
                "create_time>=" + expiredDate + ")";
            String active = "status_code= " + statusInt + " and " +
                "received_date>='" + today + "'";
            String where = delete + " and ((" + inActive + "))  or (" + active + "))";
            where += buildDateFilter(filter);

            // Without the join, a shared shipment appears here whether or not it is linked to any
            // item.
            String sql = "select DISTINCT shipments.* from shipments where share_received=1 and " + where;

            cursor = db.rawQuery(sql, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Shipment shipment = cursorToShipment(cursor);
                    shipments.add(shipment);
                }

                Timber.tag("ShipmentDao").v("getSharedActiveShipments count "
                    + shipments.size() + ", today " + today);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return shipments;
    }

    /**
     * Removes the shipment row for good. Returns the number of rows deleted, 0 on failure.
     */
    public int deleteByHref(long href) {
        try {
            // Deletes the row whatever its deleted flag is, unlike the queries above, which only
            // skip rows with deleted=1.
            return helper.getWritableDatabase().delete("shipments", "href= ?",
                new String[]{String.valueOf(href)});
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }
}
