package com.brasanix.phone;


import android.content.Context;

/** Phone helpers (TODO issue 4). */
public class PhoneUtils {
	public static void answerRingingCall(Context context) throws Exception {
	}
}
