/*
 * getLastContact reads the app's own call table through KcDatabaseHelper and folds its rows into
 * one KcCallLogListItem per number, with that number's place looked up once.
 * getContacNumberByContactName asks the contacts provider for the numbers under an exact display
 * name.
 */
package com.brasanix.data;


import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.brasanix.tools.KcDatabaseHelper;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcCallLogItem;
import com.quadalor.base.KcCallLogListItem;
import com.quadalor.base.KcLocalNameFinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The app's call records grouped by number, and numbers of the phone's contacts. */
public class KcCallLogManagement {
	private static final String TAG = "KcCallLogManagement";

	/** The numbers the app has called, one group per number, the most recently called first. */
	public static List<KcCallLogListItem> getLastContact(Context context) {
		// Insertion order is kept, so groups follow the newest row of each number.
		Map<String, KcCallLogListItem> groups = new LinkedHashMap<String, KcCallLogListItem>();
		try {
			SQLiteDatabase db = new KcDatabaseHelper(context, KcbaseContentActivity.CREAT_TABLE,
					KcbaseContentActivity.TABLE_NAME).getWritableDatabase();
			// Newest first; each group's callLogs therefore also runs from newest to oldest.
			Cursor cur = db.query(KcbaseContentActivity.TABLE_NAME, null, null, null, null, null,
					KcbaseContentActivity.CALLTIMESTAMP + " DESC");
			while (cur.moveToNext()) {
				KcCallLogItem item = new KcCallLogItem();
				item.callName = cur.getString(cur.getColumnIndex(KcbaseContentActivity.CALLNAME));
				item.callNumber = cur.getString(cur.getColumnIndex(KcbaseContentActivity.CALLNUMBER));
				item.calltimestamp = cur.getLong(cur.getColumnIndex(KcbaseContentActivity.CALLTIMESTAMP));
				KcCallLogListItem group = groups.get(item.callNumber);
				if (group == null) {
					group = new KcCallLogListItem();
					// The place is looked up once per number, on its first row, not per call.
					group.localName = KcLocalNameFinder.findLocalName(item.callNumber, false, context);
					groups.put(item.callNumber, group);
				}
				group.callLogs.add(item);
			}
			cur.close();
			db.close();
		} catch (Exception e) {
			CustomLog.i(TAG, "getLastContact fail: " + e);
		}
		return new ArrayList<KcCallLogListItem>(groups.values());
	}

	/** The numbers of the phone's contact with this name; empty when there is none. */
	public static String[] getContacNumberByContactName(Context context, String name) {
		List<String> nums = new ArrayList<String>();
		// A null name skips the query and gives an empty array.
		Cursor cur = name == null ? null : context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.NUMBER }, Phone.DISPLAY_NAME + "=?", new String[] { name }, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				nums.add(cur.getString(0));
			}
			cur.close();
		}
		// Every matching row is kept, so two contacts with the same name give the numbers of both.
		return nums.toArray(new String[nums.size()]);
	}
}
