package com.brasanix.phone;


import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/** Counts the SMS sent while it watches (TODO issue 5). */
public class SendSmsObserver extends ContentObserver {
	public static boolean isSendSuc;
	public static int sendSmsNumber;

	public SendSmsObserver(Handler handler, Context context) {
		super(handler);
	}
}
