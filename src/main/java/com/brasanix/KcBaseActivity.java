/*
 * Subclasses call initTitleNavBar after setting their content view, then show the title bar
 * buttons they need and override HandleLeftNavBtn or HandleRightNavBtn. Progress and message
 * dialogs are built on mContext, the activity itself. requestCoreService pairs a start of
 * KcCoreService with a receiver for its reply, registered under the request's action, which the
 * base handleKcBroadcast removes again after one broadcast.
 */
package com.brasanix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalor.base.KcCoreService;
import com.xingchen.R;

/**
 * Base of the app's plain screens: the title bar (layout kc_title_bar, included by each screen's
 * layout), a toast, a progress dialog and the message dialogs.
 */
public class KcBaseActivity extends KcBaseLibActivity {

	protected TextView mTitleTextView;
	protected View mLeftNavBtn;
	protected ImageView mRightIcon;
	protected TextView title_right_txt;
	protected ProgressDialog mProgressDialog;
	/**
	 * Inner instance tied to this activity; its show posts to the UI thread, so worker threads
	 * holding the activity may call it.
	 */
	protected KcToast mToast = new KcToast();

	/** Shows a toast from any thread. */
	public class KcToast {
		public void show(final String text, final int duration) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, text, duration).show();
				}
			});
		}
	}

	/** Binds the title bar of the content view; call after setContentView. */
	protected void initTitleNavBar() {
		// Each of these ids must exist in the content view, since listeners are set on them below
		// without a null check.
		mTitleTextView = (TextView) findViewById(R.id.title_name);
		mLeftNavBtn = findViewById(R.id.title_left_btn);
		mRightIcon = (ImageView) findViewById(R.id.title_right_btn);
		title_right_txt = (TextView) findViewById(R.id.title_right_txt);
		mLeftNavBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HandleLeftNavBtn();
			}
		});
		// One listener serves both the right icon and the right text, so either routes to
		// HandleRightNavBtn.
		View.OnClickListener right = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HandleRightNavBtn();
			}
		};
		mRightIcon.setOnClickListener(right);
		title_right_txt.setOnClickListener(right);
	}

	protected void showLeftNavaBtn() {
		mLeftNavBtn.setVisibility(View.VISIBLE);
	}

	protected void showRightNavaBtn() {
		mRightIcon.setVisibility(View.VISIBLE);
	}

	protected void showRightTxtBtn() {
		title_right_txt.setVisibility(View.VISIBLE);
	}

	protected void HandleLeftNavBtn() {
		// By default the left button closes the screen; override to do something else first.
		finish();
	}

	/**
	 * Empty by default, so the right icon and text do nothing until a subclass overrides this.
	 */
	protected void HandleRightNavBtn() {
	}

	protected void loadProgressDialog(String message) {
		loadProgressDialog(message, true);
	}

	protected void loadProgressDialog(String message, boolean cancelable) {
		// The dialog is reused while the field holds it, so repeated calls only change its message
		// and cancelability.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
	}

	/** Closes the progress dialog, if one shows; callable from any thread. */
	protected void dismissProgressDialog() {
		final ProgressDialog dialog = mProgressDialog;
		// The field is cleared before the dismissal is posted, so a loadProgressDialog straight
		// after builds a new dialog instead of showing the one about to close.
		mProgressDialog = null;
		if (dialog != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// It may already be closed, e.g. cancelled by back when it was cancelable.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
		}
	}

	/** Sends bundle to KcCoreService; the reply broadcast of its action comes to handleKcBroadcast. */
	protected void requestCoreService(Bundle bundle) {
		// Only one request waits at a time: an earlier receiver is removed first, so its reply is
		// no longer delivered.
		unregisterKcBroadcast();
		kcBroadcastReceiver = new KcBroadcastReceiver();
		// The filter is the bundle's action string, so only a broadcast under that same action
		// reaches handleKcBroadcast.
		registerReceiver(kcBroadcastReceiver, new IntentFilter(bundle.getString("action")));
		startService(new Intent(this, KcCoreService.class).putExtras(bundle));
	}

	protected void setEditTextTextSize(EditText editText) {
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	}

	protected void showMessageDialog(int titleid, String message) {
		// Passes a null listener, so the OK button only closes the dialog.
		showMessageDialog(getString(titleid), message, null);
	}

	/** A one-button message; cancelable says whether back closes it. */
	protected void showMessageDialog(String title, String message, boolean cancelable) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", null);
		CustomDialog dialog = builder.create();
		// With false, back does not close it and only the OK button does.
		dialog.setCancelable(cancelable);
		dialog.show();
	}
}
