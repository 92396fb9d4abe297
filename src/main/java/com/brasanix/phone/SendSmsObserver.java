/*
 * Counts outgoing SMS that appear in the message store after the observer is built. The count is
 * kept in static fields that a screen reads and clears. lastId is static, so building a new
 * observer moves the starting point for every instance.
 */
package com.brasanix.phone;


import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * Counts the SMS the phone sends (type 2 in the SMS store) after it started watching: isSendSuc
 * and sendSmsNumber, which the screen that registered it reads and resets.
 */
public class SendSmsObserver extends ContentObserver {
	public static boolean isSendSuc;
	public static int sendSmsNumber;
	private static final Uri SMS_URI = Uri.parse("content://sms");
	/** The newest message already counted or there before watching. */
	private static long lastId;
	private Context mContext;

	public SendSmsObserver(Handler handler, Context context) {
		super(handler);
		mContext = context;
		// Records the highest message id already stored, so that messages sent before watching
		// began are never counted. A null cursor leaves lastId as it was.
		Cursor cur = context.getContentResolver().query(SMS_URI, new String[] { "max(_id)" }, null, null, null);
		if (cur != null) {
			lastId = cur.moveToFirst() ? cur.getLong(0) : 0;
			cur.close();
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		// Selects only sent rows (type 2) newer than lastId, in ascending id order. lastId
		// therefore ends on the newest one counted, and a later change never counts the same
		// message twice.
		Cursor cur = mContext.getContentResolver().query(SMS_URI, new String[] { "_id" },
				"type=2 AND _id>?", new String[] { String.valueOf(lastId) }, "_id");
		while (cur != null && cur.moveToNext()) {
			lastId = cur.getLong(0);
			sendSmsNumber++;
			isSendSuc = true;
		}
		if (cur != null) {
			cur.close();
		}
	}
}
