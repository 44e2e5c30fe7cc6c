/*
 * Loads the list of email providers from the provider.json asset when constructed and keeps it in
 * memory, with static shortcuts to known providers and an added "Other" entry. Domain and id
 * lookups are answered from that list. saveProvider stores one provider as Gson JSON under its key
 * in the "provider" table. The table is kept across SliceDB.reset, and the generic save always
 * throws, so batch writes cannot go through this DAO.
 */
package com.welsavik.database.dao;

import timber.log.Timber;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Keep;

import app.dao.AbstractDao;

import com.google.gson.Gson;
import com.welsavik.common.model.Provider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import retrofit.converter.GsonConverter;
import retrofit.mime.TypedString;

public class ProviderDao extends AbstractDao {

    /**
     * This list belongs to the instance, but the static shortcuts are shared, so building another
     * ProviderDao with a non-empty list overwrites them.
     */
    public List<Provider> providers = new ArrayList<>();
    public static Provider gmailProvider;
    public static Provider yahooProvider;
    public static Provider aolProvider;
    public static Provider icloudProvider;
    public static Provider outlookProvider;
    public static Provider otherProvider;
    public static Provider verizonProvider;
    public static Provider comcastProvider;
    public static Provider coxProvider;

    public abstract static class ProviderColumns {
        /**
         * key is the primary key that saveProvider's update matches on.
         */
        public static final Column keyColumn = new Column("key", " TEXT", "primary key");
        public static final Column providerColumn = new Column("provider", " TEXT", "");

    }

    public ProviderDao(SQLiteOpenHelper helper, Context context) {
        super(helper);
        try {
            GsonConverter converter = new GsonConverter(new Gson());
            StringBuilder out = new StringBuilder();
            // The asset's lines are joined without newlines before parsing.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("provider.json")))) {
                String line;
                while ((line = reader.readLine()) != null)
                    out.append(line);
            }
            // Any failure here, from a missing asset to bad JSON or a null result list, is logged,
            // and providers stays empty.
            JSONObject obj = new JSONObject(out.toString());
            // The text is parsed into a JSONObject and printed back before Gson reads it as a
            // ProvidersResponse.
            ProvidersResponse response = (ProvidersResponse) converter.fromBody(new TypedString(obj.toString()), ProvidersResponse.class);
            buildProviderList(response.getResult());
        } catch (Exception ex) {
            Timber.tag("ProviderDao").e(ex.getMessage());
        }
    }

    @Override
    public void save(ContentValues values) {
        // Calling save, for example from BulkOperator, raises RuntimeException; writes go through
        // saveProvider instead.
        throw new RuntimeException("ProviderDao:add is not implemented");
    }

    @Override
    public String getTableName() {
        return "provider";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        try {
            // The CREATE statement comes from createTableSql, built from the columns that
            // getColumns lists; errors are printed and ignored.
            db.execSQL(createTableSql());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public List<Column> getColumns() {
        List<Column> columns = new ArrayList<>();
        columns.add(ProviderColumns.keyColumn);
        columns.add(ProviderColumns.providerColumn);
        return columns;
    }

    @Override
    public boolean isClearedOnReset() {
        return false;
    }

    /**
     * Updates the row with this key and inserts when no row changed. Returns 1 after an update,
     * the insert's row id otherwise, and -1 on an exception.
     */
    public long saveProvider(Provider provider) {
        String key = provider.getKey();
        SQLiteDatabase db = helper.getWritableDatabase();
        long ret = -1;
        Timber.tag("ProviderDao").v("addProvider, key " + key);
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("provider", new Gson().toJson(provider));
        try {
            String sql = "key = ?";
            long res = db.update("provider", values, sql, new String[] { String.valueOf(key) });
            if (res == 0) {
                Timber.tag("ProviderDao").v("insert " );
                ret = db.insert("provider", "null", values);
            } else {
                ret = 1;
            }
        } catch (Exception ex) {
            Timber.tag("ProviderDao").w("error to add provider " + ex.getMessage());
        }
        return ret;
    }

    public final void buildProviderList(List<Provider> list) {
        Timber.tag("ProviderDao").i("buildProviderList " + list);
        // An empty list leaves the previous providers and shortcuts as they were and adds no Other
        // entry.
        if (list.size() > 0) {
            providers.clear();
            for (Provider provider : list) {
                 // Only aol needs an exact key; the rest match by substring, and the first test
                 // that passes wins. For example, a key containing both "comcast" and "gmail" sets
                 // comcastProvider. Every provider is appended to the list whatever it matched.
                 if (provider.getKey().equals("aol")) {
                    aolProvider = provider;
                } else if (provider.getKey().contains("comcast")) {
                    comcastProvider = provider;
                } else if (provider.getKey().contains("cox")) {
                    coxProvider = provider;
                } else if (provider.getKey().contains("gmail")) {
                    gmailProvider = provider;
                } else if (provider.getKey().contains("icloud")) {
                    icloudProvider = provider;
                } else if (provider.getKey().contains("outlook")) {
                    outlookProvider = provider;
                } else if (provider.getKey().contains("verizon")) {
                    verizonProvider = provider;
                } else if (provider.getKey().contains("yahoo")) {
                    yahooProvider = provider;
                }
                providers.add(provider);
            }
            // Other is appended last with no domains, so findByDomain never returns it; its id is
            // not set here.
            otherProvider = new Provider();
            otherProvider.setName("Other");
            otherProvider.setKey("other");
            otherProvider.setHref("https://www.vendor.example/api/v1/providers/-1");
            otherProvider.setDomains(Collections.<String>emptyList());
            providers.add(otherProvider);
        }
        Timber.tag("ProviderDao").i("buildProviderList, GMAIL " + gmailProvider);
    }

    public Provider findByDomain(String domain) {
        if (domain != null) {
            // The input is trimmed and lower-cased, but stored domains are compared as they are,
            // so " Gmail.COM " matches only "gmail.com". The first provider in list order wins,
            // and null input or no match returns null.
            domain = domain.trim().toLowerCase();
            for (Provider provider : providers) {
                for (String str : provider.getDomains()) {
                    if (domain.equals(str))
                        return provider;
                }
            }
        }
        return null;
    }

    /**
     * Scans the list in order and returns the first provider whose getId equals id, or null.
     */
    public Provider findById(int id) {
        for (Provider provider : this.providers) {
            if (id == provider.getId())
                return provider;
        }
        return null;
    }

    @Keep
    public static class ProvidersResponse {
        public List<Provider> result;
        public long currentTime;

        private ProvidersResponse() {}

        public long getCurrentTime() {
            return currentTime;
        }

        public List<Provider> getResult() {
            return this.result;
        }

        public void setCurrentTime(long paramLong) {
            this.currentTime = paramLong;
        }

        public void setResult(List<Provider> paramList) { this.result = paramList; }
    }
}
