/*
 * Lets the user change the password by reusing the login layout: it shows only the old-password
 * field, the two new-password fields, a forgot-password link and the action button. A tap
 * validates the input locally, encodes both passwords with KcRc4, signs the uid, registers a
 * receiver for the updatepwd action and starts KcCoreService. handleKcBroadcast parses the reply.
 * On result "0" it stores the new password and sends a broadcast, then posts a toast message that
 * handleBaseMessage shows after clearing the fields. When the "isUpdatePwdTip" extra is true, the
 * old-password field is never bound and the stored password is sent as the old one.
 */
package com.brasanix.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.KcBaseActivity;
import com.brasanix.KcBaseLibActivity;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcRc4;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.quadalor.json.me.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.xingchen.R;

/**
 * 用户手动 修改密码界面
 */
public class KcUpdatePwdActivity extends KcBaseActivity {

	private EditText mOldPwd;
	private EditText mNewPwd;
	private EditText mNewPwd2;
	private TextView mGetPwd;
	private Button mUpdatePwdBtn;

	private TextView mShowHintTitle;
	private TextView mShowHintInfo;

	/**
	 * These char constants are used as Message.what ids; they widen to int in the switch.
	 */
	private static final char MSG_ID_UpdatePwdFail = 1;
	private static final char MSG_ID_UpdatePwdSucceed = 0;
	/**
	 * Set once in onCreate. handleKcBroadcast later subtracts it to report milliseconds elapsed
	 * since the screen opened.
	 */
	private Long startTime;

