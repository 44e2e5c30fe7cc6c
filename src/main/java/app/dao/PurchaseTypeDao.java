/*
 * Holds purchase types as href and name pairs in the PurchaseTypes table, with a built-in list
 * used as a fallback. The constructor expands DEFAULT_TYPE_PAIRS into defaultTypes. getAll returns
 * stored types sorted by name, or that default list when nothing is stored or the query fails.
 * findByName maps a name to a type and defaults to "/100" "Other". Rows are written through save
 * or upsert, which update by href and insert when nothing matched. The table is created only if
 * absent, dropTable does nothing, and isClearedOnReset reports false.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.welsavik.common.model.PurchaseType;

import java.util.ArrayList;
import java.util.List;

public class PurchaseTypeDao extends AbstractDao {
    // Alternating id and name entries, used when the table holds no types
    public static Object[] DEFAULT_TYPE_PAIRS = new Object[]{Integer.valueOf(100), "Other", Integer.valueOf(2), "Shippable Purchase", Integer.valueOf(3), "Payment", Integer.valueOf(4), "Digital Download", Integer.valueOf(5), "In-Store Purchase", Integer.valueOf(6), "Subscription or Rental", Integer.valueOf(8), "Ticket or Reservation", Integer.valueOf(10), "Shipment", Integer.valueOf(15), "In-Store Pickup", Integer.valueOf(16), "Seller Transaction"};
    /**
     * Filled once by the constructor and returned by getAll itself rather than as a copy, so
     * changes a caller makes to that list persist.
     */
    public ArrayList<PurchaseType> defaultTypes = new ArrayList();

    @Override
    public boolean isClearedOnReset() {
        return false;
    }

    public PurchaseTypeDao(SQLiteOpenHelper sQLiteOpenHelper) {
        super(sQLiteOpenHelper);
        int i = 0;
        while (true) {
            Object[] objArr = DEFAULT_TYPE_PAIRS;
            if (i < objArr.length) {
                // Entries are read two at a time, so the array must have even length with an
                // Integer at each even index. The pair 100, "Other" becomes PurchaseType("/100",
                // "Other").
                int intValue = ((Integer) objArr[i]).intValue();
                String str = (String) DEFAULT_TYPE_PAIRS[i + 1];
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("/");
                stringBuilder.append(intValue);
                this.defaultTypes.add(new PurchaseType(stringBuilder.toString(), str));
                i += 2;
            } else {
                return;
            }
        }
    }

    @Override
    public void save(ContentValues contentValues) {
        upsert(contentValues);
    }

    @Override
    public void createTable(SQLiteDatabase sQLiteDatabase) {
        try {
            sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS PurchaseTypes (href INTEGER PRIMARY KEY,name TEXT )");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dropTable(SQLiteDatabase sQLiteDatabase, int i, int i2) {
    }

    @Override
    public String getTableName() {
        return "PurchaseTypes";
    }

    public long upsert(ContentValues contentValues) {
        String concatValue = "href=" + contentValues.getAsLong("href");
        try {
            SQLiteDatabase writableDatabase = this.helper.getWritableDatabase();
            // Returns 1 when an existing href was updated; otherwise it returns insert's row id or
            // -1. It also returns -1 when an exception is thrown.
            if (writableDatabase.update("PurchaseTypes", contentValues, concatValue, null) != 0) {
                return 1;
            }
            return writableDatabase.insert("PurchaseTypes", "null", contentValues);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public List<PurchaseType> getAll() {
        String[] strArr = new String[]{"href", "name"};
        ArrayList arrayList = new ArrayList();
        try {
            SQLiteDatabase writableDatabase = this.helper.getWritableDatabase();
            Cursor query = writableDatabase.query("PurchaseTypes", strArr, null, null, null, null, "name");
            if (query != null) {
                while (query.moveToNext()) {
                    arrayList.add(new PurchaseType(query.getString(query.getColumnIndexOrThrow("href")), query.getString(query.getColumnIndexOrThrow("name"))));
                }
                query.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This return in finally runs both on success and after a caught error, and in either
            // case an empty result gives defaultTypes.
            if (arrayList.size() == 0) {
                return this.defaultTypes;
            }
            return arrayList;
        }
    }

    public PurchaseType findByName(String str) {
        if (TextUtils.isEmpty(str)) {
            // Null or empty names are looked up as "Other", so the search can still hit a stored
            // "Other" row.
            str = "Other";
        }
        String[] strArr = new String[]{"href", "name"};
        String[] strArr2 = new String[]{str};
        PurchaseType purchaseType = null;
        try {
            SQLiteDatabase writableDatabase = this.helper.getWritableDatabase();
            Cursor query = writableDatabase.query("PurchaseTypes", strArr, "name= ?", strArr2, null, null, null);
            if (query != null) {
                if (query.getCount() > 0) {
                    query.moveToFirst();
                    // Only the first matching row is used, and its href column is read as an int
                    // and turned into text.
                    purchaseType = new PurchaseType(String.valueOf(query.getInt(query.getColumnIndexOrThrow("href"))), str);
                }
                query.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No match or a query error falls back to "/100" "Other", so callers never get null.
        if (purchaseType == null) {
            return new PurchaseType("/100", "Other");
        }
        return purchaseType;
    }
}
