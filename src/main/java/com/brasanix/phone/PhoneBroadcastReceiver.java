/*
 * Starts a call-state listener the first time this receiver instance gets a broadcast. While
 * isSoftDial is set, the listener records the ring time and the delay from ring to off-hook
 * through Resource.appendJsonAction. It also sets IncomingCallListener.isCallingOk and stops
 * listening after every state change.
 */
package com.brasanix.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quadalor.base.CustomLog;
import com.quadalor.base.Resource;

public class PhoneBroadcastReceiver extends BroadcastReceiver {
	private final String TAG = "IncomingCallListener";
	TelephonyManager tm;
	String number;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (null == tm ){

			CustomLog.i(TAG, "静态注册启动监听");
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

		}
	}

	/**
	 * Ringing stores the time in milliseconds but appends it in seconds. Off-hook appends the
	 * elapsed milliseconds (ring at 1000 and answer at 4500 give 3500) and clears isSoftDial, so
	 * later calls are not timed.
	 */
	PhoneStateListener listener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String number) {
			super.onCallStateChanged(state, number);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				CustomLog.i(TAG, "静态注册获得来电号码:" + number);

				if (KcCallScreenActivity.isSoftDial) {
					KcCallScreenActivity.staticstartRingTime = System
							.currentTimeMillis();
					Resource.appendJsonAction(2129,
							KcCallScreenActivity.staticstartRingTime / 1000);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				CustomLog.i(TAG, "静态注册挂断");

				IncomingCallListener.isCallingOk = true;

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK: // 接通
			{
				try {
				
						if (KcCallScreenActivity.isSoftDial) {
							long offlongtime = System.currentTimeMillis();
							Resource.appendJsonAction(
									2126, offlongtime
											- KcCallScreenActivity.staticstartRingTime);
							IncomingCallListener.isCallingOk = true;
							KcCallScreenActivity.isSoftDial = false;
						}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
				CustomLog.i(TAG, "静态注册接通");
			}
				break;
			}

			// Unregisters after any handled state, so each registration reports a single change.
			if (tm != null) {
				CustomLog.i(TAG, "取消监听");
				tm.listen(listener, PhoneStateListener.LISTEN_NONE);
			}
		}
	};

}
