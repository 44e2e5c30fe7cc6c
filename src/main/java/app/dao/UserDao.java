/*
 * Stores the signed-in user as the single row of a "User" table, whose columns getColumns lists
 * from the UserColumns definitions. saveUser maps a User onto column values and calls replaceUser,
 * which clears the table and inserts inside one transaction. getUser reads the first row back
 * through readUser. save sends raw ContentValues through the same replace path, so both write
 * methods leave at most one row. Errors are caught and printed, giving -1 from writes and null
 * from getUser.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welsavik.common.model.User;
import com.welsavik.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Dao class for storing user information. They are saved in an embedded database for quick retrieval.
 *
 */
public class UserDao extends AbstractDao {

    public UserDao(SQLiteOpenHelper helper, DatabaseUpgrader handler) {
        super(helper);
    }

    @Override
    public void save(ContentValues values) {
        replaceUser(values);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        try {
            db.execSQL(createTableSql());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTableName() {
        return "User";
    }

    @Override
    public List<Column> getColumns() {
        ArrayList<Column> result = new ArrayList<AbstractDao.Column>();
        result.add(UserColumns.hrefColumn);
        result.add(UserColumns.idColumn);
        result.add(UserColumns.firstNameColumn);
        result.add(UserColumns.lastNameColumn);
        result.add(UserColumns.emailColumn);
        result.add(UserColumns.userNameColumn);
        result.add(UserColumns.createTimeColumn);
        result.add(UserColumns.updateTimeColumn);
        result.add(UserColumns.fbUserColumn);
        result.add(UserColumns.newUserColumn);
        result.add(UserColumns.dataSharingOptOutColumn);
        return result;
    }

    public static abstract class UserColumns {
        // This class cannot be instantiated

        public static final Column hrefColumn = new Column("href", " INTEGER", "primary key");
        public static final Column idColumn = new Column("id", " TEXT", null);
        public static final Column firstNameColumn = new Column("first_name", " TEXT", null);
        public static final Column lastNameColumn = new Column("last_name", " TEXT", null);
        public static final Column emailColumn = new Column("email", " TEXT", null);
        public static final Column userNameColumn = new Column("user_name", " TEXT", null);
        public static final Column createTimeColumn = new Column("create_time", " INTEGER", null);
        public static final Column updateTimeColumn = new Column( "update_time", " INTEGER", null);
        /**
         * The default of 0 applies whenever an insert omits the column. saveUser never sets
         * fb_user or new_user, and replaceUser removes the old row first, so after a save both
         * columns are 0.
         */
        public static final Column fbUserColumn = new Column( "fb_user", " INTEGER", "default 0");
        public static final Column newUserColumn = new Column( "new_user", " INTEGER", "default 0");
        public static final Column dataSharingOptOutColumn = new Column("data_sharing_opt_out", " INTEGER", "default 0");


    }

    /**
     * The table holds at most one user: every row is deleted before the insert. The delete and the
     * insert run in one transaction, so a failed insert leaves the previous user stored. Returns the new
     * row id, or -1 on error.
     */
    public long replaceUser(ContentValues values) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // endTransaction sits in the inner finally so the transaction is closed on every path,
            // including the return and any exception from delete or insert.
            db.beginTransaction();
            try {
                db.delete(getTableName(), null, null);
                long rowId = db.insert(getTableName(), "null", values);
                // insert reports failure as -1 rather than throwing, so the result is checked
                // before the transaction is marked successful.
                if (rowId != -1) {
                    db.setTransactionSuccessful();
                }
                return rowId;
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Store the user information to this DAO
     * @param user the user to store
     * @return the row id of the inserted row, or -1 upon failure
     */
    public long saveUser(User user) {
        ContentValues values = new ContentValues();
        // href is stored as an INTEGER, so the textual href goes through StringUtils.parseHref
        // first. readUser later rebuilds it with a leading slash.
        values.put( "href", StringUtils.parseHref(user.getHref()));
        values.put( "id", user.getId());
        values.put( "first_name", user.getFirstName());
        values.put( "last_name", user.getLastName());
        values.put( "user_name", user.getUserName());
        values.put( "email", user.getUserEmail());
        values.put( "create_time", user.getCreateTime());
        values.put( "update_time", user.getUpdateTime());
        // The boolean is stored as 1 or 0, and readUser maps only 1 back to true.
        values.put( "data_sharing_opt_out", user.getDataSharingOptOut() ? 1 : 0);

        return replaceUser(values);
    }

    /**
     *
     * @return the User information stored in the DAO
     */
    public User getUser() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        User user = null;
        try {
            db = helper.getWritableDatabase();
            // There is no selection because replaceUser keeps at most one row, so the first row is
            // the stored user.
            cursor = db.query(getTableName(), toStringArray(), null, null,
                    null, null, null);
            if(cursor!=null) {
                // An empty table leaves user null, and a printed exception also returns null.
                if(cursor.getCount()>0) {
                    cursor.moveToFirst();
                    user = readUser(cursor);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return user;
    }

    /**
     * Convert a User from a database Cursor
     * @param cursor Cursor to read from
     * @return User with data from the cursor
     */
    public final User readUser(Cursor cursor) {
        // Column indexes are looked up by name, so the order of the queried columns does not
        // matter. Every name read here must be among them, though, or getColumnIndexOrThrow
        // throws.
        User user = new User();

        // The integer key becomes a slash-prefixed href again, so 42 becomes "/42".
        user.setHref( "/" + cursor.getInt(cursor.getColumnIndexOrThrow("href")));
        user.setId( cursor.getString(cursor.getColumnIndexOrThrow("id")));
        user.setCreateTime( cursor.getLong(cursor.getColumnIndexOrThrow("create_time")) );
        user.setUpdateTime( cursor.getLong(cursor.getColumnIndexOrThrow("update_time")) );
        user.setUserEmail( cursor.getString(cursor.getColumnIndexOrThrow("email")));
        user.setUserName( cursor.getString(cursor.getColumnIndexOrThrow("user_name")));
        user.setFirstName( cursor.getString(cursor.getColumnIndexOrThrow("first_name")));
        user.setLastName( cursor.getString(cursor.getColumnIndexOrThrow("last_name")));
        user.setDataSharingOptOut(cursor.getInt(cursor.getColumnIndexOrThrow("data_sharing_opt_out")) == 1);

        return user;
    }

	/**
	 * This is a no-op, so an upgrade leaves the User table as it is.
	 */
	@Override
	public void dropTable(SQLiteDatabase db, int currentVersion,
							 int targetVersion) {
	}
}
