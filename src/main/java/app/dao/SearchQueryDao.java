/*
 * Records search queries per integer domain in the SearchQuery table and suggests recent ones.
 * upsert stores a name with the current time, keeping one row per name and domain pair.
 * searchNames reads the most recent names back for a domain. The generic save is not supported and
 * always throws.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchQueryDao extends AbstractDao {
    public SearchQueryDao(SQLiteOpenHelper sQLiteOpenHelper) {
        super(sQLiteOpenHelper);
    }

    @Override
    public void save(ContentValues contentValues) {
        throw new RuntimeException("SearchQueryDao:add is not implemented");
    }

    @Override
    public void createTable(SQLiteDatabase sQLiteDatabase) {
        try {
            sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS SearchQuery (name  TEXT,timestamp  INTEGER,domain  INTEGER, PRIMARY KEY (name, domain ))");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTableName() {
        return "SearchQuery";
    }

    public long upsert(String str, int i) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", str);
        contentValues.put("domain", Integer.valueOf(i));
        // Each call refreshes the timestamp, so repeating a query moves it to the front of
        // searchNames results.
        contentValues.put("timestamp", Long.valueOf(System.currentTimeMillis()));
        String[] strArr = new String[]{str};
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("name=? and domain=");
        stringBuilder.append(i);
        // The name is bound as an argument, while the int domain is written into the clause, as in
        // "name=? and domain=3". Returns 1 on update, the insert's row id otherwise, and -1 on
        // exception.
        String stringBuilder2 = stringBuilder.toString();
        try {
            SQLiteDatabase writableDatabase = this.helper.getWritableDatabase();
            if (writableDatabase.update("SearchQuery", contentValues, stringBuilder2, strArr) != 0) {
                return 1;
            }
            return writableDatabase.insert("SearchQuery", "null", contentValues);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    // Returns up to 20 recent queries of the domain, optionally filtered by a name substring.
    public List<String> searchNames(String str, int i) {
        String[] strArr = new String[]{"name"};
        boolean isEmpty = TextUtils.isEmpty(str);
        String nameFilter = null;
        String[] strArr2 = isEmpty ? null : new String[]{"%" + str + "%"};
        String domainFilter = "domain=" + i;
        if (!isEmpty) {
            nameFilter = "name like ?  ";
        }
        // Example: str "ca" and domain 2 give "domain=2 and name like ?" with "%ca%", while an
        // empty str gives "domain=2" with no arguments. The characters % and _ inside str also act
        // as LIKE wildcards.
        String selection = nameFilter != null ? domainFilter + " and " + nameFilter : domainFilter;
        ArrayList arrayList = new ArrayList();
        try {
            SQLiteDatabase writableDatabase = this.helper.getWritableDatabase();
            Cursor query = writableDatabase.query("SearchQuery", strArr, selection, strArr2, null, null, "timestamp DESC", "20");
            if (query != null) {
                while (query.moveToNext()) {
                    arrayList.add(query.getString(query.getColumnIndexOrThrow("name")));
                }
                query.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Returning from finally hands back the names gathered so far, possibly an empty list,
            // even after an error.
            return arrayList;
        }
    }
}
