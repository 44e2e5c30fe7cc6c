/*
 * Caches geocoded android.location.Address objects in a two-column SQLite table keyed by a
 * location string, with each Address stored as Gson JSON in geo_data. saveAddress serializes the
 * Address and passes the row to upsert, which tries an update first and inserts only when no row
 * matched. getAddress reads the JSON back and deserializes it. Database errors are caught and
 * printed, so callers get -1 or null instead of an exception.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Address;

import com.google.gson.Gson;

import timber.log.Timber;

public class AddressGeoDataDao extends AbstractDao {
    /**
     * saveAddress and getAddress share this instance, so the same Gson setup writes and reads the
     * geo_data JSON.
     */
    public Gson gson = new Gson();
    public AddressGeoDataDao(SQLiteOpenHelper helper) {
        super(helper);
    }

    @Override
    public void save(ContentValues values) {
        upsert(values);
    }

    @Override
    public String getTableName() {
        return "AddressGeoData" ;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        try {
            String INSIGHT_CREATE = "CREATE TABLE IF NOT EXISTS AddressGeoData (location TEXT PRIMARY KEY,geo_data TEXT )";
            db.execSQL(INSIGHT_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long upsert(ContentValues values) {
        String whereClause = "location=?";
        // String.valueOf turns a missing location into the text "null", so such a call updates or
        // inserts the row keyed by that text.
        String[] whereArgs = { String.valueOf(values.getAsString("location")) };
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            int count = db.update(getTableName(), values, whereClause, whereArgs);
            // Zero updated rows means the location is new, so the same values are inserted. The
            // result is 1 after an update, the new row id after an insert, and -1 after an
            // exception.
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

    public long saveAddress(String location,Address geoAddress){
        ContentValues values = new ContentValues();
        values.put( "location", location);
        values.put( "geo_data", gson.toJson(geoAddress));
        return upsert(values);
    }

    public Address getAddress(String location) {
        Cursor cursor = null;
        Address address = null;
        try {
            final SQLiteDatabase db = helper.getReadableDatabase();
            final String selection = "location"
                    + "= ?";
            final String[] selectionArgs = { String.valueOf(location) };
            cursor = db.query(getTableName(), new String[]{"location","geo_data"}, selection,
                    selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String dataJson = cursor.getString(cursor
                        .getColumnIndexOrThrow("geo_data"));
                // A JSON parse failure is swallowed below, which leaves the result null, the same
                // as when no row exists.
                if(dataJson!=null) {
                    try {
                        address = gson.fromJson(dataJson,Address.class);
                        Timber.tag("AddressGeoDataDao").v("get address from json " + address);
                    } catch (Exception e) {
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return address;
    }
}
