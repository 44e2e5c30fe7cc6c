/*
 * Stores key/value attributes of orders in the order_attribute table, one row per order and
 * attribute name, with every value kept as text. toContentValues builds a row, save and
 * upsertByOrderAndAttribute write it by update-then-insert, and getAttributes reads back a fixed
 * set of names for one order. Database errors are printed and swallowed.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class OrderAttributeDao extends AbstractDao {

    public OrderAttributeDao(SQLiteOpenHelper sqLiteOpenHelper) {
        super(sqLiteOpenHelper);
    }

    @Override
    public String getTableName() {
        return "order_attribute";
    }

    @Override
    public void save(ContentValues contentValues) {
        upsertByOrderAndAttribute(contentValues);
    }

    @Override
    public void createTable(SQLiteDatabase sQLiteDatabase) {
        try {
            // The composite primary key allows only one value per attribute per order, which the
            // upsert and the join in OrderDao.getLimitedOrders rely on.
            sQLiteDatabase.execSQL("CREATE TABLE order_attribute ("
                    + "order_id INTEGER,attribute TEXT,value TEXT, PRIMARY KEY (order_id, attribute ))");
            sQLiteDatabase.execSQL("CREATE INDEX order_attribute_index ON order_attribute( order_id)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * order_id must be present: getAsLong returns null for a missing key, and unboxing it throws
     * NullPointerException before the try. Returns the insert row id when no row matched, or 1
     * when an existing row was updated.
     */
    public long upsertByOrderAndAttribute(ContentValues contentValues) {
        String orderId = "order_id";
        long orderKey = contentValues.getAsLong(orderId);
        String attribute = "attribute";
        String attributeList = contentValues.getAsString(attribute);
        int updateRes = 0;
        int resVal = 1;
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            StringBuilder tempBuilder = new StringBuilder("order_id = ");
            String temp = tempBuilder.append(orderKey).append(" and ").append(attribute).toString();
            // The attribute name is quoted with sqlEscapeString, so it's becomes 'it''s'; the
            // order key is a long and needs no quoting.
            String whereClause = temp + " =" + DatabaseUtils.sqlEscapeString(String.valueOf(attributeList));
            updateRes = database.update(getTableName(), contentValues, whereClause, null);
            if (updateRes == 0) {
                return database.insert(getTableName(), "null", contentValues);
            } else {
                return resVal;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return resVal;
        }
    }

    /**
     * Only detailStatus, needsUpdate and prioritizeDownload are copied into the map, and other
     * stored names are skipped. Values come back as the stored strings, such as "true", not as the
     * original objects. The map is empty when nothing matches or the query fails.
     */
    public Map<String, Object> getAttributes(long key) {
        Map<String, Object> attributes = new HashMap();
        String[] coloums = new String[]{"attribute", "value"};
        String[] selectionArgs = new String[]{String.valueOf(key)};
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = helper.getWritableDatabase();
            String selection = "order_id= ?";
            cursor = database.query(getTableName(), coloums, selection, selectionArgs, null, null, null);
            String value;
            String val;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val = cursor.getString(cursor.getColumnIndexOrThrow("attribute"));
                    value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                    if (val.equals("detailStatus")) {
                        attributes.put(val, value);
                    } else if (val.equals("needsUpdate")) {
                        attributes.put(val, value);
                    } else if (val.equals("prioritizeDownload")) {
                        attributes.put(val, value);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attributes;
    }

    public ContentValues toContentValues(long orderKey, String key, Object obj) {
        ContentValues att = new ContentValues();
        att.put("order_id", orderKey);
        att.put("attribute", key);
        // Values are stored through toString, so Boolean.TRUE becomes "true", the text that
        // OrderDao.getLimitedOrders matches; obj must be non-null.
        att.put("value", obj.toString());
        return  att;
    }

}
