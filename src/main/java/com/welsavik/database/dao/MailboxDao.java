/*
 * Stores mailboxes in the "mailboxes" table, keyed by the integer href, and mirrors them in
 * byEmail, an in-memory map keyed by email. saveMailbox and save write a row through upsertValues
 * and cache the mailbox when its email contains "@"; deleteMailbox removes the mailbox from both
 * places. getMailboxes returns the cache when it has entries and reads the table otherwise, and
 * getOnBoardingStatus walks that result, recording currentMailbox. toContentValues and fromCursor
 * convert between Mailbox objects and rows. Most methods catch and print exceptions, returning
 * null, -1, or an empty or partial list.
 */
package com.welsavik.database.dao;

import timber.log.Timber;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import app.dao.AbstractDao;

import com.welsavik.common.model.Href;
import com.welsavik.common.model.Mailbox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MailboxDao extends AbstractDao {

    /**
     * Lists the columns that createTable defines. fromCursor looks each one up by name, so their
     * order here does not matter.
     */
    public String columns[] = { "href", "update_time", "last_updated", "email", "status", "provider", "amazon_credential" };

    /**
     * Entries are added only for emails containing "@" and are removed only by deleteMailbox. Rows
     * written to the table by other means do not appear here.
     */
    public HashMap<String, Mailbox> byEmail = new HashMap<>();
    /**
     * Set by save when a stored mailbox is onboarding, and by getOnBoardingStatus to the last
     * mailbox it examined.
     */
    public Mailbox currentMailbox = null;

    public List<Mailbox> queryMailboxes(boolean fetchProvider) {
        List<Mailbox> mailboxes = new ArrayList<>();
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            String selectString = null;
            // With fetchProvider true, rows whose provider is -1 are skipped; with false, every
            // row is returned.
            if (fetchProvider)
                selectString = "provider!=-1";
            Cursor cursor = db.query("mailboxes", columns, selectString, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Mailbox mailbox = fromCursor(cursor);
                    mailboxes.add(mailbox);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            // An error partway through returns the mailboxes read before it.
            ex.printStackTrace();
        }
        return mailboxes;
    }

    /**
     * Returns the mailbox from the first matching row, or null when no row matches or the query
     * fails.
     */
    public Mailbox findByEmail(String email) {
        Mailbox mailbox = null;
        try {
            Cursor cursor = queryByEmail(email);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    mailbox = fromCursor(cursor);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mailbox;
    }

    public Mailbox findByHref(long key) {
        Mailbox mailbox = null;
        try {
            Cursor cursor = queryByHref(key);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    mailbox = fromCursor(cursor);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mailbox;
    }

    /**
     * status and provider are omitted when null, so an update leaves those columns unchanged and
     * an insert leaves them NULL.
     */
    public ContentValues toContentValues(Mailbox mailbox) {
        ContentValues values = new ContentValues();
        values.put("href", mailbox.getKey());
        values.put("update_time", mailbox.getUpdateTime());
        values.put("email", mailbox.getEmail());
        if (mailbox.getStatus() != null)
            values.put("status", mailbox.getStatus().getCode());
        values.put("last_updated", mailbox.getLastUpdated());
        if (mailbox.getProvider() != null)
            values.put("provider", mailbox.getProvider().getKey());
        // Stored as 1 or 0; fromCursor treats only 1 as true.
        values.put("amazon_credential", mailbox.hasAmazonCredentials() ? 1 : 0);
        return values;
    }

    /**
     * The email is bound as an argument rather than joined into the SQL. Returns null on failure,
     * and the caller must close the cursor.
     */
    public Cursor queryByEmail(String email) {
        String[] where = { email };
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            cursor = db.query("mailboxes", columns, "email= ? ", where, null, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cursor;
    }

    public Cursor queryByHref(long key) {
        String[] where = { String.valueOf(key) };
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            cursor = db.query("mailboxes", columns, "href= ? ", where, null, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cursor;
    }

    /**
     * Expects the cursor to sit on a row with every column read here; getColumnIndexOrThrow throws
     * for a missing one.
     */
    public Mailbox fromCursor(Cursor cursor) {
        String key = cursor.getString(cursor.getColumnIndexOrThrow("href"));
        long updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("update_time"));
        String email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
        int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        int provider = cursor.getInt(cursor.getColumnIndexOrThrow("provider"));
        String lastUpdated = cursor.getString(cursor.getColumnIndexOrThrow("last_updated"));
        boolean amazonCredential = cursor.getInt(cursor.getColumnIndexOrThrow("amazon_credential")) == 1;

        Mailbox mailbox = new Mailbox();
        mailbox.setHref(key);
        mailbox.setEmail(email);
        mailbox.setUpdateTime(updateTime);
        Mailbox.Status mailboxStatus = new Mailbox.Status();
        mailboxStatus.setCode(status);
        mailbox.setStatus(mailboxStatus);
        mailbox.setLastUpdated(lastUpdated);
        // The provider number becomes an Href holding it as text; for example, provider 3 gives
        // href "3".
        Href emailProvider = new Href();
        emailProvider.setHref(String.valueOf(provider));
        mailbox.setProvider(emailProvider);
        mailbox.setAmazonCredentials(amazonCredential);
        return mailbox;
    }

    public void saveMailbox(Mailbox mailbox) {
        // The cache is updated before the write and keeps the entry even if the write fails.
        if (mailbox.getEmail() != null && mailbox.getEmail().indexOf("@") > -1)
            byEmail.put(mailbox.getEmail(), mailbox);
        upsertValues(toContentValues(mailbox));
    }

    /**
     * Runs an UPDATE on the row whose href equals the values' href, and inserts when no row
     * changed. Returns 1 after an update, the insert's result otherwise, and -1 on an exception.
     * Example: with href 42 absent, the update changes 0 rows and the insert returns row id 42,
     * because href is the INTEGER PRIMARY KEY.
     */
    public final long upsertValues(ContentValues values) {
        long l = -1;
        Long longObj = values.getAsLong("href");
        // A missing href falls back to key 0.
        long key = longObj != null ? longObj.longValue() : 0;
        String s = "href=" + key;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            long res = db.update("mailboxes", values, s, null);
            if (res == 0)
                l = db.insert("mailboxes", "null", values);
            else
                l = 1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return l;
    }

    @Override
    public String getTableName() {
        return "mailboxes";
    }

    /**
     * Unlike the reads, this method lets exceptions reach the caller; the statement is closed
     * either way.
     */
    public void deleteMailbox(Mailbox mailbox) {
        byEmail.remove(mailbox.getEmail());
        String q = "delete from mailboxes where href = " + mailbox.getKey();
        Timber.tag("MailboxDao").v("deleteMailbox, query:" + q);
        SQLiteDatabase db = helper.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(q);
        try {
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public static enum OnBoardingStatus {
        ON_BOARDING, FINISHED
    }

    /**
     * ON_BOARDING while a stored mailbox whose key is not in ignoredKeys is still on its first
     * fetch, or while a sync began recently and no such mailbox is stored yet; FINISHED otherwise.
     * The last mailbox looked at becomes currentMailbox.
     */
    public OnBoardingStatus getOnBoardingStatus(boolean recentSync, Set<?> ignoredKeys) {
        boolean found = false;
        // Calls getMailboxes(true), so a read from the table leaves out rows whose provider is -1.
        for (Mailbox mailbox : getMailboxes(true)) {
            // User-added mailboxes and those whose key is in ignoredKeys do not count toward found
            // and never become currentMailbox.
            if (mailbox.isUserAddedContent() || ignoredKeys.contains(mailbox.getKey()))
                continue;
            found = true;
            currentMailbox = mailbox;
            if (mailbox.isOnBoarding())
                return OnBoardingStatus.ON_BOARDING;
        }
        // Example: with two mailboxes, the first ignored and the second past onboarding, found is
        // true and currentMailbox is the second, so the result is FINISHED whatever recentSync is.
        return recentSync && !found ? OnBoardingStatus.ON_BOARDING : OnBoardingStatus.FINISHED;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE mailboxes (href INTEGER PRIMARY KEY,"
                + "update_time INTEGER,"
                + "email TEXT,"
                + "status INTEGER,"
                + "last_updated TEXT,"
                + "provider INTEGER,"
                + "amazon_credential INTEGER DEFAULT 0 "
                + ")";
        // A failing CREATE, such as when the table already exists, is printed and ignored.
        try {
            db.execSQL(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public MailboxDao(SQLiteOpenHelper helper) {
        super(helper);
    }

    /**
     * Once anything is cached, the cached values are returned and fetchProvider is ignored. The
     * result is then a copy of byEmail's values, an ArrayList as the query's.
     */
    public Collection<Mailbox> getMailboxes(boolean fetchProvider) {
        if (byEmail.isEmpty())
            return queryMailboxes(fetchProvider);
        else
            return new ArrayList<>(byEmail.values());
    }

    @Override
    public void save(ContentValues values) {
        // Writes first, then reads the row back by href, so the cached Mailbox matches the stored
        // columns. If the row cannot be read, nothing is cached and currentMailbox is unchanged.
        upsertValues(values);
        Long longObj = values.getAsLong("href");
        long key =  longObj != null ? longObj.longValue() : 0;
        Mailbox mailbox = findByHref(key);
        if (mailbox != null) {
            String email = mailbox.getEmail();
            if (email != null && email.indexOf("@") > -1) {
               byEmail.put(mailbox.getEmail(), mailbox);
            }
            if (mailbox.isOnBoarding())
                currentMailbox = mailbox;
        }
    }
}
