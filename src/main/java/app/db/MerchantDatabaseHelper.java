/*
 * Makes sure the app's databases directory holds a usable copy of the merchant database shipped in
 * the assets. The constructor works out that directory and asks copyDatabaseIfMissing to test the
 * file by querying the merchant table; when the test fails, it copies the asset over the file. The
 * constructor then opens the file read-write once to confirm it. getInstance keeps one shared
 * helper in a static field, and databasePath is also static, so each constructor run rewrites it.
 * Errors in the copy and open step are logged rather than thrown.
 */
package app.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

public class MerchantDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Directory of the database file, ending in a slash. It is null until a helper is built and is
     * read by copyDatabaseIfMissing.
     */
    public static String databasePath;
    public static MerchantDatabaseHelper instance;
    public final Context context;
    
    public MerchantDatabaseHelper(final Context context) {
        super(context, "merchant_db_2012-08-01", (SQLiteDatabase.CursorFactory)null, 1);
        this.context = context;
        // Replaces "files" with "databases" in the app files path, so …/files becomes
        // …/databases/, with the trailing slash added for concatenation.
        MerchantDatabaseHelper.databasePath = new ContextWrapper(context).getFilesDir().getAbsolutePath().replace("files", "databases") + "/";
        try {
            // Has to run before the open below, so a missing or unreadable file is replaced first.
            // An IOException from the copy lands in the catch and is only logged.
            this.copyDatabaseIfMissing();
            // Flag 0 opens read-write, and the handle is closed at once because this open only
            // proves the file can be opened.
            SQLiteDatabase.openDatabase(MerchantDatabaseHelper.databasePath + "merchant_db_2012-08-01", (SQLiteDatabase.CursorFactory)null, 0).close();
            Timber.tag("MerchantDatabaseOH").v("after openDatabase", new Object[0]);
        }
        catch (Exception ex) {
            Timber.tag("MerchantDatabaseOH").e("error to create merchant db " + ex.getMessage(), new Object[0]);
        }
    }
    
    // Copies the bundled database from the assets when it can't be opened
    public final void copyDatabaseIfMissing() throws IOException {
        // Stays 1 while the check passes. It is set to 0 when opening or querying throws, and 0
        // triggers the asset copy below.
        int n = 1;
        SQLiteDatabase openDatabase = null;
        try {
            // Flag 1 opens read-only, and a missing file makes this call throw.
            openDatabase = SQLiteDatabase.openDatabase(MerchantDatabaseHelper.databasePath + "merchant_db_2012-08-01", (SQLiteDatabase.CursorFactory)null, 1);
            if (openDatabase != null) {
                // This query fails when the merchant table or its supportLevel column is absent,
                // so a file without them counts as unusable.
                openDatabase.rawQuery("select " + "name" + " from " + "merchant" + " where " + "supportLevel" + " != 2 ", (String[])null).close();
            }
            Timber.tag("MerchantDatabaseOH").v("merchant db/table exists", new Object[0]);
        }
        catch (Exception ex) {
            Timber.tag("MerchantDatabaseOH").w("error in checkDatabase " + ex.getMessage(), new Object[0]);
            n = 0;
        }
        finally {
            if (openDatabase != null) {
                openDatabase.close();
            }
        }
        if (n == 0) {
            final File file = new File(MerchantDatabaseHelper.databasePath + "merchant_db_2012-08-01");
            // On a fresh install no database has been opened yet, so the directory may be missing.
            file.getParentFile().mkdirs();
            // The result is only logged. False just means the file already existed, and the
            // FileOutputStream below overwrites it either way.
            final boolean newFile = file.createNewFile();
            Timber.tag("MerchantDatabaseOH").v("create database file " + MerchantDatabaseHelper.databasePath + "merchant_db_2012-08-01" + ":" + newFile, new Object[0]);
            final InputStream open = this.context.getAssets().open("merchant_db_2012-08-01");
            final String s = MerchantDatabaseHelper.databasePath + "merchant_db_2012-08-01";
            Timber.tag("MerchantDatabaseOH").v("copyDatabase file from myContext.getAssets()" + "merchant_db_2012-08-01" + " to " + s, new Object[0]);
            final OutputStream outputStream = new FileOutputStream(s);
            try {
                final byte[] array = new byte[1024];
                int i = 0;
                int read;
                // Copies in 1 KB chunks until read returns -1 at the end of the asset, while i
                // totals the bytes for the log.
                while ((read = open.read(array)) > 0) {
                    outputStream.write(array, 0, read);
                    i += read;
                }
                Timber.tag("MerchantDatabaseOH").v("total bytes " + i, new Object[0]);
                outputStream.flush();
            } finally {
                outputStream.close();
                open.close();
            }
            return;
        }
        Timber.tag("MerchantDatabaseOH").e("db file " + MerchantDatabaseHelper.databasePath + "merchant_db_2012-08-01" + " exists", new Object[0]);
    }
    
    /**
     * The first caller's context is kept, and later calls get the same helper whatever context
     * they pass.
     */
    public static synchronized MerchantDatabaseHelper getInstance(final Context context) {
        synchronized (MerchantDatabaseHelper.class) {
            if (MerchantDatabaseHelper.instance == null) {
                Timber.tag("MerchantDatabaseOH").v("merchant database instance doesn't exist, create one", new Object[0]);
                MerchantDatabaseHelper.instance = new MerchantDatabaseHelper(context);
            }
            return MerchantDatabaseHelper.instance;
        }
    }
    
    @Override
    public String getDatabaseName() {
        return "merchant_db_2012-08-01";
    }
    
    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
    }
    
    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int n, final int n2) {
    }
}
