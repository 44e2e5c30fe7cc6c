/*
 * Stores web page filters, each an integer href with a fetch profile text and an active flag, in
 * the web_page_filter table. saveFilter maps a WebPageFilter to column values, and upsert updates
 * by href or inserts when nothing matched. getLatestActiveFilter asks SQLite for the single active
 * row with the highest href and rebuilds a WebPageFilter from it.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welsavik.common.model.WebPageFilter;

import timber.log.Timber;

public class WebPageFilterDao extends AbstractDao {

    /**
     * These are the columns getLatestActiveFilter queries. Each is read back by name, so their
     * order here does not matter.
     */
    public String[] columns = new String[]{ "href", "fetch_profile", "active"};

    public WebPageFilterDao(SQLiteOpenHelper helper ){
        super(helper);
    }

    @Override
    public void save(ContentValues values) {
        upsert(values);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        try {
            String INSIGHT_CREATE = "CREATE TABLE IF NOT EXISTS web_page_filter (href INTEGER PRIMARY KEY,fetch_profile TEXT,active INTEGER DEFAULT 0 )";
            Timber.tag("WebPageFilterDao").v("createTable:" + INSIGHT_CREATE);
            db.execSQL(INSIGHT_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTableName() {
        return "web_page_filter";
    }

    public long upsert(ContentValues values) {
        // A missing href concatenates to "href=null", which SQL never matches, so the call falls
        // through to the insert.
        String whereClause = "href=" + values.getAsLong("href");

        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            int count = db.update(getTableName(), values, whereClause, null);
            if (count == 0) {
               return db.insert(getTableName(), "null", values);
            } else {
                return 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    public long saveFilter(WebPageFilter filter){
        ContentValues values = new ContentValues();
        values.put( "href", filter.getKey());
        values.put( "fetch_profile", filter.getFetchProfile());
        // The boolean is stored as 1 or 0, the form that getLatestActiveFilter's active = "1"
        // selection matches.
        values.put( "active", filter.isActive());
        return upsert(values);
    }

    /**
     * The active filter with the highest href, or null when none is active or the query fails.
     */
    public WebPageFilter getLatestActiveFilter() {
        WebPageFilter filter = null;
        Cursor cursor = null;
        try {
            cursor = helper.getWritableDatabase().query(getTableName(), columns, "active= ?",
                    new String[]{"1"}, null, null, "href DESC", "1");
            // moveToFirst returns false on an empty result, which leaves filter null.
            if (cursor.moveToFirst()) {
                filter = new WebPageFilter();
                // The stored number gets its leading slash back, so 7 becomes "/7".
                filter.setHref("/" + cursor.getLong(cursor.getColumnIndexOrThrow("href")));
                filter.setFetchProfile(cursor.getString(cursor.getColumnIndexOrThrow("fetch_profile")));
                filter.setActive(cursor.getInt(cursor.getColumnIndexOrThrow("active")) == 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filter;
    }
}
