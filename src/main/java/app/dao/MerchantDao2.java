/*
 * Stores merchant records in the SQLite table merchants, keyed by the integer in href, and maps
 * them to and from Merchant objects. Writes go through toContentValues and then upsertByKey, which
 * tries an update and inserts only when no row matched; save passes prebuilt values the same way.
 * Reads open a cursor with queryByKey or queryByNormalizedName and map the positioned row with
 * readMerchant, and getMerchant combines these, substituting a placeholder merchant when nothing
 * is found. Most methods print and swallow database errors, so callers get empty lists,
 * placeholders or null cursors instead of exceptions.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welsavik.common.model.Merchant;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class MerchantDao2 extends AbstractDao {

    @Override
    public void save(ContentValues contentValues) {
        upsertByKey(requireId(contentValues), contentValues);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        try {
            // Every column except href is nullable; editable, supports_price_drop and
            // price_drop_expiration fall back to 0 when an insert leaves them out. Any failure,
            // such as the table already existing, is printed and ignored.
            db.execSQL("CREATE TABLE merchants ("
                    + "href INTEGER PRIMARY KEY,"
                    + "create_time INTEGER,logo_url TEXT,"
                    + "service_form_url TEXT,"
                    + "service_email TEXT,"
                    + "service_phone_number TEXT,"
                    + "return_policy_url TEXT,"
                    + "favicon_url TEXT,"
                    + "website_url TEXT,"
                    + "price_drop_policy_url TEXT,"
                    + "normalized_name TEXT,"
                    + "editable INTEGER DEFAULT 0,"
                    + "supports_price_drop INTEGER DEFAULT 0,"
                    + "price_drop_expiration INTEGER DEFAULT 0,"
                    + "merchant_name TEXT )");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MerchantDao2(SQLiteOpenHelper sqLiteOpenHelper) {
        super(sqLiteOpenHelper);
    }

    @Override
    public boolean isClearedOnReset() {
        return false;
    }

    @Override
    public String getTableName() {
        return "merchants";
    }

    /**
     * Update-then-insert: the where clause matches href to itemKey, and if no row changed, the
     * same values are inserted. Returns the row id from insert, or 1 when an existing row was
     * updated. cv should carry href equal to itemKey, because the update also writes cv's href and
     * would otherwise move the row to another key.
     */
    public long upsertByKey(long itemKey, ContentValues cv) {
        SQLiteDatabase database = null;
        try {
            // itemKey is a long, so the concatenated clause holds only digits and an optional
            // minus sign.
            String viaMerchantKey = "href=" + itemKey;
            database = helper.getWritableDatabase();
            if (database.update("merchants", cv, viaMerchantKey, null) == 0) {
                return database.insert("merchants", "null", cv);
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * The key from merchant.getKey() selects the row, and toContentValues puts the same key into
     * href, so update and insert agree on it.
     */
    public long saveMerchant(Merchant merchant) {
        ContentValues contentValues = toContentValues(merchant);
        return upsertByKey(merchant.getKey(), contentValues);
    }

    /**
     * Lists merchants with editable=1 in name order, each carrying only name, href and the
     * editable flag; for example, a row with href 42 and name Shop becomes a Merchant with href
     * "/42". Returns an empty list when the query fails or no row matches.
     */
    public List<Merchant> getEditableMerchants() {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            String whereClause = "editable" + "=1";
            String orderBy = "merchant_name ASC";
            cursor = database.query("merchants", null, whereClause, null, null, null, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<Merchant> merchants = new ArrayList<>();
        if (cursor != null) {
            String name;
            Merchant merchant;
            long merchantHref;
            try {
                while (cursor.moveToNext()) {
                    name = cursor.getString(cursor.getColumnIndexOrThrow("merchant_name"));
                    merchant = new Merchant();
                    merchant.setName(name);
                    merchantHref = cursor.getLong(cursor.getColumnIndexOrThrow("href"));
                    // Keys are stored as bare numbers and rebuilt here with a leading slash, the
                    // same form readMerchant produces.
                    merchant.setHref("/" + merchantHref);
                    merchant.setEditable(true);
                    merchants.add(merchant);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return merchants;
    }

    /**
     * normalized_name is derived from the name by MerchantDao.normalizeName, so
     * queryByNormalizedName can match on it; boolean fields become 1 or 0.
     */
    public ContentValues toContentValues(Merchant merchant) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("href", merchant.getKey());
        contentValues.put("create_time", merchant.getCreateTime());
        contentValues.put("logo_url", merchant.getLogoUrl());
        contentValues.put("merchant_name", merchant.getName());
        contentValues.put("normalized_name", MerchantDao.normalizeName(merchant.getName()));
        contentValues.put("return_policy_url", merchant.getReturnPolicyUrl());
        contentValues.put("price_drop_policy_url", merchant.getPriceDropPolicyUrl());
        contentValues.put("supports_price_drop", merchant.isSupportsPriceDrop() ? 1 : 0);
        // A null expiration is left out instead of being stored as NULL: an update keeps the
        // stored value, and an insert gets the column default of 0.
        if (merchant.getPriceDropExpiration() != null) {
            Integer priceDropExpiration = merchant.getPriceDropExpiration();
            contentValues.put("price_drop_expiration", priceDropExpiration);
        }
        contentValues.put("website_url", merchant.getWebsiteUrl());
        contentValues.put("service_email", merchant.getServiceEmail());
        contentValues.put("service_phone_number", merchant.getServicePhoneNumber());
        contentValues.put("service_form_url", merchant.getServiceFormUrl());
        contentValues.put("editable", merchant.isEditable() ? 1 : 0);
        // In the same way, a null favicon keeps the stored favicon_url on update and leaves it
        // NULL on insert.
        if (merchant.getFaviconUrl() != null) {
            contentValues.put("favicon_url", merchant.getFaviconUrl());
        }
        return contentValues;
    }

    // Falls back to a placeholder merchant when the key is not stored.
    public Merchant getMerchant(long key) {
        // The placeholder is built first and replaced only when a row is read, so a missing key
        // and a failed query both return it, never null.
        Merchant merchant = new Merchant();
        merchant.setName("Unsupported Merchant");
        merchant.setLogoUrl("https://assets.example/32637/images/logos/280px/");
        merchant.setHref("/" + Merchant.UNSUPPORTED_MERCHANT_ID);

        Cursor cursor = null;
        try {
            cursor = queryByKey(key);
            if (cursor != null) {
                // getCount guards moveToFirst; reading an unpositioned cursor would throw.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    merchant = readMerchant(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return merchant;
    }

    /**
     * Returns an open cursor over all columns of the row whose href equals itemKey, or null if
     * opening the database or running the query fails; the caller closes it. The key is bound as
     * text, and the INTEGER affinity of href converts it before comparing.
     */
    public final Cursor queryByKey(long itemKey) {
        String[] merchantKey = new String[]{String.valueOf(itemKey)};
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            String whereClause = "href= ?";
            cursor = database.query("merchants", null, whereClause, merchantKey, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Same contract as queryByKey, but matching normalized_name exactly, so str must already be
     * normalized the way toContentValues stores names.
     */
    public final Cursor queryByNormalizedName(String str) {
        String[] lClause = new String[]{str};

        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            String whereClause = "normalized_name= ?";
            cursor = database.query("merchants", null, whereClause, lClause, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Reads the row the cursor is currently on; the caller positions and closes it.
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the cursor
     * must include every column read here, as queries with a null projection do. create_time and
     * normalized_name are not read back.
     */
    public final Merchant readMerchant(Cursor cursor) {
        String merchantName = cursor.getString(cursor.getColumnIndexOrThrow("merchant_name"));
        String logoUrl = cursor.getString(cursor.getColumnIndexOrThrow("logo_url"));
        Merchant merchant = new Merchant();
        merchant.setName(merchantName);
        merchant.setLogoUrl(logoUrl);
        long merchantKey = cursor.getLong(cursor.getColumnIndexOrThrow("href"));
        merchant.setHref("/" + merchantKey);

        String serviceEmail = cursor.getString(cursor.getColumnIndexOrThrow("service_email"));
        merchant.setServiceEmail(serviceEmail);

        String servicePhone = cursor.getString(cursor.getColumnIndexOrThrow("service_phone_number"));
        merchant.setServicePhoneNumber(servicePhone);

        String serviceFormUrl = cursor.getString(cursor.getColumnIndexOrThrow("service_form_url"));
        String returnPolicyUrl = cursor.getString(cursor.getColumnIndexOrThrow("return_policy_url"));
        String websiteUrl = cursor.getString(cursor.getColumnIndexOrThrow("website_url"));
        String priceDropPolicyUrl = cursor.getString(cursor.getColumnIndexOrThrow("price_drop_policy_url"));
        int supportsPriceDrop = cursor.getInt(cursor.getColumnIndexOrThrow("supports_price_drop"));

        boolean isSupportsPriceDrop = supportsPriceDrop != 0;
        merchant.setServiceFormUrl(serviceFormUrl);
        merchant.setReturnPolicyUrl(returnPolicyUrl);
        merchant.setWebsiteUrl(websiteUrl);
        merchant.setPriceDropPolicyUrl(priceDropPolicyUrl);
        merchant.setSupportsPriceDrop(isSupportsPriceDrop);
        // A NULL expiration leaves the Merchant's own value untouched instead of setting 0.
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("price_drop_expiration"))) {
            Integer priceDropExpiration = cursor.getInt(cursor.getColumnIndexOrThrow("price_drop_expiration"));
            merchant.setPriceDropExpiration(priceDropExpiration);
        }

        int editable = cursor.getInt(cursor.getColumnIndexOrThrow("editable"));
        merchant.setEditable(editable != 0);
        merchant.setFaviconUrl(cursor.getString(cursor.getColumnIndexOrThrow("favicon_url")));
        return merchant;
    }

    /**
     * fromCallable defers the lookup until subscription and repeats it for each subscriber.
     * getMerchant returns a merchant rather than null or an exception, so the stream emits one
     * merchant and completes.
     */
    public Observable<Merchant> observeMerchant(long key) {
        return Observable.fromCallable(() -> getMerchant(key));
    }

}
