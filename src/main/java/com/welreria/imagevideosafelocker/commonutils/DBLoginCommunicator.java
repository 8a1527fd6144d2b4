/*
 * Stores the login data in a private SQLite database named dbLogin with two tables: logininfo with
 * password and datetxt columns, and passwordrecovery with question and answer. Like
 * DBCommunicator, each method opens the database for one write, closes it, and logs errors rather
 * than throwing. No method here reads rows; it only clears a table or inserts into one.
 */
package com.welreria.imagevideosafelocker.commonutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBLoginCommunicator 
{
	public DBhelper dbhelper; 
	
	public DBLoginCommunicator(Context context)
	{
		this.dbhelper=new DBhelper(context);
	}
	
	public class DBhelper extends SQLiteOpenHelper
	{
		public DBhelper(Context context) 
		{
			// A bare name places the database in the app's default database directory; with an
			// empty onUpgrade, version 1 is the only schema.
			super(context, "dbLogin", null, 1);
						
		}
 
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			String createTable="create table if not exists logininfo" 
					+ "(password text, datetxt text);";
				db.execSQL(createTable);
				
				String createTableRecovery="create table if not exists passwordrecovery" 
						+ "(question text, answer text);";
					db.execSQL(createTableRecovery);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}
	
	/**
	 * Deletes every row in the named table; callers can clear it before inserting a single record.
	 */
	public void deleteTable(String table)
	{
		try 
		{
			SQLiteDatabase db=this.dbhelper.getWritableDatabase();
			db.delete(table, null, null);
			db.close();
		} 
		catch(Exception e)
		{
			e.printStackTrace();
			Log.i("DB Error",""+e.toString());
		}
	}


	public void insertvalues(ContentValues content,String table)
	{
		try
		{
				SQLiteDatabase db=this.dbhelper.getWritableDatabase();

				db.insert(table, null, content );

				db.close();
	    }
		catch(Exception e)
		{
			e.printStackTrace();
			Log.i("DB Error",""+e.toString());
		}
	}

	
}
