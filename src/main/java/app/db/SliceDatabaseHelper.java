/*
 * Keeps one helper for slice.db and lets registered DAOs own the schema. getInstance builds the
 * helper on first use, or when the helper it holds has another name. The constructor gets
 * preferences through the application's dependency component. onCreate asks every DAO in tables to
 * create its table. onUpgrade lets each DAO drop its table for the version change, then calls
 * onCreate to rebuild them all.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.dao.AbstractDao;

import com.welsavik.SliceApplication;
import com.welsavik.common.database.AbstractDatabaseOpenHelper;
import com.welsavik.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class SliceDatabaseHelper extends AbstractDatabaseOpenHelper
{
    public static SliceDatabaseHelper instance;
    @Inject
    public Preferences preferences;
    /**
     * Starts empty, and onCreate creates tables only for the DAOs added here before it runs.
     */
    public List<AbstractDao> tables;
    
    public SliceDatabaseHelper(final Context context, final String s, final int n) {
        super(context, s, n);
        this.tables = new ArrayList<AbstractDao>();
        ((SliceApplication)context).appComponent.injectTarget(this);
    }
    
    public static SliceDatabaseHelper getInstance(final Context context, final int n) {
        synchronized (SliceDatabaseHelper.class) {
            Timber.tag("DatabaseOpenHelper").v("dbVersion " + n, new Object[0]);
            if (SliceDatabaseHelper.instance != null) {
                Timber.tag("DatabaseOpenHelper").v("instance name " + SliceDatabaseHelper.instance.getDatabaseName(), new Object[0]);
            }
            // The version n is used only when a new helper is built, so an existing slice.db
            // helper is returned even when n differs.
            if (SliceDatabaseHelper.instance == null || !SliceDatabaseHelper.instance.getDatabaseName().equals("slice.db")) {
                String str;
                if (SliceDatabaseHelper.instance == null) {
                    str = "database instance doesn't exist, create one: ";
                }
                else {
                    str = "database name doesn't match, create a new one: ";
                }
                Timber.tag("DatabaseOpenHelper").v(str + "slice.db", new Object[0]);
                SliceDatabaseHelper.instance = new SliceDatabaseHelper(context, "slice.db", n);
            }
            return SliceDatabaseHelper.instance;
        }
    }
    
    @Override
    public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
        Timber.tag("DatabaseOpenHelper").v("onCreate", new Object[0]);
        for (final AbstractDao abstractDao : this.tables) {
            Timber.tag("DatabaseOpenHelper").v("onCreate, create table " + abstractDao, new Object[0]);
            abstractDao.createTable(sqLiteDatabase);
        }
        // This also runs after every upgrade, because onUpgrade ends by calling onCreate.
        this.preferences.clearLoadTimes();
    }
    
    @Override
    public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int n, final int n2) {
        Timber.tag("DatabaseOpenHelper").v("onUpgrade oldVersion " + n + ", newVersion " + n2, new Object[0]);
        for (final AbstractDao abstractDao : this.tables) {
            abstractDao.dropTable(sqLiteDatabase, n, n2);
        }
        this.onCreate(sqLiteDatabase);
    }
}
