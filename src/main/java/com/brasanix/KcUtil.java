package com.brasanix;

import android.content.Context;
import android.content.DialogInterface;

import com.gl.softphone.SoftManager;

/** Static helpers shared by the screens. */
public class KcUtil {

	/** Starts the VoIP engine. */
	public static void startLoadSm(Context context) {
		SoftManager.getInstance().sm_spInit(context);
	}

	// TODO issue 7: showActivity_Start, showActivity_nostart, StartfeedBack, PostCountAction.
	public static void showActivity_Start(String link, Context context) {
	}

	public static void showActivity_nostart(String link, Context context) {
	}

	public static void StartfeedBack(Context context, String pushId) {
	}

	public static void PostCountAction(Context context) {
	}

	/** The offer text of the server's pay_info, kept in the prefs; "" when there is none. */
	public static String getPayInfo(Context context) {
		return com.quadalor.base.KcUserConfig.getDataString(context, "pay_info");
	}

	public static void savePayInfo(Context context, String info) {
		com.quadalor.base.KcUserConfig.setData(context, "pay_info", info);
	}

	public static void removePayInfo(Context context) {
		com.quadalor.base.KcUserConfig.setData(context, "pay_info", "");
	}

	/** The server's favourable_info, kept in the prefs; "" when there is none. */
	public static String getFavourableInfo(Context context) {
		return com.quadalor.base.KcUserConfig.getDataString(context, "favourable_info");
	}

	public static void saveFavourableInfo(Context context, String info) {
		com.quadalor.base.KcUserConfig.setData(context, "favourable_info", info);
	}

	public static void removeFavourableInfo(Context context) {
		com.quadalor.base.KcUserConfig.setData(context, "favourable_info", "");
	}

	/** A one-button message; cancelling it (back) calls cancelListener. */
	public static void showMessageDialog(int titleid, String message, int icon,
			DialogInterface.OnClickListener okListener, Context context, String okText,
			DialogInterface.OnCancelListener cancelListener) {
		new CustomDialog.Builder(context).setTitle(titleid).setMessage(message)
				.setPositiveButton(okText, okListener)
				.setOnCancelListener(cancelListener).create().show();
	}

	/** A two-button message. */
	public static void showMessageDialog(int titleid, String message, int icon,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener, Context context, String okText,
			String cancelText) {
		new CustomDialog.Builder(context).setTitle(titleid).setMessage(message)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener).create().show();
	}
}
