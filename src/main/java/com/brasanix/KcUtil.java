/*
 * Screens use it to open other screens by class name, to send fire-and-forget requests to
 * KcCoreService and to read and write offer texts in the KcUserConfig prefs. The push feedback and
 * the statistics upload both go through startCoreService, which adds the saved account id and a
 * signature to the request. The dialog helpers build CustomDialog the same way the base activities
 * do, but with caller-given labels.
 */
package com.brasanix;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.gl.softphone.SoftManager;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.xingchen.R;

/** Static helpers shared by the screens. */
public class KcUtil {

	/** Starts the VoIP engine. */
	public static void startLoadSm(Context context) {
		SoftManager.getInstance().sm_spInit(context);
	}

	/** Opens the screen the link names; when the app is not in front, starts it with messagelink. */
	public static void showActivity_Start(String link, Context context) {
		// In front, the screen opens directly; otherwise KC2011 is started with the link as
		// messagelink.
		if (KcCoreService.isAppOnForeground(context)) {
			showActivity_nostart(link, context);
		} else {
			Intent intent = new Intent(context, KC2011.class);
			intent.putExtra("messagelink", link);
			// Needed when context is not an Activity, such as a service or receiver; starting an
			// activity from such a context without it fails.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** Opens the app's screen the link names by class name, e.g. com.brasanix.service.KcFavourableActivity. */
	public static void showActivity_nostart(String link, Context context) {
		Intent intent = new Intent();
		// The link is a full class name inside this app's package; when no such screen exists the
		// exception below is logged and nothing opens.
		intent.setClassName(context, link);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			CustomLog.e("KcUtil", "no screen for link " + link, e);
		}
	}

	/** Tells the server the pushed message push_id was opened. */
	public static void StartfeedBack(Context context, String pushId) {
		startCoreService(context, "com.kc.logic.feedback", "push_id", pushId);
	}

	/** Uploads the statistics Resource.appendJsonAction collected, then clears them. */
	public static void PostCountAction(Context context) {
		String data = Resource.takeJsonActions();
		// An empty string means nothing was collected, so no request is sent.
		if (data.length() > 0) {
			startCoreService(context, "com.kc.logic.statistics", "data", data);
		}
	}

	/** Sends action with kcid, the field and sign = md5(kcid + key); nothing waits for the reply. */
	private static void startCoreService(Context context, String action, String field, String value) {
		// The saved account id is read afresh for each request.
		String kcid = KcUserConfig.getDataString(context, "PREFS_ID_OF_KC");
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		bundle.putString("kcid", kcid);
		bundle.putString(field, value);
		// The signature hashes the id followed by the key string resource, both read at call time.
		bundle.putString("sign", KcMd5.md5(kcid + context.getResources().getString(R.string.key)));
		// Returns at once; the service gets the bundle as extras and no receiver is registered,
		// unlike KcBaseActivity.requestCoreService.
		context.startService(new Intent(context, KcCoreService.class).putExtras(bundle));
	}

	/** The offer text of the server's pay_info, kept in the prefs; "" when there is none. */
	public static String getPayInfo(Context context) {
		return KcUserConfig.getDataString(context, "pay_info");
	}

	public static void savePayInfo(Context context, String info) {
		KcUserConfig.setData(context, "pay_info", info);
	}

	public static void removePayInfo(Context context) {
		// Stores the same empty value that getPayInfo reports as no offer.
		KcUserConfig.setData(context, "pay_info", "");
	}

	/** The server's favourable_info, kept in the prefs; "" when there is none. */
	public static String getFavourableInfo(Context context) {
		return KcUserConfig.getDataString(context, "favourable_info");
	}

	public static void saveFavourableInfo(Context context, String info) {
		KcUserConfig.setData(context, "favourable_info", info);
	}

	public static void removeFavourableInfo(Context context) {
		KcUserConfig.setData(context, "favourable_info", "");
	}

	/** A one-button message; cancelling it (back) calls cancelListener. */
	public static void showMessageDialog(int titleid, String message, int icon,
			DialogInterface.OnClickListener okListener, Context context, String okText,
			DialogInterface.OnCancelListener cancelListener) {
		// Back cancels the dialog and calls cancelListener; OK only dismisses, so cancelListener
		// is not called then.
		new CustomDialog.Builder(context).setTitle(titleid).setMessage(message)
				.setPositiveButton(okText, okListener)
				.setOnCancelListener(cancelListener).create().show();
	}

	/** A two-button message. */
	public static void showMessageDialog(int titleid, String message, int icon,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener, Context context, String okText,
			String cancelText) {
		// Neither button cancels: each dismisses first, then calls its listener with
		// BUTTON_POSITIVE or BUTTON_NEGATIVE.
		new CustomDialog.Builder(context).setTitle(titleid).setMessage(message)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener).create().show();
	}
}
