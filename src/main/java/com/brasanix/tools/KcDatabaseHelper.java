/*
 * Opens kc.db at version 1 and runs the caller's CREATE SQL when the file is first created and
 * again on every writable open. A table missing from an existing database file is therefore
 * created too.
 */
package com.brasanix.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the app's database and creates a table with the given CREATE SQL when it is new. */
public class KcDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "kc.db";
	private final String createSql;

	public KcDatabaseHelper(Context context, String createSql, String tableName) {
		super(context, DATABASE_NAME, null, 1);
		this.createSql = createSql;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createSql);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// The SQL runs on every writable open, so it must succeed when the table already exists
		// (for example CREATE TABLE IF NOT EXISTS). Otherwise opening throws.
		if (!db.isReadOnly()) {
			db.execSQL(createSql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
