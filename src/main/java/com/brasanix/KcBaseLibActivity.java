/*
 * The handler and receiver are thin inner classes that forward to overridable hooks,
 * handleBaseMessage and handleKcBroadcast. kcBroadcastReceiver is shared with subclasses: whoever
 * registers a receiver stores it there, so unregisterKcBroadcast and onDestroy can remove it. The
 * dialog helpers all build a CustomDialog on this activity; the int overloads resolve their
 * strings first and use fixed OK and cancel labels.
 */
package com.brasanix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brasanix.service.KcLoginActivity;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcUserConfig;
import com.xingchen.R;

/**
 * Plain-Activity twin of KcBaseLibTabActivity: a message handler, a single-use broadcast receiver,
 * common dialogs and a login check. It sets no content view, so subclasses may still request
 * window features after super.onCreate.
 */
public class KcBaseLibActivity extends Activity {

	private final String TAG = "KcBaseLibActivity";

	/**
	 * The activity itself, held as a Context for the dialogs and the KcUserConfig calls.
	 */
	protected Context mContext = this;

	protected KcBaseHandler mBaseHandler;
	protected KcBroadcastReceiver kcBroadcastReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate on the main thread, so it runs messages on the main looper; it is
		// null until super.onCreate has run.
		mBaseHandler = new KcBaseHandler();
	}

	public class KcBaseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			handleBaseMessage(msg);
		}
	}

	/**
	 * Empty hook; subclasses override it to act on messages sent to mBaseHandler.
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
		// Unregistering first makes the receiver one-shot; a subclass that overrides this without
		// calling super keeps receiving until the next request or onDestroy.
		unregisterKcBroadcast();
		String msg = intent.getStringExtra("msg");
		CustomLog.i(TAG, msg);
	}

	protected void unregisterKcBroadcast() {
		// The null check and reset make repeat calls harmless, e.g. from both handleKcBroadcast
		// and onDestroy.
		if (kcBroadcastReceiver != null) {
			unregisterReceiver(kcBroadcastReceiver);
			kcBroadcastReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a receiver still waiting for a reply, so none stays registered after the
		// activity is gone.
		unregisterKcBroadcast();
	}

	protected void showMessageDialog(String title, String message,
			OnClickListener okBtmListener) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		// A null listener makes the button only close the dialog.
		builder.setPositiveButton("确定", okBtmListener);
		builder.create().show();
	}

	protected void showYesNoDialog(int titleid, int messageid,
			OnClickListener okBtmListener, OnClickListener cancelBtnListener) {
		showYesNoDialog(getString(titleid), getString(messageid), "确定", "取消",
				okBtmListener, cancelBtnListener);
	}

	protected void showYesNoDialog(int titleid, String messageInfo,
			OnClickListener okBtmListener, OnClickListener cancelBtnListener) {
		showYesNoDialog(getString(titleid), messageInfo, "确定", "取消",
				okBtmListener, cancelBtnListener);
	}

	protected void showYesNoDialog(String title, String message, String okText,
			String cancelText, OnClickListener okBtmListener,
			OnClickListener cancelBtnListener) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(okText, okBtmListener);
		builder.setNegativeButton(cancelText, cancelBtnListener);
		builder.create().show();
	}

	/** Like the tab base: false at once while the login prompt shows. */
	protected boolean isLogin(int msgid) {
		boolean retbool = true;
		// With no account, the dialog's OK opens KcLoginActivity and its cancel button, having a
		// null listener, only closes it.
		if (!KcUserConfig.checkHasAccount(mContext)) {
			retbool = false;
			showYesNoDialog(R.string.lb_alter, msgid, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setClass(mContext, KcLoginActivity.class);
					mContext.startActivity(intent);
				}
			}, null);
		}
		return retbool;
	}

	/** The account check alone, with no dialog; safe from a worker thread. */
	protected boolean isLogin() {
		return KcUserConfig.checkHasAccount(mContext);
	}
}
