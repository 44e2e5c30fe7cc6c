/*
 * Keeps the tracking history of shipments in a SQLite table keyed by shipment id, timestamp and
 * location. save upserts one event: it updates the row matching those three values and inserts
 * when none matched, so saving the same event again only refreshes its activity.
 * getHistoryByShipmentId reads events through queryByShipmentId into History objects, and
 * deleteByShipmentId clears a shipment's events. Errors are printed and turned into empty or zero
 * results.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welsavik.common.model.Shipment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShipmentHistoryDao extends AbstractDao {

    public ShipmentHistoryDao(SQLiteOpenHelper mDbHelper) {
        super(mDbHelper);
    }

    @Override
    public void save(ContentValues values) {
        long shipmentId = values.getAsLong("shipment_id");
        String timestamp = values.getAsString("timestamp");
        String location = values.getAsString("location");
        // Single quotes are doubled so the values stay inside their SQL literals
        StringBuilder append = new StringBuilder().append("shipment_id").append(" = ")
                .append(shipmentId).append(" and ")
                .append("timestamp").append(timestamp == null ? " IS NULL" : " ='" + timestamp.replace("'", "''") + "'")
                .append(" and ").append("location").append(location == null ? " IS NULL" : " ='" + location.replace("'", "''") + "'");
        // A null timestamp or location must be matched with IS NULL, since = never matches NULL in
        // SQL; shipment 7 with no timestamp and location O'Hare gives "shipment_id = 7 and
        // timestamp IS NULL and location ='O''Hare'".
        String where = append.toString();
        try {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            // Zero changed rows means no event with this key exists yet, so the values are
            // inserted as a new row.
            if (db.update("shipment_history", values, where, null) == 0) {
                db.insert("shipment_history", "null", values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE shipment_history (" +
                    "shipment_id INTEGER," +
                    "timestamp TEXT," +
                    "location TEXT," +
                    "activity TEXT, PRIMARY KEY (shipment_id, timestamp, location ))");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns how many history rows were removed, or 0 when the delete failed.
     */
    public int deleteByShipmentId(long shipmentId) {
        String where = "shipment_id= ?";
        String[] whereArgs = new String[]{String.valueOf(shipmentId)};
        try {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            return db.delete("shipment_history", where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public List<Shipment.History> getHistoryByShipmentId(long shipmentId) {
        List<Shipment.History> arrayList = new ArrayList<>();
        try {
            Cursor cursor = queryByShipmentId(shipmentId);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String activity = cursor.getString(cursor.getColumnIndexOrThrow("activity"));
                    String location = cursor.getString(cursor.getColumnIndexOrThrow("location"));
                    String timestamp = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
                    Shipment.History history = new Shipment.History();
                    history.setActivity(activity);
                    history.setTimestamp(timestamp);
                    history.setLocationString(location);
                    arrayList.add(history);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list comes back in the reverse of the cursor's row order, and the query sets no
        // ordering of its own.
        Collections.reverse(arrayList);
        return arrayList;
    }

    /**
     * The caller owns the returned cursor and must close it; null means the query failed.
     */
    public final Cursor queryByShipmentId(long shipmentId) {
        String[] columns = new String[]{"shipment_id", "location", "timestamp", "activity"};
        String selection = "shipment_id= ?";
        String[] selectionArgs = new String[]{String.valueOf(shipmentId)};
        try {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            return db.query("shipment_history", columns, selection, selectionArgs, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the value set save expects; activity is stored but is not part of the match in save.
     */
    public ContentValues toContentValues(long shipmentId, String timestamp, String activity, String location) {
        ContentValues values = new ContentValues();
        values.put("shipment_id", shipmentId);
        values.put("timestamp", timestamp);
        values.put("activity", activity);
        values.put("location", location);
        return values;
    }

    @Override
    public String getTableName() {
        return "shipment_history";
    }
}
