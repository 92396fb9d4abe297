package com.brasanix.phone;


import android.os.Handler;
import android.telephony.PhoneStateListener;

import com.android.internal.telephony.ITelephony;

/** Answers the server's callback (TODO issue 4). */
public class IncomingCallListener extends PhoneStateListener {
	public static boolean isCallingOk;

	public IncomingCallListener(ITelephony phone, Handler handler) {
	}
}
