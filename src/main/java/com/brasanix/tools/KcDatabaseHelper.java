package com.brasanix.tools;


import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's database (TODO issue 4). */
public class KcDatabaseHelper extends SQLiteOpenHelper {
	public KcDatabaseHelper(Context context, String createSql, String tableName) {
		super(context, "kc.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
