/*
 * callNumber and CallScreenStart cooperate through the static callScreenStart field: callNumber
 * registers a lifecycle callback on the Application before starting the call screen, and the
 * callback sends the dial broadcast when that screen reaches onStart, then removes itself. At most
 * one such callback is registered, as a new call replaces a pending one. The other helpers build
 * an auto-login WAP link to the call log, size a ListView to its rows and toggle the offer text.
 */
package com.brasanix.commonlyused;


import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.DfineAction;
import com.brasanix.KcHtmlActivity;
import com.brasanix.phone.KcCallScreenActivity;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcUserConfig;
import com.xingchen.R;

import it.sauronsoftware.base64.Base64;

/** Shared screen helpers: placing a call, the call bill, list heights and the offer text. */
public class KcCommStaticFunction {
	/**
	 * Opens the call screen for the number. The screen places the call when
	 * com.xingchen.dial.call.BroadcastReceiver reaches the receiver its onCreate registers, so the
	 * broadcast goes out once the screen has started.
	 */
	public static void callNumber(String name, String number, String localName, Context context) {
		Intent intent = new Intent(context, KcCallScreenActivity.class);
		intent.putExtra("called_name", name);
		intent.putExtra("called_num", number);
		intent.putExtra("local_name", localName);
		// Without an Activity there is no task to join, so the screen needs a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		Application app = (Application) context.getApplicationContext();
		// A callback still pending from an earlier call is removed, so one started call screen
		// gets one dial broadcast.
		if (callScreenStart != null) {
			app.unregisterActivityLifecycleCallbacks(callScreenStart);
		}
		callScreenStart = new CallScreenStart(app);
		// Registered before startActivity, so the screen cannot reach onStart before the callback
		// is in place.
		app.registerActivityLifecycleCallbacks(callScreenStart);
		context.startActivity(intent);
	}

	/** The one call screen waiting to start, or null. */
	private static CallScreenStart callScreenStart;

	/** Sends the call screen its call broadcast when it starts, once. */
	private static class CallScreenStart implements Application.ActivityLifecycleCallbacks {
		private final Application app;

		CallScreenStart(Application app) {
			this.app = app;
		}

		public void onActivityStarted(Activity activity) {
			if (activity instanceof KcCallScreenActivity) {
				// Unregistering here makes it fire once; a later restart of the same screen, e.g.
				// on returning to it, sends no second broadcast.
				app.unregisterActivityLifecycleCallbacks(this);
				callScreenStart = null;
				// Sent once the call screen has started, by which time its onCreate has registered
				// the receiver.
				activity.sendBroadcast(new Intent(DfineAction.ACTION_DIAL_BroadcastReceiver));
			}
		}

		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		public void onActivityResumed(Activity activity) {
		}

		public void onActivityPaused(Activity activity) {
		}

		public void onActivityStopped(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		public void onActivityDestroyed(Activity activity) {
		}
	}

	/** Opens the call bill: the WAP site's call log of the saved account, through autoLogin. */
	public static void QueyAllCallLog(Context context) {
		String id = KcUserConfig.getDataString(context, "PREFS_ID_OF_KC");
		// The stored password is hashed here, and that hash goes into the link as pwd.
		String pwd = KcMd5.md5(KcUserConfig.getDataString(context, "PREFS_PASSWORD_OF_KC"));
		// The target page travels Base64-encoded in the path.
		String targetUrl = Base64.encode("index.php?calllog", "UTF-8");
		// The key hashes the id, the hashed password and the encoded target joined in that order,
		// so a change to any of those three path values needs the same change in the key.
		String urlTo = context.getResources().getString(R.string.WAPURI) + "/index.php?autoLogin/index/"
				+ "userId/" + id + "/pwd/" + pwd + "/targetUrl/" + targetUrl
				+ "/key/" + KcMd5.md5(id + pwd + targetUrl);
		String title = KcUserConfig.getDataString(context, "jkey_calllogtitle");
		Intent intent = new Intent(context, KcHtmlActivity.class);
		intent.putExtra("flag", "false");
		intent.putExtra("url", urlTo);
		// A title saved in the prefs wins; with none saved the default call log title is used.
		intent.putExtra("title", title.length() > 0 ? title : "话单查询");
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Sets a list's height to that of all its rows, for a list inside a ScrollView. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// A list without an adapter keeps its height.
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for width and height, so each row takes its natural
			// size.
			row.measure(0, 0);
			// Dividers sit between rows only: three rows of 50 px with a 2 px divider give 154.
			height += row.getMeasuredHeight() + (i > 0 ? listView.getDividerHeight() : 0);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Relies on existing layout params, so the list must already be in a layout.
		params.height = height;
		listView.setLayoutParams(params);
	}

	/** Shows the offer text under its label, or hides both when there is none. */
	public static void setTextContent(TextView label, TextView content, String payInfo, Context context) {
		// Null and empty both hide; the text is still set, so content holds the value either way.
		int visibility = payInfo == null || payInfo.length() == 0 ? View.GONE : View.VISIBLE;
		content.setText(payInfo);
		label.setVisibility(visibility);
		content.setVisibility(visibility);
	}
}
