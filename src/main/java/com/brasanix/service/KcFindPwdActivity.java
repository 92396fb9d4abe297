/*
 * Lets the user request a password reset by phone number. A click checks the number, builds a
 * signed request bundle and hands it to KcCoreService, then waits for a broadcast carrying the
 * JSON reply. handleKcBroadcast parses that reply and posts a message on mBaseHandler.
 * handleBaseMessage then closes the progress dialog opened at submission and shows the result as a
 * toast. findPassword registers the receiver before starting the service, and the startTime it
 * records is read when the reply arrives.
 */
package com.brasanix.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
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
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.quadalor.json.me.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.xingchen.R;

public class KcFindPwdActivity extends KcBaseActivity {
	/**
	 * Message codes passed through mBaseHandler; handleBaseMessage treats both the same way.
	 */
	private final char MSG_ID_Show_Fail_Message = 1;
	private final char MSG_ID_Show_Succeed_Message = 0;

	private EditText mEditTextNewnumber;
	private TextView mTextViewShowInfo;
	private Button mFindPwdButton;
	Long startTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_login);
		initTitleNavBar();
		// A configured title overrides the default one; an empty stored value falls back to the
		// built-in text.
		String title = KcUserConfig.getDataString(mContext, "jkey_findpwdtitle");
		if(title.length()>0){
			mTitleTextView.setText(KcUserConfig.getDataString(mContext, "jkey_findpwdtitle"));
		}else{
			mTitleTextView.setText("找回密码");
		}
		showLeftNavaBtn();

		init();

		KcApplication.getInstance().addActivity(this);
	}

	/**
	 * Reuses the login layout: the account field becomes the phone input and the login button
	 * becomes the submit button, both forced visible.
	 */
	private void init() {
		mEditTextNewnumber = (EditText) findViewById(R.id.e_acount);

		mEditTextNewnumber.setHint(R.string.hintfindpwd);
		mEditTextNewnumber.setVisibility(android.view.View.VISIBLE);
		setEditTextTextSize(mEditTextNewnumber);

		mTextViewShowInfo = (TextView) findViewById(R.id.v_showinfo);
		mTextViewShowInfo.setText(KcUserConfig.getDataString(mContext, "jkey_findpwdcontent"));
		mTextViewShowInfo.setVisibility(android.view.View.VISIBLE);

		mFindPwdButton = (Button) findViewById(R.id.e_login);
		mFindPwdButton.setVisibility(android.view.View.VISIBLE);
		mFindPwdButton.setText("找回密码");
		mFindPwdButton.setOnClickListener(mFindPwdListener);
	}

	private View.OnClickListener mFindPwdListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			MobclickAgent.onEvent(mContext, "hjjFindPswClick");
			// Spaces are stripped so a number typed in groups still passes the length check.
			// Anything shorter than 5 characters, e.g. "1234", is rejected before any dialog or
			// request.
			String PhoneNum = mEditTextNewnumber.getText().toString()
					.replaceAll(" ", "");
			if (PhoneNum == null ||PhoneNum.length() < 5) {
				mToast.show("请输入正确的手机号", Toast.LENGTH_SHORT);
				return;
			}

			loadProgressDialog("正在提交取回密码请求,请稍候...");

			Bundle quadalorData = new Bundle();
			quadalorData.putString("action", "com.kc.logic.findpassword");
			// The sign is the MD5 of the phone number concatenated with the key string resource.
			String sign = KcMd5.md5(PhoneNum
					+ getResources().getString(R.string.key));
			quadalorData.putString("phone", PhoneNum);
			quadalorData.putString("sign", sign);

			findPassword(quadalorData);
		}

	};

	private void findPassword(Bundle quadalorData) {
		// Drops any receiver left from an earlier click before registering a new one, so repeated
		// submissions keep a single receiver for the reply action.
		unregisterKcBroadcast();
		final IntentFilter cif = new IntentFilter();
		cif.addAction("com.kc.logic.findpassword");
		kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, cif);

		Intent quadalorIntent = new Intent(this, KcCoreService.class);
		quadalorIntent.putExtras(quadalorData);
		startService(quadalorIntent);
		
		// handleKcBroadcast subtracts this startTime from the current time to get the elapsed
		// milliseconds for the 2102 entry.
		startTime = System.currentTimeMillis();
		Resource.appendJsonAction(1101, System.currentTimeMillis() / 1000);
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		String jStr = intent.getStringExtra("msg");
		Message message = mBaseHandler.obtainMessage();

		Bundle data = new Bundle();
		try {
			// Any exception while parsing jStr or reading result or reason lands in the catch and
			// becomes a generic failure message.
			JSONObject jData = new JSONObject(jStr);
			String retStr = jData.getString("result");
			Resource.appendJsonAction(2102, System.currentTimeMillis()
					- startTime);

			// Only the string "0" counts as success; any other result shows the reason text from
			// the reply.
			if (retStr.equals("0")) {
				data.putString("msg", "请求成功，请稍后查看短信！");
				message.what = MSG_ID_Show_Succeed_Message;
			} else {
				data.putString("msg", jData.getString("reason"));
				message.what = MSG_ID_Show_Fail_Message;
			}
		} catch (Exception e) {
			e.printStackTrace();
			data.putString("msg", "找回密码失败，请稍后再试！");
			message.what = MSG_ID_Show_Fail_Message;

		}

		message.setData(data);
		mBaseHandler.sendMessage(message);
	}

	@Override
	protected void handleBaseMessage(Message msg) {

		super.handleBaseMessage(msg);
		switch (msg.what) {
		case MSG_ID_Show_Succeed_Message:
		case MSG_ID_Show_Fail_Message:
			dismissProgressDialog();
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
			break;
		}
	}

}
