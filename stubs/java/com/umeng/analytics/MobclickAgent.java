package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service's SDK, which can't be had here: it takes the app's events
 * and error reporting switch and sends nothing.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onError(Context context) {
	}
}
