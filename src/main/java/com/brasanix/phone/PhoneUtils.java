/*
 * Answers an incoming call by getting the platform's telecom system service and asking it to
 * accept the call that is ringing.
 */
package com.brasanix.phone;


import android.content.Context;
import android.telecom.TelecomManager;

/** Phone helpers. */
public class PhoneUtils {
	/** Answers the ringing call through the platform's telecom service. */
	public static void answerRingingCall(Context context) throws Exception {
		TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
		telecom.acceptRingingCall();
	}
}
