package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * Stand-in for the phone's contacts store (the host's ContactsContract provider, authority
 * com.android.contacts), which Robolectric lacks: raw contacts and their data rows (name, phone)
 * in memory, and the phones view (data/phones) with each number's contact_id and display_name.
 * Tests register it with Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
public class ContactsProvider extends ContentProvider {

	/**
	 * Here contact_id is the raw contact's own id; in Android's provider it is the aggregate
	 * contact's id.
	 */
	private static final String PHONES = "(SELECT p._id AS _id, p.raw_contact_id AS contact_id,"
			+ " n.data1 AS display_name, p.data1 AS data1, p.data2 AS data2 FROM data p"
			+ " LEFT JOIN data n ON n.raw_contact_id = p.raw_contact_id AND n.mimetype = '"
			+ StructuredName.CONTENT_ITEM_TYPE + "' WHERE p.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "')";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " account_name TEXT, account_type TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
				+ " mimetype TEXT, data1 TEXT, data2 TEXT)");
		return true;
	}

	private static String table(Uri uri) {
		String path = uri.getPath();
		return path.startsWith("/data/phones") ? PHONES : path.startsWith("/data") ? "data" : "raw_contacts";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), "_id", values);
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Rows are removed outright; Android's provider only marks raw contacts deleted unless a
		// sync adapter calls.
		int n = db.delete(table(uri), selection, selectionArgs);
		db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and returns 0, unlike Android's provider.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
