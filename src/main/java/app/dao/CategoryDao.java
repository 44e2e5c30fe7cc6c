/*
 * Keeps product categories in a "Categories" table of integer href and name, with a built-in list
 * as a fallback. A static initializer turns categoryPairs into defaultCategories once per class
 * load. getCategories returns the table sorted by name, or the defaults when the table yields
 * nothing. getCategoryByName looks a name up in the table first and in the defaults second. Writes
 * go through upsert, which updates by href and inserts when no row matched; isClearedOnReset
 * reports false and dropTable does nothing.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.welsavik.common.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryDao extends AbstractDao {

    /**
     * This is a shared static list. getCategories returns this same instance when the table is
     * empty, so a change made through one returned reference is seen by every caller.
     */
    public static ArrayList<Category> defaultCategories = new ArrayList<>();

    // Pairs of category key and category name
    public static Object[] categoryPairs  = new Object[]{1, "Other",
            2, "Books",
            3, "Baby Products",
            4, "Home & Kitchen",
            5, "Apparel & Accessories",
            6, "Health & Beauty",
            7, "Jewelry & Watches",
            8, "Toys & Games",
            9, "Tools & Home Improvement",
            10, "Grocery & Gourmet Food",
            11, "Automotive",
            12, "Movies & TV",
            13, "Office Products",
            14, "Appliances",
            15, "Sports & Outdoors",
            17, "Shoes",
            16, "Pet Supplies",
            19, "Gift Cards",
            18, "Music",
            21, "Electronics & Accessories",
            20, "Software & Mobile Apps",
            23, "Flowers & Gifts",
            22, "Deals & Offers",
            25, "Payments",
            24, "Online Services",
            27, "Tickets & Events",
            26, "Photos & Paper Products",
            29, "Magazines",
            28, "Travel"};

    static {
        int key;
        String name;
        // The loop advances i twice per pass, reading a key and then a name, so keys must sit at
        // even indexes and names at odd ones. For example, i=0 yields key 1 and "Other", and i=2
        // yields key 2 and "Books". List order follows the array, not the key value.
        for (int i = 0; i < categoryPairs.length;) {
            key = (int) categoryPairs[i++];
            name = (String) categoryPairs[i++];
            // Default keys carry a leading slash, so key 4 gives "/4".
            Category category = new Category("/" + key, name);
            defaultCategories.add(category);
        }
    }

    public CategoryDao(SQLiteOpenHelper helper) {
        super(helper);
    }

    @Override
    public void save(ContentValues values) {
        upsert(requireId(values), values);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        try {
            String INSIGHT_CREATE = "CREATE TABLE IF NOT EXISTS Categories (href INTEGER PRIMARY KEY,name TEXT )";
            db.execSQL(INSIGHT_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTableName() {
        return "Categories";
    }

    @Override
    public boolean isClearedOnReset() {
        return false;
    }

    @Override
    public void dropTable(SQLiteDatabase db, int currentVersion, int targetVersion) {
    }

    public long upsert(long key,ContentValues values) {
        String whereClause = "href=" + key;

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

    public List<Category> getCategories() {
        Cursor cursor = null;
        String[] columns = new String[]{ "href","name"};

        ArrayList<Category> categories = new ArrayList<>();
        try {
            final SQLiteDatabase db = helper.getWritableDatabase();
            // Rows are ordered by the name column. An exception is printed and leaves the list
            // with whatever rows were read so far.
            cursor = db.query(getTableName(), columns, null,null, null, null, "name");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String href = cursor.getString(cursor.getColumnIndexOrThrow("href"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    categories.add(new Category(href, name));
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // An empty table and a query that fails before any row is read both return the defaults.
        if(categories.size()==0){
            return defaultCategories;
        }
        return categories;
    }

    public Category getCategoryByName(String name) {
        // A null or empty name returns an "Other" category without touching the database. Its key
        // here is "1", with no slash.
        if(TextUtils.isEmpty(name)){
            return new Category("1","Other");
        }

        Cursor cursor = null;
        String[] columns = new String[]{"href","name"};

        Category category = null;
        try {
            final SQLiteDatabase db = helper.getWritableDatabase();
            final String selection = "name" + "= ?";
            final String[] selectionArgs = { String.valueOf(name) };
            cursor = db.query(getTableName(), columns, selection,
                    selectionArgs, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // A table hit builds the key as the bare number, such as "4", whereas
                    // defaultCategories entries use "/4".
                    int key = cursor.getInt(cursor.getColumnIndexOrThrow("href"));
                    category = new Category(String.valueOf(key), name);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if(category != null) {
            return category;
        }else{
            // This is reached only when the table has no row with this exact name. The defaults
            // are compared case-sensitively with equals, and a name found in neither place yields
            // null.
            for (Category category1 : defaultCategories) {
                if(category1.getName().equals(name)){
                    return category1;
                }
            }
        }
        return category;
    }

    public ContentValues toValues(Category category){
        ContentValues values = new ContentValues();
        values.put( "href", category.getKey());
        values.put( "name", category.getName());
        return values;
    }
}
