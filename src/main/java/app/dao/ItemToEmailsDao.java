/*
 * Keeps a many-to-many link table between item ids and email ids. Links are built with
 * buildLinkValues and stored through save, and getEmailIds reads back the email ids of one item
 * through queryEmailCursor.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ItemToEmailsDao extends AbstractDao {

    public ItemToEmailsDao(SQLiteOpenHelper helper) {
        super(helper);
    }

    @Override
    public void save(ContentValues values) {
        // The where clause is built before the try, so values missing item_id or email_id throw
        // here instead of being caught.
        String where="item_id = "+values.getAsLong("item_id").longValue()+" and email_id = "+values.getAsLong("email_id").longValue();
        SQLiteDatabase db=null;

        try {
            db = this.helper.getWritableDatabase();
            int numRows= db.update(getTableName(), values, where, null);

            // The values hold only the two key columns, so a matching update rewrites the same
            // row; the net effect is that a link is inserted once and repeats change nothing.
            if(numRows==0) {
                db.insert(getTableName(), "null", values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        try{
            // The composite primary key rejects duplicate pairs, and the index is on item_id, the
            // column queryEmailCursor filters by.
            String createTable="CREATE TABLE item_to_emails (item_id INTEGER,email_id INTEGER, " +
                    "PRIMARY KEY (item_id, email_id ))";
            String createIndex="CREATE INDEX item_to_email_index ON item_to_emails( item_id)";

            db.execSQL(createTable);
            db.execSQL(createIndex);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getTableName() {
        return "item_to_emails";
    }

    public Cursor queryEmailCursor(long itemId){
        String[] cols =new String[] {"email_id"};
        String[] args = new String[]{String.valueOf(itemId)};
        SQLiteDatabase db=null;
        Cursor cursor=null;
        try{
            db=this.helper.getWritableDatabase();
            // Returns an open cursor that the caller must close, or null when the query fails.
            cursor = db.query(getTableName(), cols, "item_id= ?", args, null, null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
        return cursor;
    }

    public List<Long> getEmailIds(long itemId){
        // Returns an empty list when the item has no links or the query fails.
        List<Long> ids=new ArrayList<Long>();
        Cursor cursor=null;
        try{
            cursor = queryEmailCursor(itemId);
            if(cursor!=null){
                while(cursor.moveToNext()){
                    ids.add(cursor.getLong(cursor.getColumnIndexOrThrow("email_id")));
                }
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ids;
    }
    public ContentValues buildLinkValues(long itemId,long emailId){
        ContentValues values=new ContentValues();
        values.put("item_id", itemId);
        values.put("email_id", emailId);
        return values;
    }
}
