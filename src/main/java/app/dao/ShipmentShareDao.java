/*
 * Records shares of shipments in a SQLite table keyed by shipment id, share href and recipient
 * email, along with sender details, message, create time and a received flag. save upserts a share
 * by that key, and buildValues turns a ShipmentShare into the value set save expects. getShares
 * rebuilds ShipmentShare objects through querySharesCursor, filtered by shipment and by the
 * received flag. Errors are printed and give empty lists or null cursors.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welsavik.common.model.ShipmentShare;

import java.util.ArrayList;
import java.util.List;

public class ShipmentShareDao extends AbstractDao {

    public ShipmentShareDao(SQLiteOpenHelper helper) {
        super(helper);
    }

    @Override
    public void save(ContentValues v) {
        long shipmentId = v.getAsLong("shipment_id");
        String shareHref = v.getAsString("share_href");
        String recipientEmail = v.getAsString("recipient_email");
        // Single quotes are doubled so the values stay inside their SQL literals
        StringBuilder append = new StringBuilder().append("shipment_id").append(" = ")
                .append(shipmentId).append(" and ").append("share_href").append(" ='")
                .append(String.valueOf(shareHref).replace("'", "''")).append("' and ").append("recipient_email").append("='")
                .append(String.valueOf(recipientEmail).replace("'", "''")).append("'");
        // Shipment 4, href x and recipient r give the match "shipment_id = 4 and share_href ='x'
        // and recipient_email='r'".
        String where = append.toString();
        try {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            // Zero updated rows means this recipient has no stored share under that href, so the
            // share is inserted.
            if (db.update("shipment_to_shares", v, where, null) == 0) {
                db.insert("shipment_to_shares", "null", v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        try {
            // received is kept as INTEGER 1 or 0, the form buildValues writes and
            // querySharesCursor filters on.
            db.execSQL("CREATE TABLE shipment_to_shares (" +
                    "shipment_id INTEGER," +
                    "share_href TEXT," +
                    "create_time INTEGER," +
                    "recipient_email TEXT," +
                    "sender_email TEXT," +
                    "sender_name TEXT," +
                    "message TEXT," +
                    "received INTEGER, PRIMARY KEY (shipment_id, share_href, recipient_email ))");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Cursor querySharesCursor(long shipmentId, boolean received) {
        String[] cols = new String[]{"share_href", "create_time", "recipient_email", "sender_email", "sender_name", "message", "received"};
        String selection = "shipment_id= ? and received= ?";
        // The flag is passed as the text "1" or "0" to match how buildValues stores received.
        String[] selArgs = new String[]{String.valueOf(shipmentId), received ? "1" : "0"};
        try {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            return db.query("shipment_to_shares", cols, selection, selArgs, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Null tells getShares there is nothing to read, which becomes an empty list.
            return null;
        }
    }

    public List<ShipmentShare> getShares(long shipmentId, boolean received) {
        List<ShipmentShare> list = new ArrayList<>();
        try {
            Cursor cursor = querySharesCursor(shipmentId, received);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Columns are looked up by name, so their order in the projection does not
                    // matter; received comes from the argument, since every row already matched
                    // it.
                    ShipmentShare share = new ShipmentShare(
                            cursor.getLong(cursor.getColumnIndexOrThrow("create_time")),
                            cursor.getString(cursor.getColumnIndexOrThrow("share_href")),
                            cursor.getString(cursor.getColumnIndexOrThrow("message")),
                            cursor.getString(cursor.getColumnIndexOrThrow("recipient_email")),
                            cursor.getString(cursor.getColumnIndexOrThrow("sender_email")),
                            cursor.getString(cursor.getColumnIndexOrThrow("sender_name")),
                            received);
                    list.add(share);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The values carry every column, so an update in save rewrites the message, sender fields,
     * create time and received flag of an existing share.
     */
    public ContentValues buildValues(long shipmentId, ShipmentShare shipmentShare) {
        ContentValues values = new ContentValues();
        values.put("shipment_id", Long.valueOf(shipmentId));
        values.put("share_href", shipmentShare.getHref());
        values.put("create_time", Long.valueOf(shipmentShare.getCreateTime()));
        values.put("message", shipmentShare.getMessage());
        values.put("recipient_email", shipmentShare.getRecipientEmail());
        values.put("sender_email", shipmentShare.getSenderEmail());
        values.put("sender_name", shipmentShare.getSenderName());
        values.put("received", Integer.valueOf(shipmentShare.isReceived() ? 1 : 0));
        return values;
    }

    @Override
    public String getTableName() {
        return "shipment_to_shares";
    }
}
