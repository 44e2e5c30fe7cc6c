/*
 * Keeps a "shippers" table of integer href and name. The constructor also fills in-memory lookups
 * from static arrays, including a built-in shipper list and an upper-cased alias-to-id map. Writes
 * go through upsert, which updates by href and inserts when nothing matched. getAllShippers falls
 * back to the built-in list when the table yields no rows. findShipperByName tries the table by
 * exact name, then the alias map, and finally returns a placeholder with href "/11" named
 * "Unsupported". Database errors are printed and mostly replaced by null, -1 or fallback results.
 */
package app.dao;

import timber.log.Timber;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.welsavik.common.model.Shipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShipperDao extends AbstractDao {
    /**
     * Alias lookup filled by the constructor; its keys are upper-cased alias names.
     */
    public HashMap<String, Integer> nameToId = new HashMap<String, Integer>();
    /**
     * Built-in fallback list returned by getAllShippers. Each entry's href is "/" followed by the
     * id.
     */
    public ArrayList<Shipper> shippers = new ArrayList<Shipper>();
    public HashMap<Integer, String> idToName = new HashMap<>();
    // Triples of shipper id, shipper name and phone number
    public static Object[] shipperData = {1, "USPS", "1-800-275-8777",
            2, "UPS", "1-800-742-5877",
            3, "FedEx", "1-800-463-3339",
            4, "DHL", "1-800-225-5345",
            5, "OnTrac", "1-800-334-5000",
            6, "UPS MI", "1-800-742-5877",
            7, "DHL Global Mail", "1-800-805-9306",
            8, "Ensenda", "1-855-662-9942",
            9, "Lasership", "1-800-527-3764",
            10, "Prestige", "1-877-778-0942",
            12, "A1 International", "1-800-821-364",
            13, "Canada Post", "1-866-607-6301",
            14, "Home Direct", "1-866-802-5320",
            15, "Dynamex", "1-800-463-3768",
            16, "Norco", "1-800-225-9139",
            17, "Argix Logistics", "",
            18, "Eastern Connection", "1-800-877-4745",
            19, "iparcel", "1-888-472-7235",
            20, "SDN Network", "1-877-547-1736",
            23, "Newgistics", "1-866-647-0688",
            24, "Aramex", "1-718-553-8740"};
    // Pairs of alternative shipper name and shipper id
    public static Object[] merchantAliases = {
            "UNITED STATES POSTAL SERVICE", 1,
            "UNITED STATES POSTAL SERVICES", 1,
            "US POSTAL SERVICE", 1,
            "U.S. POSTAL SERVICE", 1,
            "US POSTAL SERV.", 1,
            "ARGIX-USPS", 1,
            "U.S.P.S.", 1,
            "US MAIL PRIORITY", 1,
            "US MAIL FIRST CLASS", 1,
            "WWWAPPS.UPS.COM", 2,
            "UNITED PARCEL SERVICE", 2,
            "UPSH", 2,
            "UPSN", 2,
            "UPS AIR", 2,
            "UPS STANDARD GROUND", 2,
            "UPS GROUND", 2,
            "UPS BASIC", 2,
            "UPSBSC02", 2,
            "UPS 2ND DAY AIR", 2,
            "UPS FREIGHT", 2,
            "FEDERAL EXPRESS", 3,
            "FEDEX PRIORITY OVERNIGHT", 3,
            "FEDEX GROUND", 3,
            "FEDEXGROUND", 3,
            "FDX_HOME", 3,
            "FDX_HOME", 3,
            "FED", 3,
            "FXSP", 3,
            "FXSP STANDARD", 3,
            "FEDX", 3,
            "EXPRESS SHIP", 3,
            "FED-EX EXPRESS SAVER", 3,
            "FEDEX SMARTPOST", 3,
            "FEDEX SMART POST", 3,
            "SMARTPOST", 3,
            "SMART POST", 3,
            "RPS", 3,
            "FDE", 3,
            "SMART MAIL", 4,
            "ONTRAC-CA", 5,
            "On Trac", 5,
            "UPS MAIL INNOVATION", 6,
            "UPS MAIL INNOVATIONS", 6,
            "UPS-MAIL INNOVATIONS", 6,
            "US MAIL", 6,
            "MAILINNOV", 6,
            "UPS MAIL INNOVATIONS SERVICE", 6,
            "UPSMI", 6,
            "DHL GM", 7,
            "DHLGLOBALMAIL", 7,
            "A1", 12,
            "Hdusa", 14,
            "NORCO OVERNITE", 16,
            "ARGIX-USPS", 17,
            "I-PARCEL", 19,
    };

    public ShipperDao(SQLiteOpenHelper helper) {
        super(helper);
        idToName = new HashMap<Integer, String>();
        // Steps through shipperData three elements at a time, so its length must stay a multiple
        // of three; the casts unbox the Integer ids.
        for (int i = 0; i < shipperData.length; i += 3) {
            final int href = (int) shipperData[i];
            String name = (String) shipperData[i + 2];
            idToName.put(href, name);
            shippers.add(new Shipper("/" + href, (String) shipperData[i + 1]));
        }
        // Walks the alias pairs. When two pairs upper-case to the same name, the later pair
        // overwrites the earlier one in nameToId.
        for (int i = 0; i < merchantAliases.length; i += 2) {
            String name = (String) merchantAliases[i];
            int id = (int) merchantAliases[i + 1];
            // Lookups use the upper-cased name
            nameToId.put(name.toUpperCase(), id);
        }
    }

    @Override
    public void save(ContentValues values) {
        upsert(values);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        try {
            // This is a plain CREATE TABLE without IF NOT EXISTS. On an existing table execSQL
            // throws, and the exception is only printed.
            db.execSQL(SQL_CREATE_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + Contract.Shippers.TABLE_NAME + " (" +
                    Contract.Shippers.COLUMN_HREF + " INTEGER PRIMARY KEY," +
                    Contract.Shippers.COLUMN_NAME + " TEXT " +
                    ")";

    /**
     * Returns the new row id after an insert, 1 after an update, and -1 when an exception occurs;
     * SQLiteDatabase.insert itself returns -1 if the insert fails. The href value is concatenated
     * into the WHERE text. If values has no href, the clause reads "href=null", matches no row,
     * and the values are inserted.
     */
    public long upsert(ContentValues values) {
        // Which row to update, based on the ID
        String selection = Contract.Shippers.COLUMN_HREF + "=" + values.getAsLong(Contract.Shippers.COLUMN_HREF);
        int rowsAffected = 0;
        SQLiteDatabase db = null;

        try {
            // Open the database for writing
            db = helper.getWritableDatabase();

            // Try to update the record
            rowsAffected = db.update(Contract.Shippers.TABLE_NAME,
                    values,
                    selection,
                    null);

            // If no rows were affected, insert the record
            if (rowsAffected == 0) {
                return db.insert(Contract.Shippers.TABLE_NAME, "null", values);
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Reads all rows sorted by name and reads href back as text. Stored shippers therefore carry
     * the bare number, while the built-in list uses "/" plus the id.
     */
    public List<Shipper> getAllShippers() {
        // A "projection" defines the columns that will be returned for each row
        String[] projection = {
                Contract.Shippers.COLUMN_HREF,
                Contract.Shippers.COLUMN_NAME,
        };
        List<Shipper> allShipper = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            // Open the database
            db = helper.getWritableDatabase();

            // Query for all records in the table
            Cursor cursor = db.query(Contract.Shippers.TABLE_NAME, projection, null, null, null, null, Contract.Shippers.COLUMN_NAME);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Get the column indices
                    int hrefIndex = cursor.getColumnIndexOrThrow(Contract.Shippers.COLUMN_HREF);
                    int nameIndex = cursor.getColumnIndexOrThrow(Contract.Shippers.COLUMN_NAME);
                    // Get the values from the cursor using the column indices
                    String href = cursor.getString(hrefIndex);
                    String name = cursor.getString(nameIndex);
                    allShipper.add(new Shipper(href, name));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fall back to the built-in shippers when the table is empty
        if (allShipper.size() == 0) {
            // The shared shippers field itself is returned, not a copy, so a caller that modifies
            // it changes the fallback for later calls.
            return shippers;
        }
        return allShipper;
    }

    /**
     * Looks up one row by href and returns null when no row matches or the query fails. The
     * result's href is the number as text with no leading slash, and only the stored name is read
     * from the row.
     */
    public Shipper getShipper(long href) {
        // A "projection" defines the columns that will be returned for each row
        String[] projection = {
                Contract.Shippers.COLUMN_HREF,
                Contract.Shippers.COLUMN_NAME,
        };
        String[] selectionArgs = {String.valueOf(href)};
        Shipper shipper = null;
        SQLiteDatabase db = null;
        try {
            // Open the database
            db = helper.getWritableDatabase();

            // Query for the record with the given href
            Cursor cursor = db.query(
                    Contract.Shippers.TABLE_NAME,
                    projection,
                    "href= ?",
                    selectionArgs,
                    null,
                    null,
                    null
            );
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Get the column indices
                    int nameIndex = cursor.getColumnIndexOrThrow(Contract.Shippers.COLUMN_NAME);
                    // Get the values from the cursor using the column indices
                    String name = cursor.getString(nameIndex);
                    shipper = new Shipper(String.valueOf(href), name);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shipper;
    }

    public static final class Contract {
        private Contract() {
        }

        public static class Shippers {
            public static final String TABLE_NAME = "shippers";
            public static final String COLUMN_HREF = "href";
            public static final String COLUMN_NAME = "name";


            private Shippers() {
            }
        }
    }

    @Override
    public boolean isClearedOnReset() {
        return false;
    }

    @Override
    public String getTableName() {
        return Contract.Shippers.TABLE_NAME;
    }

    /**
     * Blank input and the literal name "Unsupported" skip both lookups and go straight to the
     * placeholder. The table match is exact but case-insensitive through COLLATE NOCASE. When
     * several rows match, the first one returned is used.
     */
    public Shipper findShipperByName(String name) {

        Shipper sip = null;
        if (!TextUtils.isEmpty(name) && !"Unsupported".equals(name)) {
            String[] selectionArgs = {name};
            String where = "select " + Contract.Shippers.COLUMN_HREF + ", " + Contract.Shippers.COLUMN_NAME + " from " + Contract.Shippers.TABLE_NAME + " where " + Contract.Shippers.COLUMN_NAME + "= ? COLLATE NOCASE";
            SQLiteDatabase db = null;
            try {
                // Open the database
                db = helper.getWritableDatabase();
                // Query for the record with the given name
                Cursor cursor = db.rawQuery(where, selectionArgs);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // Reads the href column. The returned shipper keeps the name as the caller
                        // passed it, not the stored spelling.
                        int nameIndex = cursor.getColumnIndexOrThrow(Contract.Shippers.COLUMN_HREF);
                        // Get the values from the cursor using the column indices
                        int shipperID = cursor.getInt(nameIndex);
                        sip = new Shipper(String.valueOf(shipperID), name);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //try to find unverified shipper by name
            if (sip == null) {
                // The alias map needs the upper-cased form, so "Fedex Ground" finds id 3. An alias
                // yields a shipper only if getShipper finds that id in the table; otherwise sip
                // stays null.
                Integer shipperID = nameToId.get(name.toUpperCase());
                if (shipperID != null) {
                    sip = getShipper(shipperID);
                }
            }
        }
        if (sip == null) {
            Timber.tag("Dao").v("return unsupported shipper");
            // Id 11 does not appear in shipperData. This placeholder is also returned whenever
            // every lookup fails.
            sip = new Shipper("/" + String.valueOf(11), "Unsupported");
        }
        return sip;
    }
}
