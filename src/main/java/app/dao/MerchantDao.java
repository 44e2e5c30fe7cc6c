/*
 * Looks up merchants in a "merchant" table through the supplied SQLiteOpenHelper. findMerchant
 * matches a name after normalizing it and comparing it with the normalizedName column.
 * getMerchantNames merges stored names with editable merchants from a MerchantDao2 into one
 * de-duplicated, case-insensitively sorted list. Errors are logged and turned into null or a
 * partial list instead of being thrown.
 */
package app.dao;

import timber.log.Timber;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.welsavik.common.model.Merchant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class MerchantDao {
    public SQLiteOpenHelper dbHelper;
    public MerchantDao(SQLiteOpenHelper dbHelper){
        this.dbHelper = dbHelper;
    }

    static public class MerchantMatch{
        public String merchantId;
        public MerchantMatch(String id, boolean blacklisted){
            merchantId = id;
        }
    }

    /**
     * Keeps only Unicode letters and digits, then lower-cases them, so "Joe's Shop-2" becomes
     * "joesshop2". Null and empty input are returned unchanged.
     */
    public static String normalizeName(String name) {
        return TextUtils.isEmpty(name) ? name : name.replaceAll("[^\\p{L}\\p{N}]", "").toLowerCase().trim();
    }

    public MerchantMatch findMerchant(String merchantName) {
        int blackListed = 0;
        Cursor mCursor = null;
        Long id = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                return null;
            }

            merchantName = normalizeName(merchantName);
            mCursor = db.rawQuery("select _id, supportLevel from merchant where normalizedName = ? ", new String[]{merchantName});
            mCursor.moveToFirst();

            // If several rows share the normalized name, the last row read wins.
            while (!mCursor.isAfterLast()) {
                id = mCursor.getLong(0);
                blackListed = mCursor.getInt(1);
                mCursor.moveToNext();
            }

            if (id == null) {
                return null;
            }

            return new MerchantMatch(id+"", blackListed >= 0 ? false : true);

        } catch (Exception ex) {
            Timber.tag("SliceMerchantDao").w(ex.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        // Reached only after a logged exception; an id read before the failure still produces a
        // match.
        if (id == null) {
            return null;
        }
        return new MerchantMatch(id+"", blackListed >= 0 ? false : true);
    }

    public ArrayList<String> getMerchantNames(MerchantDao2 merchantDao) {
        ArrayList<String> merchants = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            HashSet<String> existMerchantMap = new HashSet<>();
            // Rows with supportLevel 2 are left out, and stored underscores are shown as
            // apostrophes.
            cursor = db.rawQuery("select name from merchant where supportLevel != ? ", new String[]{"2"});

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String name = cursor.getString(0).replaceAll("_", "'");
                merchants.add(name);
                existMerchantMap.add(name.toLowerCase());
                cursor.moveToNext();
            }

            List<Merchant> unsupportedMerchants = merchantDao.getEditableMerchants();
            for (Merchant m : unsupportedMerchants){
                String name = m.getName();
                if(!TextUtils.isEmpty(name)){
                    // Duplicates are detected by lower-cased name, so an editable merchant that
                    // differs from a stored one only in case is not added twice.
                    if(!existMerchantMap.contains(name.toLowerCase())) {
                        merchants.add(name);
                        existMerchantMap.add(name.toLowerCase());
                    }
                }
            }
            // Sorting happens last, so after an exception the partial list is returned unsorted.
            Collections.sort(merchants, String.CASE_INSENSITIVE_ORDER);
        } catch (Exception ex) {
            Timber.tag("SliceMerchantDao").w(ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return merchants;
    }
}
