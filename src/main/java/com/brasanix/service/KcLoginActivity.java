/*
 * Signs the user in. A login click checks the account and password, then login() builds a signed
 * request, and loginAccount registers a receiver and starts KcCoreService with it. The JSON reply
 * arrives in handleKcBroadcast, which either retries, or saves the account data and broadcasts a
 * login-state change. It then posts a success or failure message for handleBaseMessage to show.
 * TryTime, acount and pwd are shared across these steps so a retry can resend the same credentials
 * without reading the fields again.
 */
package com.brasanix.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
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
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.quadalor.json.me.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.xingchen.R;

public class KcLoginActivity extends KcBaseActivity{
	private final char MSG_ID_Show_Succeed_Message = 0;
	private final char MSG_ID_Show_Fail_Message = 1;

	private Button mLoginButton;
	private Button mRegisterButton;
	private EditText mAcountEditText;
	private EditText mPwdEditText;
	private TextView mGetPwdTextView;

	private Long startTime;
	
	/**
	 * Number of requests sent for the current click. Each click resets it to 0 and each login()
	 * call increments it, which caps retries on result -10.
	 */
	private char TryTime = 0;
	private String acount = "";
	private String pwd = ""; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_login);
		initTitleNavBar();
		
		// The configurable title is used only when already logged in; otherwise the fixed login
		// title is always shown.
		if(isLogin()){
			String title = KcUserConfig.getDataString(mContext, "jkey_logintitle");
			if(title.length()>0){
				mTitleTextView.setText(KcUserConfig.getDataString(mContext, "jkey_logintitle"));
			}else{
				mTitleTextView.setText("切换账号");
			}
		}else{
			mTitleTextView.setText("登陆帐号");
		}
		showLeftNavaBtn();
		
		init();

		KcApplication.getInstance().addActivity(this);
	}

	private void init() {
		mAcountEditText = (EditText) findViewById(R.id.e_acount);
		setEditTextTextSize(mAcountEditText);
		mAcountEditText.setVisibility(android.view.View.VISIBLE);
        
		mPwdEditText = (EditText) findViewById(R.id.e_pwd);
		setEditTextTextSize(mPwdEditText);
		mPwdEditText.setVisibility(android.view.View.VISIBLE);
        
		mGetPwdTextView = (TextView) findViewById(R.id.login_tips);
        mGetPwdTextView.setText(Html.fromHtml("<u>忘记密码?</u>"));
        mGetPwdTextView.setVisibility(android.view.View.VISIBLE);
        // Opens the password recovery screen on top of this one without finishing the login
        // screen.
        mGetPwdTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(mContext, "hoqForgetPswClick");
				Intent intent = new Intent();
				intent.setClass(mContext, KcFindPwdActivity.class);
				startActivity(intent);
			}
		});
        
        
		mLoginButton = (Button) findViewById(R.id.e_login);	
		mLoginButton.setVisibility(android.view.View.VISIBLE);
		mLoginButton.setText("登录");
		mLoginButton.setOnClickListener(mLoginListener);
	}

	/*
	 * 登录按钮
	 */
	private View.OnClickListener mLoginListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hooLoginClick");
			// Reset before validation so every click starts with a fresh retry budget.
			TryTime = 0;
			// Spaces are removed from the account but not from the password, which is taken
			// exactly as typed.
			acount = mAcountEditText.getText().toString().replaceAll(" ", "");
			pwd = mPwdEditText.getText().toString();
			
			if (acount == null || acount.length() == 0) {
				mToast.show("请输入帐号！", Toast.LENGTH_SHORT);
				return;
			}

			if (pwd == null || pwd.length() == 0) {
				mToast.show("请输入密码！", Toast.LENGTH_SHORT);
				return;
			}

			loadProgressDialog("正在登录,请稍候...");
			
			login();
		}
	};

	/**
	 * Reads the shared acount and pwd, so a retry from handleKcBroadcast resends what the user
	 * submitted. The password is sent only as its MD5, and the sign is the MD5 of the account
	 * followed by the key string resource.
	 */
	private void login() {
		TryTime++;
		Bundle quadalorData = new Bundle();
		quadalorData.putString("action", "com.kc.logic.login");
		quadalorData.putString("account", acount);
		quadalorData.putString("pwd", KcMd5.md5(pwd));
		String sign = KcMd5.md5(acount + getResources().getString(R.string.key));
		quadalorData.putString("sign", sign);

		loginAccount(quadalorData);
	}
	
	private void loginAccount(Bundle quadalorData) {
		// Replaces any previous receiver so each attempt, including automatic retries, has exactly
		// one receiver for the reply action.
		unregisterKcBroadcast();
		IntentFilter cif = new IntentFilter();
		cif.addAction("com.kc.logic.login");
		kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, cif);

		Intent quadalorIntent = new Intent(this, KcCoreService.class);
		quadalorIntent.putExtras(quadalorData);
		startService(quadalorIntent);
		startTime = System.currentTimeMillis();
		Resource.appendJsonAction(1012, startTime / 1000);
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
			Resource.appendJsonAction(2013, System.currentTimeMillis() - startTime);

			// On success the returned mobile number and kcid are saved, together with the typed
			// password and the IMSI of the current SIM.
			if (retStr.equals("0")) {
				// 设置本机卡 num,id,password
				KcUserConfig.setData(mContext, "PREFS_PHONE_IMSI", getImsi());
				KcUserConfig.setData(mContext, "PREFS_PHONE_NUMBER", jData.getString("mobile"));
				KcUserConfig.setData(mContext, "PREFS_ID_OF_KC", jData.getString("kcid"));
				KcUserConfig.setData(mContext, "PREFS_PASSWORD_OF_KC", pwd);
				// calltime and balance_info are read in their own try, so their absence does not
				// turn a successful login into a failure.
				try{
					KcUserConfig.setData(mContext, "call_time", jData.getString("calltime"));
					KcUserConfig.setData(mContext, "balance_calltime", jData.getString("balance_info"));
				}catch(Exception e){
					
				}
				// 通知首页登录状态改变
				Intent intent2 = new Intent("com.xingchen.succeed_register");
				intent2.putExtra("sucessRegister", true);
				sendBroadcast(intent2);

				data.putString("msg", jData.getString("reason"));
				message.what = MSG_ID_Show_Succeed_Message;
			} else if(retStr.equals("-10")){
				if(TryTime<3){
					login();
					return;
				}else{
					data.putString("msg", jData.getString("reason"));
					message.what = MSG_ID_Show_Fail_Message;	
				}
			}
			 else {
				data.putString("msg", jData.getString("reason"));
				message.what = MSG_ID_Show_Fail_Message;
			}
		} catch (Exception e) {
			e.printStackTrace();
			data.putString("msg", "登录失败，请稍后再试！");
			message.what = MSG_ID_Show_Fail_Message;
		}

		message.setData(data);
		mBaseHandler.sendMessage(message);
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		// Success closes the login screen as well as the dialog; failure leaves it open for
		// another attempt.
		case MSG_ID_Show_Succeed_Message:
			dismissProgressDialog();
			finish();
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
			break;
		case MSG_ID_Show_Fail_Message:
			dismissProgressDialog();
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
			break;
		}
	}

	/**
	 * 获取 imsi
	 */
	private String getImsi() {
		String IMSI;

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// 手机IMSI
		IMSI = tm.getSubscriberId();
		// getSubscriberId returns null when no subscriber ID is available, such as with no SIM.
		// Mapping that to an empty string keeps the stored PREFS_PHONE_IMSI value non-null.
		if (IMSI == null) {
			IMSI = "";
		}
		return IMSI;
	}

}
