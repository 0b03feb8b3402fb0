/*
 * Wraps DataBaseHelper to read a local SQLite database. createDatabase and open must run before
 * getCountries, which uses the readable handle that open stores in mDb, and close releases the
 * helper.
 */
package com.eldarel.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class TestAdapter {
	protected static final String TAG = "DataAdapter";

	private final Context mContext;
	private SQLiteDatabase mDb;
	private DataBaseHelper mDbHelper;

	public TestAdapter(Context context) {
		this.mContext = context;
		mDbHelper = new DataBaseHelper(mContext);
	}

	public TestAdapter createDatabase() throws SQLException {
		try {
			mDbHelper.createDataBase();
		} catch (IOException mIOException) {
			Log.e(TAG,
					mIOException.toString() + "  UnableToCreateDatabase");
			// The IOException is rethrown as an Error, so a caller that catches Exception does not
			// stop it.
			throw new Error("UnableToCreateDatabase");
		}
		return this;
	}

	public TestAdapter open() throws SQLException {
		try {
			mDbHelper.openDataBase();
			mDbHelper.close();
			mDb = mDbHelper.getReadableDatabase();
		} catch (SQLException mSQLException) {
			Log.e(TAG, "open >>" + mSQLException.toString());
			throw mSQLException;
		}
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public ArrayList<String> getCountries() {

		ArrayList<String> items =new ArrayList<String>();
		
		// Rows come back sorted by CountryName and only that column is copied out; with no rows
		// the list is empty.
		Cursor cursor= this.mDb.rawQuery("Select * from Country Order by CountryName", null);
		Log.i("cursor",""+cursor.getCount());
	      if(!((cursor==null) | (cursor.getCount()== 0))) {
	      
	    	  if (cursor.moveToFirst()) {
	      		
	    		    while ( !cursor.isAfterLast() ) {
	    		    	
	    			String countryname=cursor.getString(cursor.getColumnIndex("CountryName"));
	    			items.add(countryname);
	    			 cursor.moveToNext();
	      	}           
		    
	      	}
	    }
	    
	      // The cursor is closed before returning, since only the copied strings leave the method.
	      cursor.close();
		return items;

	}

	
}
