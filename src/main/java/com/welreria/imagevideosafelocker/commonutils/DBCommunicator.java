/*
 * Keeps the locked-file records in an SQLite table, lockedfiles, whose database file lives under a
 * hidden folder on external storage. Each public method opens a writable database, runs one
 * delete, insert or update, closes it, and prints any exception instead of throwing, so callers
 * get no signal of failure. Rows are matched either by fileid or by exact filepath text.
 */
package com.welreria.imagevideosafelocker.commonutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class DBCommunicator 
{
	public DBhelper dbhelper; 

	public DBCommunicator(Context context)
	{
		this.dbhelper=new DBhelper(context);
	}
	
	public class DBhelper extends SQLiteOpenHelper
	{
		public DBhelper(Context context) 
		{
			// The absolute path puts the database file outside the app's private storage, in
			// .GalleryLockerDB on external storage; version 1 with an empty onUpgrade means the
			// schema is only ever created, never migrated.
			super(context, Environment.getExternalStorageDirectory()+File.separator+".GalleryLockerDB"+File.separator+"filelock", null, 1);			
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			// Every column is text, including duration and file size, and the table has no key, so
			// duplicate rows are accepted.
			String createtable="create table if not exists lockedfiles" 
					+ "(fileid text, filepath text, filename text, thumbnailpath text, duration text, filesize text, type text);";
			
			db.execSQL(createtable);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}
	
	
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
		}
	}
	/**
	 * Removes every row whose filepath equals path exactly; files in subfolders do not match.
	 */
	public void deleteTableFolder(String table,String path)
	{
		try 
		{
			SQLiteDatabase db=this.dbhelper.getWritableDatabase();
			db.delete(table, "filepath=?", new String[]{path});
			db.close();
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The path argument is compared with fileid, not filepath, so only the row with that id is
	 * removed.
	 */
	public void deleteTableRow(String table,String path)
	{
		try 
		{
			SQLiteDatabase db=this.dbhelper.getWritableDatabase();
			db.delete(table, "fileid=?", new String[]{path});
			db.close();
		} 
		catch(Exception e)
		{
			e.printStackTrace();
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
		}
	}
	
	public void updateFolderValues(String path,String id,String table)
	{
		try
		{ 
			SQLiteDatabase db=this.dbhelper.getWritableDatabase();			 
			ContentValues values = new ContentValues();
			values.put("filepath", path);
		    db.update(table, values, "fileid=?", new String[]{id});
			db.close();
	    }
		catch(Exception e)
		{
		  e.printStackTrace();
		}
	}
	
	/**
	 * Moves all rows whose filepath equals path to newfolder in one update; paths of nested
	 * folders stay unchanged.
	 */
	public void updateRenameFolder(String newfolder,String path,String table)
	{
		try
		{ 
			SQLiteDatabase db=this.dbhelper.getWritableDatabase();			 
			ContentValues values = new ContentValues();
			values.put("filepath", newfolder);
		    db.update(table, values, "filepath=?", new String[]{path});
			db.close();
	    }
		catch(Exception e)
		{
		  e.printStackTrace();
		}
	}

	
	
}
