package com.welsavik.common.database;

import timber.log.Timber;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Singleton helper for a pre-built database. The file is copied from assets into DB_PATH on first
 * use and opened read-write directly. The schema comes from the asset, so onCreate and onUpgrade
 * are empty.
 */
public class MerchantDatabaseOpenHelper extends SQLiteOpenHelper {
  private static final String TAG = "MerchantDatabaseOH";
  
  // the latest merchant db file is pre-built here
  public static String MERCHANT_DB = "merchant_db_2012-08-01";
  
  //The Android's default system path of your application database. 
  public static String DB_PATH;
  
  private static MerchantDatabaseOpenHelper mInstance;
  
  public SQLiteDatabase myDatabase; 
  
  private final Context myContext;

  private MerchantDatabaseOpenHelper(Context context, String dbPath) {
    
    // The asset must be named exactly MERCHANT_DB, because copyDataBase opens it by
    // getDataBaseName().
    super(context, MERCHANT_DB, null, 1);
    myContext = context;
    if (dbPath != null) {
      try {
        // A non-null dbPath is resolved as a classpath resource relative to this class. On failure
        // the error is only logged and the static DB_PATH is left unchanged.
        DB_PATH = getClass().getResource(dbPath).toURI().getPath() + "/";
      } catch (Exception ex) {
        Timber.tag(TAG).e("error to get merchant db path " + ex);
      }
    } else {
      // Derives the databases folder from the files folder, e.g. "/data/user/0/app/files" becomes
      // "/data/user/0/app/databases/".
      DB_PATH = new ContextWrapper(myContext).getFilesDir().getAbsolutePath().replace("files", "databases") + "/";
    }
    
    // Create must run first: openDataBase opens read-write without a create flag, so the file must
    // already exist. Failures are only logged, and myDatabase may then stay null.
    try {
      createDataBase();
      openDataBase();
    } catch (Exception ex) {
      Timber.tag(TAG).e("error to create merchant db");
    }
  }
  
  /**
   * Check if the database exist and can be read
   * @return true if exist false if not
   */
  private boolean checkDatabase() {
    // Any failure to open the file read-only counts as "absent" and leads to a fresh copy. The
    // handle is closed at once; only success matters.
    SQLiteDatabase mydatabase = null; 
    try {
      String myPath = DB_PATH + this.getDataBaseName();
      Timber.tag(TAG).v("MerchantDB path "+myPath);
      mydatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    } catch (Exception ex) {
    }
    
    if (mydatabase != null) {
      mydatabase.close();
    }
    
    return (null != mydatabase); 
  }
  
  /**
   * Closes the helper and drops the singleton, so the next getInstance builds a new one and reruns
   * the copy check.
   */
  public static void clearInstance() {
    if (mInstance.myDatabase != null) {
      mInstance.myDatabase.close();
    }
    mInstance.close();
    mInstance = null;
  }
  
  /**
   * Copy db file from assets to db folder
   */
  private void copyDataBase() throws IOException{
    //Open your local db as the input stream
    InputStream myInput = myContext.getAssets().open(getDataBaseName());
    try {
      // Path to the just created empty db
      String outFileName = DB_PATH + getDataBaseName();

      //Open the empty db as the output stream
      OutputStream myOutput = new FileOutputStream(outFileName);
      try {
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1024-byte chunks until read() signals end of stream with -1.
        while ((length = myInput.read(buffer))>0) {
          myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
      } finally {
        myOutput.close();
      }
    } finally {
      myInput.close();
    }
  }
  
  /**
   * Create a empty database on the system and re-write it
   * with your own database.
   */
  private void createDataBase() throws IOException{
    final boolean dbExist = checkDatabase();

    if(dbExist){
      //do nothing - database already exist
      Timber.tag(TAG).e("db file " + DB_PATH + MERCHANT_DB + " exists");
    }else{
      File f = new File(DB_PATH + MERCHANT_DB);
      // createNewFile returns false when the file already exists. That result is only logged, and
      // the FileOutputStream in copyDataBase overwrites the file either way.
      f.getParentFile().mkdirs();
      boolean fileCreated = f.createNewFile();
      Timber.tag(TAG).v("create database file "+DB_PATH +MERCHANT_DB + ":"+fileCreated);
      copyDataBase();
    }
  }

  /**
   * This will create a singleton of database open helper
   * @param context
   * @return
   */
  public static synchronized MerchantDatabaseOpenHelper getInstance(Context context, String dbPath) {
    if (mInstance == null) {
      Timber.tag(TAG).v("merchant database instance doesn't exist, create one");
      mInstance = new MerchantDatabaseOpenHelper(context, dbPath);
    }
    return mInstance;
  }
  
  /**
   * Open the database for access
   * @throws SQLException
   */
  private void openDataBase() throws SQLException{
    // Opened directly rather than through getWritableDatabase, so the SQLiteOpenHelper callbacks
    // never run for this handle.
    myDatabase = SQLiteDatabase.openDatabase(DB_PATH + getDataBaseName(), null, SQLiteDatabase.OPEN_READWRITE);
  }

  public String getDataBaseName() {
    return MERCHANT_DB;
  }
  
  public SQLiteDatabase getDatabase() {
    return myDatabase;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
