/*
 * Stores the links between shipments and email ids in one SQLite table keyed by the pair. save
 * updates a matching pair, or inserts it when nothing matched. getEmailIds reads back the ids for
 * one shipment through queryEmailsCursor, and toContentValues builds the value set save expects.
 * Database errors are printed and swallowed, so callers get empty results instead of exceptions.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ShipmentEmailDao extends AbstractDao {

    public ShipmentEmailDao(SQLiteOpenHelper mDbHelper) {
        super(mDbHelper);
    }

    @Override
    public void save(ContentValues values) {
        // Both keys are read as longs and placed straight into the where clause; shipment 5 and
        // email 9 give "shipment_id = 5 and email_id = 9".
        long shipmentId = values.getAsLong("shipment_id");
        String on = "shipment_id = " + shipmentId
                + " and email_id = " + values.getAsLong("email_id").longValue();
        try {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            // update returns the number of rows changed, so zero means the pair is not stored yet
            // and is inserted.
            if (db.update("shipment_to_emails", values, on, null) == 0) {
                db.insert("shipment_to_emails", "null", values);
                getEmailIds(shipmentId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE shipment_to_emails (" +
                            "shipment_id INTEGER," +
                            "email_id INTEGER, PRIMARY KEY (shipment_id, email_id ))");

            // The index on shipment_id serves the per-shipment lookups in queryEmailsCursor.
            db.execSQL("CREATE INDEX shipment_to_email_index ON " +
                            "shipment_to_emails( shipment_id)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Cursor queryEmailsCursor(long shipmentId) {
        String[] columns = new String[]{"email_id"};
        String selection = "shipment_id= ?";
        String[] selectionArgs = new String[]{String.valueOf(shipmentId)};

        try {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            return db.query("shipment_to_emails", columns, selection, selectionArgs, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Null tells getEmailIds there is nothing to read, which it turns into an empty list.
            return null;
        }
    }

    public List<Long> getEmailIds(long shipmentId) {
        List<Long> list = new ArrayList<>();
        try {
            Cursor cursor = queryEmailsCursor(shipmentId);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long emailId = cursor.getLong(cursor.getColumnIndexOrThrow("email_id"));
                    list.add(emailId);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public ContentValues toContentValues(long shipmentId, long emailId) {
        ContentValues values = new ContentValues();
        values.put("shipment_id", shipmentId);
        values.put("email_id", emailId);
        return values;
    }

    @Override
    public String getTableName() {
        return "shipment_to_emails";
    }
}
