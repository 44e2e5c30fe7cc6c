/*
 * Base SQLiteOpenHelper that stores each constructed helper's database name in the default shared
 * preferences, gives subclasses a helper for dropping tables, and sends every downgrade through
 * onUpgrade so that one method handles version changes in both directions.
 */
package com.welsavik.common.database;

import timber.log.Timber;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

/**
 * Our customized data base open helper for this project 
 *
 */
public abstract class AbstractDatabaseOpenHelper extends SQLiteOpenHelper {
  /**
   * Preference key holding the database name of the most recently constructed helper; each
   * construction overwrites the previous value.
   */
  private static final String DB_NAME = "AbstractDatabaseOpenHelper.DB_NAME";
  
  private static final String TAG = "AbstractDO";
  
  private SharedPreferences mPrefs;

  public AbstractDatabaseOpenHelper(Context context, String name, int version) {
    // A null cursor factory makes queries use the default cursor.
    super(context, name, null, version);
    mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Write the current db name to preferences
    mPrefs.edit().putString(DB_NAME, name).commit();
  }
  
  public void dropTable(SQLiteDatabase db, String tableName) {
    db.execSQL("DROP TABLE IF EXISTS " + tableName);
    Timber.tag(TAG).v("drop table "+tableName);
  }
  
  @Override
  public String getDatabaseName() {
    return super.getDatabaseName();
  }
  
  @Override
  public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Timber.tag(TAG).v("onDowngrade");
    // Because this method is final, a downgrade from 3 to 2 becomes onUpgrade(db, 3, 2), so
    // onUpgrade must handle newVersion smaller than oldVersion.
    onUpgrade(db, oldVersion, newVersion);
  }
  
  /**
   * Empty by default, so a version change leaves the schema untouched unless a subclass overrides
   * this.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
