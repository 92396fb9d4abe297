/*
 * Base TabActivity for screens to extend, passing handler messages to handleBaseMessage and
 * receiver broadcasts to handleKcBroadcast, both of which subclasses override. KcServiceConnection
 * fills kcCoreService from the binder and clears it on disconnect, so the field is null until
 * connected. The base never registers kcBroadcastReceiver; a subclass registers and stores it, and
 * the base unregisters it. mBaseHandler exists only after super.onCreate has run. isLogin and the
 * dialog helpers build CustomDialog instances to prompt for login.
 */
package com.brasanix;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brasanix.service.KcLoginActivity;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcUserConfig;
import com.xingchen.R;

public class KcBaseLibTabActivity extends TabActivity {

	/**
	 * Log tag shared by the broadcast and service-connection callbacks.
	 */
	private final String TAG = "KcBaseLibActivity";

	/**
	 * Set at construction, so dialogs and intents built later use this activity as their context.
	 */
	protected Context mContext = this;

	protected KcCoreService kcCoreService;

	protected KcBaseHandler mBaseHandler;
	/**
	 * Never registered here; a subclass must assign it after registering, or the unregister logic
	 * has nothing to release.
	 */
	protected KcBroadcastReceiver kcBroadcastReceiver;

	public KcApplication getKcApplication() {
		return (KcApplication) getApplicationContext();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-argument Handler binds to the current thread's Looper, which here is the main
		// thread, so messages are handled on the UI thread.
		mBaseHandler = new KcBaseHandler();
	}

	public class KcBaseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			handleBaseMessage(msg);
		}
	}

	/**
	 * Empty by default, so messages are dropped unless a subclass overrides this.
	 */
	protected void handleBaseMessage(Message msg) {

	}

	public class KcBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleKcBroadcast(context, intent);
		}
	}

	protected void handleKcBroadcast(Context context, Intent intent) {
		// Unregistering first makes the receiver one-shot for any subclass that calls super: after
		// the first broadcast, later ones are not delivered.
		unregisterKcBroadcast();

		// 文本信息应用范例
		String msg = intent.getStringExtra("msg");
		// The extra is null if the sender did not put a msg string.
		CustomLog.i(TAG, msg);
	}

	protected void unregisterKcBroadcast() {
		// Android throws if a receiver is unregistered twice; clearing the field makes the second
		// call a no-op, e.g. handleKcBroadcast and then onDestroy.
		if (kcBroadcastReceiver != null) {
			unregisterReceiver(kcBroadcastReceiver);
			kcBroadcastReceiver = null;
		}
	}

	public class KcServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			CustomLog.i(TAG, "onServiceConnected,serviceBinder");
			// The cast assumes the binder comes from KcCoreService; any other binder throws
			// ClassCastException.
			kcCoreService = ((KcCoreService.MyBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			CustomLog.i(TAG, "onServiceDisconnected");
			kcCoreService = null;
		}

	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases a receiver still registered, so it does not outlive the activity.
		unregisterKcBroadcast();
	}

	/**
	 * Single OK button; the listener may be null.
	 */
	protected void showMessageDialog(String title, String message,
			OnClickListener okBtmListener) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", okBtmListener);
		CustomDialog dialog = builder.create();
		dialog.show();
	}

	protected void showYesNoDialog(int titleid, int messageid,
			OnClickListener okBtmListener, OnClickListener cancelBtnListener) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(titleid);
		builder.setMessage(messageid);
		builder.setPositiveButton("确定", okBtmListener);
		builder.setNegativeButton("取消", cancelBtnListener);
		CustomDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Adds a cancel listener that runs when the dialog is cancelled rather than answered with a
	 * button.
	 */
	protected void showYesNoDialog(int titleid, String messageInfo,
			OnClickListener okBtmListener, OnClickListener cancelBtnListener,
			OnCancelListener cancelListener) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(titleid);
		builder.setMessage(messageInfo);
		builder.setPositiveButton("确定", okBtmListener);
		builder.setNegativeButton("取消", cancelBtnListener);
		builder.setOnCancelListener(cancelListener);
		CustomDialog dialog = builder.create();
		dialog.show();
	}

	protected boolean isLogin(int msgid) {

		boolean retbool = true;
		// With an account it returns true and shows nothing; without one it returns false and
		// prompts, so callers should stop on false.
		if (!KcUserConfig.checkHasAccount(mContext)) {
			retbool = false;
			showYesNoDialog(R.string.lb_alter, msgid,
					new LoginBtnClickListener(), null);
		}

		return retbool;
	}

	private class LoginBtnClickListener implements OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			Intent intent = new Intent();
			// Starts the login screen with an explicit intent from the activity context; the
			// dialog is not dismissed here.
			intent.setClass(mContext, KcLoginActivity.class);
			mContext.startActivity(intent);

		}
	}

}
