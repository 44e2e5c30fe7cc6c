/*
 * Persists application records in the "application" table as an integer href key plus a
 * preferences map stored as Gson JSON. saveApplication builds the column values and passes them to
 * upsert, which updates by href and falls back to an insert. getApplication runs queryByHref,
 * reads the first row through readApplication and closes the cursor. readApplication turns JSON
 * numbers back into Integers, and getHiddenMerchants pulls one list out of the resulting map.
 * Schema upgrades are handed to upgradeHandler rather than handled here.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welsavik.common.model.Application;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Dao class for storing application information. They are saved in an embedded database for quick retrieval.
 */
public class ApplicationDao extends AbstractDao {

    /**
     * Holds the handler argument passed to the constructor, and may also be assigned from
     * outside.
     */
    public DatabaseUpgrader upgradeHandler = null;

    public ApplicationDao(SQLiteOpenHelper helper, DatabaseUpgrader handler) {
        super(helper);
        upgradeHandler = handler;
    }

    @Override
    public void save(ContentValues values) {
        upsert(requireId(values), values);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // There is no try/catch here, unlike several of the other DAOs, so an SQL error reaches
        // the caller.
        db.execSQL(createTableSql());
    }

    @Override
    public String getTableName() {
        return "application";
    }

    @Override
    public List<Column> getColumns() {
        ArrayList<Column> result = new ArrayList<Column>();
        result.add(ApplicationColumns.hrefColumn);
        result.add(ApplicationColumns.preferencesColumn);
        return result;
    }

    @Override
    public void dropTable(SQLiteDatabase db, int currentVersion,
                             int targetVersion) {
        // With no handler set, an upgrade leaves the table untouched.
        if (upgradeHandler != null) {
            upgradeHandler.onUpgrade(db, currentVersion, targetVersion);
        }
    }

    public static abstract class ApplicationColumns {

        /**
         * The href key is declared INTEGER, so application keys are stored and compared as
         * numbers.
         */
        public static final Column hrefColumn = new Column("href", " INTEGER", "primary key");
        public static final Column preferencesColumn = new Column("preferences", " TEXT", null);

    }

    public long upsert(long key,ContentValues values) {
        SQLiteDatabase db = null;
        // The key is a long, so concatenating it yields a plain numeric clause with no bind
        // arguments. For example, key 42 gives "href=42".
        String whereClause = "href=" + key;
        try {
            db = helper.getWritableDatabase();
            long count = db.update(getTableName(), values, whereClause, null);
            if (count == 0) {
               return db.insert(getTableName(), "null", values);
            } else {
                // Unlike the other upserts in these DAOs, this returns the actual count of updated
                // rows rather than a fixed 1.
                return count;
            }
        } catch (Exception ex) {
            Timber.tag("ApplicationDao").e("add application error " + ex.getMessage());
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Store the application information to this DAO
     * @return the number of updated rows or the inserted row id, or -1 upon failure
     */
    public long saveApplication(Application application) {
        long key = application.getKey();
        String preferencesJson = new Gson().toJson(application.getPreferences());
        ContentValues values = new ContentValues();
        values.put("href", application.getKey());
        values.put("preferences", preferencesJson);
        return upsert(key,values);
    }

    /**
     *
     * @return the Application information stored in the DAO
     */
    public Application getApplication(long applicationId) {
        Cursor cursor = null;
        Application app = null;
        try {
            // queryByHref returns null on failure, and the null check below treats that like a
            // missing row.
            cursor = queryByHref(applicationId);

            if (cursor!=null) {
                if (cursor.getCount()>0) {
                    cursor.moveToFirst();
                    app = readApplication(cursor);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return app;
    }

    /**
     * Returns an open cursor that the caller must close, as getApplication does in its finally
     * block. Returns null when the query throws.
     */
    public Cursor queryByHref(long applicationId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getWritableDatabase();
            final String selection = "href" + "= ? ";
            final String[] selectionArgs = { String.valueOf(applicationId) };
            cursor = db.query(getTableName(), toStringArray(), selection,selectionArgs,
                    null, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cursor;
    }

    /**
     * Convert a Application from a database Cursor
     * @param cursor Cursor to read from
     * @return Application with data from the cursor
     */
    public Application readApplication(Cursor cursor) {
        Application application = new Application();
        application.setHref(cursor.getString(cursor
                .getColumnIndexOrThrow("href")));
        String preferencesJson = cursor.getString(cursor
                .getColumnIndexOrThrow("preferences"));


        Map<String, Object> preferences;
        if(!TextUtils.isEmpty(preferencesJson)) {
            // The TypeToken makes Gson produce a Map<String, Object> whose keys and values can be
            // read directly.
            Type type = new TypeToken<Map<String, Object>>(){}.getType();
            preferences = new Gson().fromJson(preferencesJson, type);

            // Gson reads numbers as Double; store them as Integer
            Set<String> keys = preferences.keySet();
            Object tempObject;
            for (String key : keys) {
                tempObject = preferences.get(key);
                // Only top-level values are converted, and intValue truncates. A stored 5 read
                // back as 5.0 becomes 5, while 2.7 would become 2. Numbers inside nested lists or
                // maps stay Double.
                if (tempObject!=null && tempObject instanceof Double) {
                    preferences.put(key, ((Double) tempObject).intValue());
                }
            }

        }else{
            // An empty or null preferences column yields an empty mutable map, so this method
            // never sets null preferences.
            preferences = new HashMap<String, Object>();
        }
        application.setPreferences(preferences);

        return application;
    }

    public final List<String> getHiddenMerchants(Application application){
        if(application!=null){
            Map<String, Object> preferences = application.getPreferences();
            if(preferences!=null){
                Object hiddenMerchants = preferences.get("hiddenMerchants");
                if(hiddenMerchants!=null){
                    // The list is whatever Gson built for the "hiddenMerchants" entry. A null
                    // application, null preferences or an absent entry falls through to a new
                    // empty list.
                    return (List<String>) hiddenMerchants;
                }
            }
        }
        return new ArrayList<>();
    }
}
