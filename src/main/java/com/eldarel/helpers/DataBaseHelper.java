/*
 * Copies the countries database out of the assets once, then opens that copy read-only through its
 * own handle. createDataBase must run before openDataBase, and close releases both this handle and
 * the helper's.
 */
package com.eldarel.helpers;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The bundled countries database: copied from the assets into the app's databases folder on
 * first use, then opened from there.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "countries.db";

	private final Context context;
	private SQLiteDatabase database;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	public void createDataBase() throws IOException {
		File file = context.getDatabasePath(DB_NAME);
		// An existing file is left as it is, so a changed asset is not copied over an earlier
		// copy.
		if (file.exists())
			return;
		// Creates the databases folder in case it does not exist yet.
		file.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(DB_NAME);
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int length;
		// Copies in 8 KB blocks until read reports no more bytes.
		while ((length = in.read(buffer)) > 0)
			out.write(buffer, 0, length);
		out.close();
		in.close();
	}

	public void openDataBase() throws SQLException {
		// Throws SQLException if the copied file is missing or cannot be opened.
		database = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
	}

	@Override
	public synchronized void close() {
		// database is still null when openDataBase never ran.
		if (database != null)
			database.close();
		super.close();
	}

	// The schema and its version come with the bundled file.
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
