/*
 * State changes are only turned into the two handler messages and the call screen's handler does
 * the work; the idle state sends nothing.
 */
package com.brasanix.phone;


import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

/**
 * Listens while the call screen waits for the server's callback: a ringing call is answered (the
 * screen's message 23 runs PhoneUtils.answerRingingCall) and once it is off the hook the screen is
 * told to close (message 0). The phone is answered through the telecom service, not phone.
 */
public class IncomingCallListener extends PhoneStateListener {
	/** Set by PhoneBroadcastReceiver when a call is answered or ends. */
	public static boolean isCallingOk;
	private static final int MSG_CLOSE_DLG = 0;
	private static final int MSG_BIGSDK = 23;
	/**
	 * The call screen's handler; the messages run on its looper.
	 */
	private final Handler mHandler;

	public IncomingCallListener(ITelephony phone, Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// Every ringing update sends message 23, whatever the incoming number.
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			mHandler.sendEmptyMessage(MSG_BIGSDK);
		} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			mHandler.sendEmptyMessage(MSG_CLOSE_DLG);
		}
	}
}
