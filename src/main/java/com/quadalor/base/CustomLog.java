/*
 * Thin gate over android.util.Log: every method checks the static printlog flag first, so
 * setPrintlog silences or restores all of the app's logging at once.
 */
package com.quadalor.base;

import android.util.Log;

/** The app's log, switched on and off as a whole. */
public class CustomLog {

	private static boolean printlog = true;

	public static void setPrintlog(boolean print) {
		printlog = print;
	}

	public static void i(String tag, String msg) {
		if (printlog) {
			// String.valueOf turns a null message into "null", so Log is never handed null.
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (printlog) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (printlog) {
			Log.e(tag, String.valueOf(msg), tr);
		}
	}
}
