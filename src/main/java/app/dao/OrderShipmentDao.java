/*
 * Keeps a many-to-many link table between order ids and shipment ids, with one row per pair. Links
 * are written through upsertLink or save, and both go through upsert. They are read back from
 * either side with queryShipmentIds or queryOrderIds. findOrderByShipment follows a shipment's
 * links to the first order that orderDao can load, and deleteByShipment drops every link of one
 * shipment. Database errors are printed and turned into null, 0 or 1 return values instead of
 * being thrown.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welsavik.common.model.Order;

public class OrderShipmentDao extends AbstractDao {
    public OrderShipmentDao(SQLiteOpenHelper sQLiteOpenHelper) {
        super(sQLiteOpenHelper);
    }

    @Override
    public void save(ContentValues contentValues) {
        upsert(contentValues);
    }

    @Override
    public void createTable(SQLiteDatabase sQLiteDatabase) {
        try {
            // The composite primary key allows each (order, shipment) pair only once, and the two
            // indexes serve lookups from either side. An exception from any statement skips the
            // statements after it and is only printed.
            sQLiteDatabase.execSQL("CREATE TABLE order_to_shipments (order_id INTEGER,shipment_id INTEGER, PRIMARY KEY (order_id, shipment_id ))");
            sQLiteDatabase.execSQL("CREATE INDEX order_to_shipment_index ON order_to_shipments( order_id)");
            sQLiteDatabase.execSQL("CREATE INDEX shipment_to_order_index ON order_to_shipments( shipment_id)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTableName() {
        return "order_to_shipments";
    }

    public ContentValues toContentValues(long orderId, long shipmentId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("order_id", Long.valueOf(orderId));
        contentValues.put("shipment_id", Long.valueOf(shipmentId));
        return contentValues;
    }

    public long upsertLink(long orderId, long shipmentId) {
        return upsert(toContentValues(orderId, shipmentId));
    }

    // Updates the link row, inserting it when no row matched; errors also report 1.
    public long upsert(ContentValues contentValues) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("order_id");
        stringBuilder.append(" = ");
        // Both keys must be present: getAsLong returns null for a missing key, and unboxing it
        // here throws NullPointerException outside the try below. For order 7 and shipment 9 the
        // clause is "order_id = 7 and shipment_id = 9".
        stringBuilder.append(contentValues.getAsLong("order_id").longValue());
        stringBuilder.append(" and ");
        stringBuilder.append("shipment_id");
        stringBuilder.append(" = ");
        stringBuilder.append(contentValues.getAsLong("shipment_id").longValue());
        String stringBuilder2 = stringBuilder.toString();
        try {
            SQLiteDatabase writableDatabase = helper.getWritableDatabase();
            // The update writes back the same key values, so a nonzero count only means the pair
            // already exists; otherwise insert returns the new row id or -1.
            if (writableDatabase.update("order_to_shipments", contentValues, stringBuilder2, null) != 0) {
                return 1;
            }
            return writableDatabase.insert("order_to_shipments", "null", contentValues);
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    public final Cursor queryShipmentIds(long orderId) {
        String[] strArr = new String[]{"shipment_id"};
        String[] strArr2 = new String[]{String.valueOf(orderId)};
        Cursor query;
        try {
            // The caller owns the returned cursor and must close it; null means the query threw.
            // The id is bound as a string argument, so 42 becomes "42".
            query = helper.getWritableDatabase().query("order_to_shipments", strArr, "order_id= ?", strArr2, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            query = null;
        }
        return query;
    }

    public final Cursor queryOrderIds(long shipmentId) {
        String[] strArr = new String[]{"order_id"};
        String[] strArr2 = new String[]{String.valueOf(shipmentId)};
        Cursor query;
        try {
            query = helper.getWritableDatabase().query("order_to_shipments", strArr, "shipment_id= ?", strArr2, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            query = null;
        }
        return query;
    }

    public int deleteByShipment(long shipmentId) {
        String[] strArr = new String[]{String.valueOf(shipmentId)};
        int delete;
        try {
            SQLiteDatabase writableDatabase = helper.getWritableDatabase();
            delete = writableDatabase.delete("order_to_shipments", "shipment_id= ?", strArr);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure reports 0, the same as a shipment with no links.
            delete = 0;
        }
        return delete;
    }

    public Order findOrderByShipment(long shipmentId, OrderDao orderDao) {
        Order order = null;
        try {
            Cursor queryOrderIds = queryOrderIds(shipmentId);
            if (queryOrderIds != null) {
                while (queryOrderIds.moveToNext()) {
                    long orderId = queryOrderIds.getLong(queryOrderIds.getColumnIndexOrThrow("order_id"));
                    // Orders whose lookup returns null are skipped, the first order that loads
                    // wins, and the rest of the cursor is ignored. If none loads or an error
                    // occurs, null is returned.
                    order = orderDao.getOrder(orderId);
                    if (order != null) {
                        break;
                    }
                }
                queryOrderIds.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return order;
    }
}
