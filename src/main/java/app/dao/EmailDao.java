/*
 * Stores emails in an "emails" table keyed by a numeric href. saveEmail copies an Email's fields
 * into ContentValues and hands them to upsert, which updates the row with that href and inserts
 * one when no row matched. getEmail reads a row back into an Email, giving href the "/"-prefixed
 * form. Database errors are printed and show up as -1 from upsert or null from getEmail.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welsavik.common.model.Email;

public class EmailDao extends AbstractDao {
	
	public EmailDao(SQLiteOpenHelper dbHelper){
		super(dbHelper);
	}

	public String getTableName(){
		return "emails";
	}

	@Override
	public void save(ContentValues cv) {
		upsert(cv);
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		// No IF NOT EXISTS here, so execSQL throws when the table already exists.
		db.execSQL("CREATE TABLE "+"emails"+" (href INTEGER PRIMARY KEY,"+
		           "from_address TEXT,"+
		           "to_address TEXT,"+
		           "subject TEXT,"+
		           "type INTEGER,"+
		           "mime_type TEXT,"+
		           "body TEXT,"+
		           "sent_date INTEGER"+
		           " )");
	}

	/**
	 * Returns the new row id after an insert, 1 when an existing row was updated, and -1 on
	 * failure; requireId runs before the try, so a missing href escapes as
	 * IllegalArgumentException.
	 */
	public long upsert(ContentValues cv){
		final long id=requireId(cv);
		// The id is a long, so the clause is plain digits, for example "href=42".
		final String where="href="+id;
		try{
			SQLiteDatabase db=super.helper.getWritableDatabase();
			int result=db.update("emails",cv,where,null);
			long newRowId;
			if(result==0) {
				// The null-column hack is only consulted for empty values, and cv always holds
				// href at this point.
				newRowId= db.insert("emails","null", cv);
			}else{
				newRowId=1;
				Cursor cursor=db.query("emails",null,"href= ?",new String[]{ String.valueOf(id) },null,null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
				}
				if (cursor != null) cursor.close();
			}
			return newRowId;
		}catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}


	public long saveEmail(Email email) {
		ContentValues cv = new ContentValues();
		// The email key becomes href; a key of 0 makes upsert throw through requireId.
		cv.put("href",email.getKey());
		cv.put("from_address",email.getFrom());
		cv.put("to_address",email.getTo());
		cv.put("subject", email.getSubject());
		cv.put("sent_date", email.getSentDate());
		cv.put("type",email.getEmailType().getCode());
		cv.put("mime_type", email.getMimeType());
		cv.put("body", email.getBody());
		return upsert(cv);
	}

	/**
	 * Returns null when no row has this href or when the query fails.
	 */
	public Email getEmail(long id) {
		String [] args={ String.valueOf(id) };
		Email email=null;
		try{
			SQLiteDatabase db=super.helper.getWritableDatabase();
			Cursor cursor=db.query("emails",null,"href= ?",args,null,null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					email=new Email();
					// The numeric href comes back as a string with a leading slash, so 42 becomes
					// "/42".
					email.setHref("/"+ cursor.getLong(cursor.getColumnIndexOrThrow("href")));
					email.setFrom(cursor.getString(cursor.getColumnIndexOrThrow("from_address")));
					email.setTo(cursor.getString(cursor.getColumnIndexOrThrow("to_address")));
					email.setSubject(cursor.getString(cursor.getColumnIndexOrThrow("subject")));
					email.setSentDate(cursor.getLong(cursor.getColumnIndexOrThrow("sent_date")));
					// Only the type code is stored, so the rebuilt EmailType carries just that
					// code.
					Email.EmailType type = new Email.EmailType();
					type.setCode(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
					email.setEmailType(type);
					email.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mime_type")));
					email.setBody(cursor.getString(cursor.getColumnIndexOrThrow("body")));
					if(email.getBody()!=null)email.getBody().length();
				}
				cursor.close();
			}
		}catch( Exception e) {
			e.printStackTrace();
		}
		return email;
	}
}
