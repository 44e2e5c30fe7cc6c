/*
 * Single callback given a database plus its old and new version numbers.
 */
package app.dao;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseUpgrader {
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
