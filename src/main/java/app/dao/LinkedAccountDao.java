/*
 * Stores linked account credentials in linked_accounts, encrypting login, provider, password and
 * extras with the key passed in, while user_id and the valid flag stay plain. saveAccount and
 * deleteAccount find rows by comparing freshly encrypted login and provider with the stored
 * values, which only matches if encrypting the same text with the same key gives the same output.
 * Reads go through readAccount, which decrypts each row; the list readers skip and log rows that
 * fail to decrypt. getAmazonAccount and hasValidAmazonAccount filter one user's list by decrypted
 * provider.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.welsavik.common.model.LinkedAccount;
import com.welsavik.common.utils.Encryptor;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class LinkedAccountDao extends AbstractDao{
    /**
     * Columns requested by both list queries; readAccount reads all of them except user_id, so
     * returned accounts carry no user id.
     */
    public static String[] COLUMNS = new String[]{"login", "password", "valid", "provider", "extras", "user_id"};

    /**
     * Key for every encrypt and decrypt call here; readAccount takes its key as a parameter, and
     * the list methods pass this field.
     */
    public byte[] key;

    public LinkedAccountDao(SQLiteOpenHelper helper, byte[] key, DatabaseUpgrader databaseUpgrader) {
        super(helper);
        this.key = key;
    }

    @Override
    public void save(ContentValues values) {
        // Always throws; rows are written through saveAccount, which encrypts the fields first.
        throw new RuntimeException("LinkedAccountDao:add is not implemented");
    }


    @Override
    public void createTable(SQLiteDatabase db) {
        try{
            // Rows are unique per login, provider and user_id, and IF NOT EXISTS lets this run
            // against an existing table.
            String sql="CREATE TABLE IF NOT EXISTS linked_accounts (login TEXT,password TEXT,valid INTEGER," +
                    "provider TEXT,extras TEXT,user_id TEXT, PRIMARY KEY (login, provider, user_id ))";
            Timber.tag("LinkedAccountDao").v("createTable:"+sql);
            db.execSQL(sql);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public long saveAccount(String userId, LinkedAccount account)
    {
        // Obtained outside the try, so a failure to open the database propagates to the caller.
        SQLiteDatabase db = helper.getWritableDatabase();
        Timber.tag("LinkedAccountDao").v("addLinkedAccount, userId "+ userId);

        String encryptedLogin = Encryptor.aesEncrypt(key, account.getLogin());
        String encryptedProvider = Encryptor.aesEncrypt(key, account.getProvider());
        Timber.tag("LinkedAccountDao").v("addLinkedAccount, encryptedLogin  "+ encryptedLogin );

        ContentValues linkAccountValues = new ContentValues();
        linkAccountValues.put("login", encryptedLogin);
        linkAccountValues.put("provider", encryptedProvider);
        String pwd = account.getPassword();

        // Null or empty password and extras are left out of the values, so an update keeps the
        // stored ones and an insert leaves them null.
        if(!TextUtils.isEmpty(pwd))
            linkAccountValues.put("password", Encryptor.aesEncrypt(key, pwd));

        linkAccountValues.put("valid", account.isValid() ? 1 : 0);

        String extra = account.getExtras();
        if(!TextUtils.isEmpty(extra)) {
            Timber.tag("LinkedAccountDao").v("store extras");
            linkAccountValues.put("extras", Encryptor.aesEncrypt(key, extra));
        }

        linkAccountValues.put("user_id", userId);


        long id=-1;
        try
        {
            //update first
            String[] whereArgs = {String.valueOf(encryptedLogin), String.valueOf(encryptedProvider), String.valueOf(userId)};
            int numRows = db.update("linked_accounts", linkAccountValues, "login = ? and provider = ? and user_id = ?", whereArgs);

            if(numRows==0){
                Timber.tag("LinkedAccountDao").v("insert ");
                // Returns the new row id, or -1 if the insert fails; an update returns 1, and an
                // exception leaves -1.
                id = db.insert("linked_accounts", "null", linkAccountValues);
            }else{
                id=1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    public int deleteAccount(String userId, LinkedAccount account)
    {
        // Encrypts the same way as saveAccount so the where clause can match the stored values.
        String encryptedLogin = Encryptor.aesEncrypt(key, account.getLogin());
        String encryptedProvider = Encryptor.aesEncrypt(key, account.getProvider());

        int rows=0;
        try
        {
            SQLiteDatabase db = helper.getWritableDatabase();

            String[] whereArgs = {String.valueOf(encryptedLogin), String.valueOf(encryptedProvider), String.valueOf(userId)};
            rows = db.delete("linked_accounts", "login=? and provider=? and user_id=?",
                    whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Number of rows removed; 0 when nothing matched or the delete threw.
        return rows;
    }


    /**
     * Decryption errors propagate to the caller; getAllAccounts and getAccountsByUserId catch them
     * per row.
     */
    public final LinkedAccount readAccount(Cursor cursor, byte[] key)
    {
        Timber.tag("LinkedAccountDao").v("getLinkedAccountFromCursor");

        String loginEncrypted  = cursor.getString(cursor.getColumnIndexOrThrow("login"));
        String passwordEncrypted = cursor.getString(cursor.getColumnIndexOrThrow("password"));
        String provider = cursor.getString(cursor.getColumnIndexOrThrow("provider"));
        int valueValid = cursor.getInt(cursor.getColumnIndexOrThrow("valid"));
        String extraEncrypted = cursor.getString(cursor.getColumnIndex("extras"));

        LinkedAccount account = new LinkedAccount();

        Timber.tag("LinkedAccountDao").v("decrypting login");
        account.setLogin(Encryptor.aesDecrypt(key, loginEncrypted));
        account.setProvider(Encryptor.aesDecrypt(key, provider));

        if(!TextUtils.isEmpty(passwordEncrypted))
            account.setPassword(Encryptor.aesDecrypt(key, passwordEncrypted));

        // Any stored value other than 1 reads as not valid.
        account.setValid(valueValid == 1 ? true : false);

        if(!TextUtils.isEmpty(extraEncrypted)){
            Timber.tag("LinkedAccountDao").v("load linked account, extras");
            account.setExtras(Encryptor.aesDecrypt(key, extraEncrypted));
        }

        return account;
    }

    public List<LinkedAccount> getAllAccounts()
    {
        Timber.tag("LinkedAccountDao").v("getLinkedAccounts");
        final List<LinkedAccount> accounts = new ArrayList<LinkedAccount>();

        try
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Returns the accounts of every user; a row that fails to decrypt is logged and
            // skipped rather than ending the loop.
            Cursor cursor = db.query("linked_accounts", COLUMNS, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try{
                        LinkedAccount account = readAccount(cursor, key);
                        accounts.add(account);
                    }catch (Exception e){
                        Timber.tag("LinkedAccountDao").w("error decrypting reading amazon account "+ e.getMessage());
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return accounts;
    }

    public List<LinkedAccount> getAccountsByUserId(String userId)
    {
        Timber.tag("LinkedAccountDao").v("getLinkedAccountsByUserId, userId "+ userId);
        final List<LinkedAccount> accounts = new ArrayList<LinkedAccount>();
        String[] selectionArgs = new String[]{userId};

        try
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            // user_id is stored unencrypted, so the argument is compared as given.
            Cursor cursor = db.query("linked_accounts", COLUMNS, "user_id=? ", selectionArgs, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try{
                        LinkedAccount account = readAccount(cursor, key);
                        accounts.add(account);
                    }catch (Exception e){
                        Timber.tag("LinkedAccountDao").w("error decrypting reading amazon account "+ e.getMessage());
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return accounts;
    }

    /**
     * Returns the first account whose decrypted provider equals the literal below, or null when
     * there is none; validity is not checked here.
     */
    public LinkedAccount getAmazonAccount(String userId){
        LinkedAccount result=null;
        List<LinkedAccount> accounts=getAccountsByUserId(userId);
        for(LinkedAccount la:accounts){
            if("amazon".equals(la.getProvider())){
                result=la;
                break;
            }
        }
        return result;
    }

    @Override
    public String getTableName() {
        return "linked_accounts";
    }

    /**
     * Like getAmazonAccount but also requires the account to be valid; any valid match for that
     * provider in the user's list returns true.
     */
    public boolean hasValidAmazonAccount(String userId){
        List<LinkedAccount> accountList = getAccountsByUserId(userId);
        Timber.tag("LinkedAccountDao").v("linkedAccountList size " + accountList.size());
        for(LinkedAccount a : accountList){
            Timber.tag("LinkedAccountDao").v("linkedAccountList size "+ a.getProvider());
            if("amazon".equals(a.getProvider()) && a.isValid()){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isClearedOnReset() {
        return false;
    }

    /**
     * Empty body, so calling this leaves linked_accounts and its rows in place.
     */
    @Override
    public void dropTable(SQLiteDatabase db, int currVersion, int oldVersion) {

    }
}
