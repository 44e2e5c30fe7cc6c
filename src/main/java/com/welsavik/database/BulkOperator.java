/*
 * Saves a batch of ContentValues, each through its own DAO, inside one SQLite transaction so that
 * the whole batch commits together.
 */
package com.welsavik.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.dao.AbstractDao;

import java.util.List;

public class BulkOperator {

    public static class PendingWrite {
        public AbstractDao table;
        public ContentValues values;

        public PendingWrite(AbstractDao table, ContentValues values) {
            this.table = table;
            this.values = values;
        }
    }

    /**
     * If any save throws, setTransactionSuccessful is skipped and endTransaction rolls the batch
     * back. An empty list begins a transaction and commits it with nothing written.
     */
    public void runInTransaction(SQLiteDatabase db, List<PendingWrite> list) {
        db.beginTransaction();

        try {
            for (PendingWrite write : list) {
                write.table.save(write.values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
