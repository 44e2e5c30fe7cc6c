/*
 * Links orders to email ids in the order_to_emails table, one row per pair. toContentValues builds
 * a pair, save writes it through upsertByOrderAndEmail, and getEmailIds reads all email ids of an
 * order through queryEmailCursor. Database errors are printed and swallowed.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class OrderToEmailDao extends AbstractDao {

    public OrderToEmailDao(SQLiteOpenHelper sqLiteOpenHelper) {
        super(sqLiteOpenHelper);
    }

    @Override
    public String getTableName() {
        return "order_to_emails";
    }

    @Override
    public void save(ContentValues contentValues) {
        upsertByOrderAndEmail(contentValues);
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        try {
            // The composite key makes each order/email pair unique, and the extra index is on
            // order_id alone.
            database.execSQL("CREATE TABLE order_to_emails (order_id INTEGER,email_id INTEGER, PRIMARY KEY (order_id, email_id ))");
            database.execSQL("CREATE INDEX order_to_email_index ON order_to_emails( order_id)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both order_id and email_id must be present, since a missing one unboxes null and throws
     * NullPointerException before the try. The where clause matches the full pair, so an update
     * only rewrites the same values and returns 1; a new pair is inserted and its row id returned.
     */
    private long upsertByOrderAndEmail(ContentValues cv) {
        String orderId = "order_id";
        long orderKey = cv.getAsLong(orderId);
        String emailId = "email_id";
        long emailKey = cv.getAsLong(emailId);
        int updRes = 0;
        final int resQuit = 1;
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            StringBuilder strBuilder = new StringBuilder("order_id = ");
            strBuilder.append(orderKey);
            strBuilder.append(" and ");
            strBuilder.append(emailId);
            strBuilder.append(" = ");
            strBuilder.append(emailKey);
            String whereClause = strBuilder.toString();
            updRes = database.update(getTableName(), cv, whereClause, null);
            if (updRes == 0) {
                return database.insert(getTableName(), "null", cv);
            }
            return resQuit;
        } catch (Exception e) {
            e.printStackTrace();
            return resQuit;
        }
    }

    /**
     * Returns an open cursor holding only email_id for the order, or null on failure; the caller
     * closes it, as getEmailIds does.
     */
    public Cursor queryEmailCursor(long orderKey) {
        String[] colums = new String[]{"email_id"};
        String[] order = new String[]{String.valueOf(orderKey)};
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = helper.getWritableDatabase();
            String whereClause = "order_id= ?";
            cursor = database.query(getTableName(), colums, whereClause, order, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns the ids in the order SQLite yields them, or an empty list when the order has none or
     * reading fails.
     */
    public List<Long> getEmailIds(long orderKey) {
        List<Long> emailKeys = new ArrayList();
        Cursor emailCursor = null;
        try {
            emailCursor = queryEmailCursor(orderKey);
            if (emailCursor != null) {
                while (emailCursor.moveToNext()) {
                    long emailkey = emailCursor.getLong(emailCursor.getColumnIndexOrThrow("email_id"));
                    emailKeys.add(emailkey);
                }
                emailCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emailKeys;
    }

    /**
     * Builds the pair in the shape upsertByOrderAndEmail reads, with both keys set.
     */
    public ContentValues toContentValues(long orderId, long emailId) {
        ContentValues orderEmail = new ContentValues();
        orderEmail.put("order_id", orderId);
        orderEmail.put("email_id", emailId);
        return orderEmail;
    }

}
