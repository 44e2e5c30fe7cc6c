package app.dao;

import timber.log.Timber;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welsavik.common.model.Shipment;

/**
 * Maps location strings to postal codes, one row per location.
 */
public class AddressDao extends AbstractDao {
    public AddressDao(SQLiteOpenHelper helper) {
        super(helper);
    }

    @Override
    public void save(ContentValues values) {
        // Which row to update, based on the location
        String selection = Contract.AddressEntry.COLUMN_LOCATION + "=?";
        // Without a location value this becomes the text "null", so such records share a single
        // row.
        String[] selectionArgs = {String.valueOf(values.getAsString(Contract.AddressEntry.COLUMN_LOCATION))};
        int rowsAffected = 0;
        SQLiteDatabase db = null;

        try {
            // Open the database for writing
            db = helper.getWritableDatabase();

            // Try to update the record
            rowsAffected = db.update(Contract.AddressEntry.TABLE_NAME,
                    values,
                    selection,
                    selectionArgs);

            // If no rows were affected, insert the record
            if (rowsAffected == 0) {
                db.insert(Contract.AddressEntry.TABLE_NAME, "null", values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        try {
            db.execSQL(SQL_CREATE_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The location is the primary key, so one location holds one postal code.
     */
    private static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + Contract.AddressEntry.TABLE_NAME + " (" +
                    Contract.AddressEntry.COLUMN_LOCATION + " TEXT PRIMARY KEY," +
                    Contract.AddressEntry.COLUMN_ZIP_CODE + " TEXT " +
                    ")";

    @Override
    public String getTableName(){
        return Contract.AddressEntry.TABLE_NAME;
    }


    public static final class Contract {
        public static class AddressEntry {
            /** Name of database table for addresses */
            public final static String TABLE_NAME = "Addresses";

            /**
             * Location string of the address.
             *
             * Type: TEXT
             */
            public final static String COLUMN_LOCATION = "location";

            /**
             * Postal code of the address.
             *
             * Type: TEXT
             */
            public final static String COLUMN_ZIP_CODE = "postal_code";

            /**
             * Constructor for AddressEntry.
             */
            private AddressEntry() {}
        }
    }

    /**
     * Returns the stored address whose location starts with the given text, or null when none
     * matches or the lookup fails (including a null location).
     */
    public Shipment.Address findAddressByLocation(String location) {
        // A "projection" defines the columns that will be returned for each row
        String[] projection = {
                Contract.AddressEntry.COLUMN_LOCATION,
                Contract.AddressEntry.COLUMN_ZIP_CODE,
        };

        Shipment.Address address = null;
        SQLiteDatabase db = null;
        try {

            // The location may end with a comma
            location = location.replaceAll(",\\s*$","");
            String sqlQuery = Contract.AddressEntry.COLUMN_LOCATION + " like ?";
            // A prefix match; LIKE ignores ASCII case, and any "%" or "_" in the location also
            // acts as a wildcard.
            String[] selectionArgs = {location + "%"};

            db =  helper.getReadableDatabase();
            Cursor resultSet = db.query(
                    Contract.AddressEntry.TABLE_NAME,
                    projection,
                    sqlQuery,
                    selectionArgs,
                    null,
                    null,
                    "length(" + Contract.AddressEntry.COLUMN_LOCATION + ") DESC"
            );
            if (resultSet != null){
                if(resultSet.getCount() > 0){
                    resultSet.moveToNext(); //only use the first record
                    // Get the column indices
                    int locationIdx = resultSet.getColumnIndexOrThrow(Contract.AddressEntry.COLUMN_LOCATION);
                    int zipIdx = resultSet.getColumnIndexOrThrow(Contract.AddressEntry.COLUMN_ZIP_CODE);
                    // Get the values from the cursor using the column indices
                    String dbLocation = resultSet.getString(locationIdx);
                    String zip = resultSet.getString(zipIdx);
                    Timber.tag("AddressDao").v("found matched location from location " + location + ", " + dbLocation);
                    address = new Shipment.Address();
                    address.setLocationString(dbLocation);
                    address.setPostalCode(zip);
                }
                resultSet.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return address;
    }
}