	private boolean isUpdatePwdTip = false;
	/**
	 * Kept as a field because handleKcBroadcast saves it only after the server replies. It holds
	 * the value typed at the most recent tap.
	 */
	private String new_pwd = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		startTime = System.currentTimeMillis();
		// Reports the opening time in seconds, i.e. milliseconds divided by 1000.
		Resource.appendJsonAction(1134, startTime/1000);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_login);
		initTitleNavBar();
		String iUpdatePwdTitle = KcUserConfig.getDataString(mContext,
				"jkey_changepwdtitle");
		// The title comes from config, with a fixed fallback when the config value is empty.
		if (iUpdatePwdTitle.length() > 0) {
			mTitleTextView.setText(KcUserConfig.getDataString(mContext,
					"jkey_changepwdtitle"));
		} else {
			mTitleTextView.setText("修改密码");
		}
		showLeftNavaBtn();
		// Must be read before init(), which decides from it whether to bind mOldPwd.
		isUpdatePwdTip = getIntent().getBooleanExtra("isUpdatePwdTip", false);
		init();
		KcApplication.getInstance().addActivity(this);
	}

	/**
	 * 初始化
	 */
	private void init() {

		// In tip mode mOldPwd stays null. Every later use of it is guarded by the same flag.
		if (!isUpdatePwdTip) {
			mOldPwd = (EditText) findViewById(R.id.e_pwd);
			mOldPwd.setHint(R.string.hintoldpwd);
			mOldPwd.setVisibility(View.VISIBLE);
			setEditTextTextSize(mOldPwd);
		}
		mNewPwd = (EditText) findViewById(R.id.new_pwd);
		mNewPwd.setVisibility(View.VISIBLE);
		setEditTextTextSize(mNewPwd);
		mNewPwd2 = (EditText) findViewById(R.id.new_pwd2);
		mNewPwd2.setVisibility(View.VISIBLE);
		setEditTextTextSize(mNewPwd2);

		mGetPwd = (TextView) findViewById(R.id.login_tips);
		mGetPwd.setText(Html.fromHtml("<u>忘记密码?</u>"));
		mGetPwd.setVisibility(View.VISIBLE);
		mGetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开找回密码界面
				MobclickAgent.onEvent(mContext, "hklForgetPswClick");
				Intent intent = new Intent();
				intent.setClass(mContext, KcFindPwdActivity.class);
				startActivity(intent);
			}
		});

		mUpdatePwdBtn = (Button) findViewById(R.id.e_login);
		mUpdatePwdBtn.setVisibility(View.VISIBLE);
		// The button text comes from config with no fallback, so an empty value leaves the button
		// label empty.
		mUpdatePwdBtn
				.setText(KcUserConfig.getDataString(mContext, "jkey_changepwdtitle"));
		mUpdatePwdBtn.setOnClickListener(mUpdatePwdListener);

		mShowHintTitle = (TextView) findViewById(R.id.v_showmoretitle);
		mShowHintInfo = (TextView) findViewById(R.id.v_showmoreinfo);
		mShowHintTitle.setVisibility(View.VISIBLE);
		mShowHintInfo.setText(KcUserConfig.getDataString(mContext,
				"jkey_changepwdcontent"));
		mShowHintInfo.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener mUpdatePwdListener = new View.OnClickListener() {
		String old_pwd = "";
		String judge_pwd = "";
		String new_pwd2 = "";

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hk3GhangePswClick");
			// The typed old password is compared as plain text with the stored password, so a
			// wrong entry is rejected before any request is made.
			judge_pwd = KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC");
			if (!isUpdatePwdTip) {
				old_pwd = mOldPwd.getText().toString();
				if (old_pwd.length() == 0) {
					mToast.show("旧密码不能为空! ", Toast.LENGTH_SHORT);
					return;
				} else if (!old_pwd.equals(judge_pwd)) {
					mToast.show("旧密码输入错误! ", Toast.LENGTH_SHORT);
					return;
				}
			} else {
				old_pwd = KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC");
			}
			new_pwd = mNewPwd.getText().toString();
			new_pwd2 = mNewPwd2.getText().toString();
			// Checks run in this order and stop at the first failure: empty new password, empty
			// confirmation, mismatch. Only input that passes all three is sent.
			if (new_pwd.length() == 0) {
				mToast.show("新密码不能为空! ", Toast.LENGTH_SHORT);
			} else if (new_pwd2.length() == 0) {
				mToast.show("请再次输入新密码! ", Toast.LENGTH_SHORT);
			} else if (!new_pwd.equals(new_pwd2)) {
				mToast.show("两次输入的密码不一致，请重新输入! ", Toast.LENGTH_SHORT);
			} else {
				loadProgressDialog("正在修改密码,请稍候...");
				String uid = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");

				// The signature covers only the uid and the key resource. The passwords are not
				// part of it.
				String sign = KcMd5.md5(uid
						+ getResources().getString(R.string.key));
				Bundle bundle = new Bundle();
				bundle.putString("action", "com.kc.logic.updatepwd");
				bundle.putString("uid", uid);
				// Both passwords are sent RC4-encoded as hex strings, never as plain text in the
				// bundle.
				bundle.putString("oldpwd", KcRc4.rc4HexOut(old_pwd));
				bundle.putString("newpwd", KcRc4.rc4HexOut(new_pwd));
				bundle.putString("sign", sign);
				updatePassword(bundle);
			}
		}
	};

	// 密码修改
	private void updatePassword(Bundle bundle) {
		// Clears any earlier receiver before registering a new one, so repeated taps do not stack
		// receivers for this action.
		unregisterKcBroadcast();

		// registereKcBroadcastReceiver
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kc.logic.updatepwd");
		kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, filter);

		Intent intent = new Intent(this, KcCoreService.class);
		intent.putExtras(bundle);
		startService(intent);

	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);

		String jStr = intent.getStringExtra("msg");

		Message message = mBaseHandler.obtainMessage();
		Bundle data = new Bundle();
		try {

			JSONObject jData = new JSONObject(jStr);
			String retStr = jData.getString("result");
			// Reports the time from opening the screen to receiving the reply, in milliseconds.
			Resource.appendJsonAction(2135,
					System.currentTimeMillis() - startTime);
			// Here "0" means success. Only then is the new password saved, so a failed change
			// keeps the old stored value.
			if (retStr.equals("0")) {
				// Saving new_pwd makes the next old-password check compare against the password
				// just set.
				KcUserConfig.setData(mContext, "PREFS_PASSWORD_OF_KC",
						new_pwd);
				data.putString("msg", "密码修改成功！");
				message.what = MSG_ID_UpdatePwdSucceed;

				// 广播修改密码成功标识
				Intent intent1 = new Intent("com.xingchen.succeed_register");
				intent1.putExtra("sucessRegister", true);
				sendBroadcast(intent1);

			} else {
				// If "reason" is missing, getString throws and the catch shows the generic failure
				// text instead.
				data.putString("msg", jData.getString("reason"));
				message.what = MSG_ID_UpdatePwdFail;
			}
		} catch (Exception e) {
			e.printStackTrace();
			data.putString("msg", "密码修改失败，请稍后再试！");
			message.what = MSG_ID_UpdatePwdFail;
		}
		message.setData(data);
		mBaseHandler.sendMessage(message);

	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);

		switch (msg.what) {
		case MSG_ID_UpdatePwdSucceed:
		// Success and failure are handled alike: all password fields are cleared and the bundle's
		// "msg" text is shown as a toast.
		case MSG_ID_UpdatePwdFail:
			dismissProgressDialog();
			if (!isUpdatePwdTip) {
				mOldPwd.setText("");
			}
			mNewPwd.setText("");
			mNewPwd2.setText("");
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
			break;

		default:
			break;
		}

	}

}
