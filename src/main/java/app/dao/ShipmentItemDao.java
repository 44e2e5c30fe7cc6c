/*
 * Maintains the many-to-many link between shipments and items in a SQLite table keyed by both ids.
 * Links are written through upsertLink, which both save and linkItem reach. Reads go two ways.
 * From a shipment to its item ids, getItemsByShipmentId resolves them into full items with the
 * passed item, category and order DAOs. From an item to its shipment ids, the two find methods
 * resolve them through the shipment DAO. Database errors are printed and give empty, null or zero
 * results.
 */
package app.dao;

import timber.log.Timber;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welsavik.common.model.Item;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;

import java.util.ArrayList;
import java.util.List;

public class ShipmentItemDao extends AbstractDao {

    public ShipmentItemDao(SQLiteOpenHelper mDbHelper) {
        super(mDbHelper);
    }

    @Override
    public void save(ContentValues values) {
        upsertLink(values);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE shipment_to_item (" +
                            "shipment_id INTEGER," +
                            "item_id INTEGER, PRIMARY KEY (shipment_id, item_id ))");

            // The index on shipment_id serves the per-shipment lookups in queryItemIdsCursor.
            db.execSQL("CREATE INDEX shipment_to_item_index ON " +
                            "shipment_to_item( shipment_id)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long linkItem(long shipmentId, long itemId) {
        return upsertLink(buildValues(shipmentId, itemId));
    }

    /**
     * Returns the new row id from insert when no link matched, otherwise 1; ids 3 and 8 build the
     * match "shipment_id = 3 and item_id = 8".
     */
    public long upsertLink(ContentValues values) {
        String on = "shipment_id" + " = " + values.getAsLong("shipment_id").longValue()
                + " and " + "item_id" + " = " + values.getAsLong("item_id").longValue();
        try {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            // Zero updated rows means the link is new, so it is inserted instead.
            if (db.update("shipment_to_item", values, on, null) == 0) {
                return db.insert("shipment_to_item", "null", values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Returns the number of links removed for the shipment, or 0 after a failure.
     */
    public int deleteByShipmentId(long shipmentId) {
        String where = "shipment_id= ?";
        String[] whereArgs = new String[]{String.valueOf(shipmentId)};
        try {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            return db.delete("shipment_to_item", where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public final Cursor queryItemIdsCursor(long shipmentId) {
        String[] columns = new String[]{"item_id"};
        String[] selArgs = new String[]{String.valueOf(shipmentId)};
        try {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            return db.query("shipment_to_item", columns, "shipment_id= ?", selArgs, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each item id is resolved one at a time. The item row is loaded with the order filter
     * applied, then its order is fetched, so items whose order is missing or deleted are dropped.
     * Any error ends the loop, and the items collected so far are returned.
     */
    public List<Item> getItemsByShipmentId(long shipmentId, ItemDao itemDao, CategoryDao categoryDao, OrderDao orderDao, AbsOrderSelectionDao.OrderFilter orderFilter) {
        List<Item> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = queryItemIdsCursor(shipmentId);
            Timber.tag("ShipmentToItemDao").v("getItemsByShipmentId " + cursor.getCount());
            while (cursor.moveToNext()) {
                long itemId = cursor.getLong(cursor.getColumnIndexOrThrow("item_id"));
                // An empty or null cursor from itemDao leaves this item out of the list.
                Cursor itemCursor = itemDao.getItemCursor(itemId, orderFilter);
                if (itemCursor != null) {
                    if (itemCursor.getCount() != 0) {
                        itemCursor.moveToFirst();
                        long orderId = itemCursor.getLong(itemCursor.getColumnIndex("order_id"));
                        Order order = orderDao.getOrder(orderId);
                        // Items of missing or deleted orders are skipped
                        if (order != null && !order.isDeleted()) {
                            // The item cursor is already on its first row when it is handed to
                            // readItem.
                            items.add(itemDao.readItem(itemCursor, categoryDao));
                        }
                    }
                    itemCursor.close();
                }
            }
            cursor.close();
        } catch (Exception pE) {
            pE.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The list is returned from finally, so it is the result whether or not an exception
            // was caught.
            Timber.tag("ShipmentToItemDao").v("return items, size " + items.size());
            return items;
        }
    }

    /**
     * Walks the item's shipments in cursor order and returns the first that exists and is marked
     * returned, or null if none does.
     */
    public Shipment findReturnedShipment(long itemId, ShipmentDao shipmentDao) {
        Shipment returnShipment = null;
        try {
            Cursor cursor = queryShipmentIdsCursor(itemId);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long shipmentId = cursor.getLong(cursor.getColumnIndexOrThrow("shipment_id"));
                    Shipment shipment = shipmentDao.getShipmentByHref(shipmentId);
                    if (shipment != null && shipment.isReturned()) {
                        returnShipment = shipment;
                        break;
                    }
                }
                cursor.close();
            }
        } catch (Exception pE) {
            pE.printStackTrace();
        }
        return returnShipment;
    }

    /**
     * Same walk as findReturnedShipment, but returns the first existing shipment not marked
     * returned, or null.
     */
    public Shipment findUnreturnedShipment(long itemId, ShipmentDao shipmentDao) {
        Shipment returnShipment = null;
        try {
            Cursor cursor = queryShipmentIdsCursor(itemId);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long shipmentId = cursor.getLong(cursor.getColumnIndexOrThrow("shipment_id"));
                    Shipment shipment = shipmentDao.getShipmentByHref(shipmentId);
                    if (shipment != null && !shipment.isReturned()) {
                        returnShipment = shipment;
                        break;
                    }
                }
                cursor.close();
            }
        } catch (Exception pE) {
            pE.printStackTrace();
        }
        return returnShipment;
    }

    /**
     * Reverse lookup of the link table by item; the caller closes the cursor, and null means the
     * query failed.
     */
    public final Cursor queryShipmentIdsCursor(long itemId) {
        String[] columns = new String[]{"shipment_id"};
        String[] selArgs = new String[]{String.valueOf(itemId)};
        try {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            return db.query("shipment_to_item", columns, "item_id= ?", selArgs, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the value set that upsertLink and save expect.
     */
    public ContentValues buildValues(long shipmentId, long itemId) {
        ContentValues values = new ContentValues();
        values.put("shipment_id", Long.valueOf(shipmentId));
        values.put("item_id", Long.valueOf(itemId));
        return values;
    }

    @Override
    public String getTableName() {
        return "shipment_to_item";
    }
}
