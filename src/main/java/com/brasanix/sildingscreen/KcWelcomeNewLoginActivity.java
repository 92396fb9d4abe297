/*
 * Runs the manual login screen: the phone number, account and password typed in are checked for
 * emptiness, signed and sent to KcCoreService as a "com.kc.logic.bindlogin" request, and the reply
 * comes back as a broadcast for that same action. handleKcBroadcast parses the reply's JSON, saves
 * the user's data on success and posts the outcome to mBaseHandler. handleBaseMessage then closes
 * the progress dialog, shows the message and, on success, opens KC2011. The startTime field is set
 * when the request is sent and read when the reply arrives, to log how long the call took.
 */
package com.brasanix.sildingscreen;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.KC2011;
import com.brasanix.KcBaseActivity;
import com.brasanix.KcBaseLibActivity;
import com.brasanix.service.KcFindPwdActivity;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.quadalor.json.me.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.xingchen.R;

import java.io.InputStream;
import java.util.Properties;

public class KcWelcomeNewLoginActivity extends KcBaseActivity {

	/**
	 * 获取入网号码
	 */
	private EditText mEditText_newnumber;
	private EditText mEditText_account;
	private EditText mEditText_pwd;
	/**
	 * 登录按钮
	 */
	private Button mLoginBtn;
	
	/**
	 * 忘记密码按钮
	 */
	private TextView goGetPwdTextView;
	
	/**
	 * 提交登陆的日志时间点记录
	 */
	private Long startTime;
	private String number; //手机号码
	private String acount; //帐号
	private String pwd;//密码
	private String userid;//用户id
	/**
	 * Used as msg.what values and as case labels in handleBaseMessage, so the two must stay
	 * distinct.
	 */
	private final char MSG_ID_Show_Succeed_Message = 0;
	private final char MSG_ID_Show_Fail_Message = 1;
	boolean result = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_welcome_manual_login);
		initTitleNavBar();
		mTitleTextView.setText("登录");
		String register_welcome  = "";
		try{
			Properties props = new Properties();
			// If the asset cannot be opened or read, register_welcome stays "" and the left nav
			// button is hidden. If the key is simply absent, the default "yes" shows it.
			try (InputStream in = getAssets().open("config.properties")) { props.load(in); }
			register_welcome = props.getProperty("register_welcome","yes");
			props.clear();
		}catch(Exception e){
			e.printStackTrace();
		}
		if(register_welcome.equals("yes")){
			showLeftNavaBtn();
		}
		init();
		KcApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		MobclickAgent.onEvent(mContext, "cgUserLoginReturn");
	}

	private void init() {
		Intent intent = getIntent();
		// The caller may pass "userid" and "pwd" extras to prefill the phone number and password
		// boxes. The account box is never prefilled.
		userid = intent.getStringExtra("userid");
		pwd = intent.getStringExtra("pwd");
		mEditText_newnumber = (EditText) this.findViewById(R.id.welcome_logon);
		mEditText_account = (EditText) this.findViewById(R.id.welcome_logon_acount);
		mEditText_pwd = (EditText) this.findViewById(R.id.welcome_logon_pwd);
		mEditText_newnumber.setText(userid);
		mEditText_pwd.setText(pwd);
		setEditTextTextSize(mEditText_newnumber);
		setEditTextTextSize(mEditText_pwd);

		mLoginBtn = (Button) this.findViewById(R.id.welcome_manual_login_btn);
		mLoginBtn.setOnClickListener(mLoginClickListener);
		
		/**
		 * 忘记密码按钮 
		 */
		goGetPwdTextView = (TextView) this.findViewById(R.id.goGetPwd);
		goGetPwdTextView.setText(Html.fromHtml("<u>忘记密码?</u>"));
		goGetPwdTextView.setOnClickListener(mGoGetPwdActivity);
		
	}

	/**
	 * 登录按钮点击事件
	 */
	private View.OnClickListener mLoginClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "cdUserLoginClick");
			// Spaces are stripped from the number and the account but not from the password, so a
			// password may contain spaces.
			number = mEditText_newnumber.getText().toString().replaceAll(" ",
					"");
			acount = mEditText_account.getText().toString().replaceAll(" ",
					"");
			pwd = mEditText_pwd.getText().toString(); // 密码
			if (number == null || number.length() < 1) {
				mToast.show("请输入手机号", Toast.LENGTH_SHORT);
			} else {
				if (acount == null || acount.length() < 1) {
					mToast.show("请输入帐号", Toast.LENGTH_SHORT);
				} else {
					if (pwd == null || pwd.length() < 1) {
						mToast.show("请输入密码", Toast.LENGTH_SHORT);
					} else {
						// Whether the account looks like a phone number only decides which
						// analytics event fires. The request itself is the same in both cases.
						if (KcCoreService.isPhoneNumber(acount)) {
							MobclickAgent.onEvent(mContext, "chUserLoginPhone");
						}else{
							MobclickAgent.onEvent(mContext, "ciUserLoginAccount");
						}
						// Any dialog already open is closed first, so a repeated tap leaves a
						// single progress dialog.
						dismissProgressDialog();
						loadProgressDialog("正在登录,请稍候...");
						login(number, acount, pwd);
					}
				}
			}

		}
	};

	private View.OnClickListener mGoGetPwdActivity = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "ckUserLoginForgetPsw");
			Intent intent = new Intent(KcWelcomeNewLoginActivity.this,
					KcFindPwdActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("register_goin", "register_goin");
			startActivity(intent);

		}
	};

	/**
	 * 登录
	 * 
	 * @param number
	 */
	private void login(String number,String account, String pwd) {
		// The account goes out as "kcid" and the number as "caller". The password is sent only as
		// a KcMd5 hash. The sign is the hash of the account joined with the R.string.key resource.
		Bundle dataBundle = new Bundle();
		dataBundle.putString("action",
				"com.kc.logic.bindlogin");
		dataBundle.putString("brandid", getResources().getString(R.string.brandid));
		dataBundle.putString("kcid", account);
		dataBundle.putString("pwd", KcMd5.md5(pwd)); // 密码MD5加密
		dataBundle.putString("caller", number);
		dataBundle.putString("sign", KcMd5.md5(account + getResources().getString(R.string.key))); // sign加密

		loginAccount(dataBundle);
	}

	private void loginAccount(Bundle dataBundle) {
		// An earlier receiver is dropped before a new one is registered, so each attempt has one
		// listener for the reply action.
		unregisterKcBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.kc.logic.bindlogin");
		kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, intentFilter);

		Intent startIntent = new Intent(this, KcCoreService.class);
		startIntent.putExtras(dataBundle);
		startService(startIntent);
		// startTime must be set here, because handleKcBroadcast subtracts it from the current
		// time. Dividing by 1000 logs the start in seconds, while the elapsed time logged later
		// stays in milliseconds.
		startTime=System.currentTimeMillis();
		Resource.appendJsonAction(1012,startTime/1000);
	}

	/**
	 * KC广播处理
	 */
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		// Any failure, such as a missing "msg", bad JSON or a missing "result", "uid" or "mobile",
		// lands in the catch and shows the generic failure text.
		String jStr = intent.getStringExtra("msg");
		Message msg = mBaseHandler.obtainMessage();
		Bundle data = new Bundle();
		try {
			JSONObject jData = new JSONObject(jStr);
			String retStr = jData.getString("result");
			Resource.appendJsonAction(2013,(System.currentTimeMillis()-startTime));
			// Only a result of "0" counts as success. Any other result shows the server's "reason"
			// string instead.
			if (retStr.equals("0")) {
				// 成功记录相关信息
				KcUserConfig.setData(mContext,
						KcUserConfig.JKEY_ISLOGOUTBUTTON, false);
				KcUserConfig.setData(mContext,"PREFS_ID_OF_KC", jData.getString("uid"));
				// This saves the pwd field, which holds the password box value read on the last
				// click.
				KcUserConfig.setData(mContext,"PREFS_PASSWORD_OF_KC", pwd);
				KcUserConfig.setData(mContext, "PREFS_PHONE_NUMBER", jData.getString("mobile"));
                // "calltime" and "balance_info" are optional. If either is missing it is skipped,
                // and the login still succeeds.
                try{
                    KcUserConfig.setData(mContext, "call_time",jData.getString("calltime"));
                    KcUserConfig.setData(mContext, "balance_calltime", jData.getString("balance_info"));
                }catch(Exception e){
                }
				// Announces the successful login to any receiver of
				// "com.xingchen.succeed_register".
				Intent start_setting = new Intent("com.xingchen.succeed_register");
				start_setting.putExtra("sucessRegister", true);
				sendBroadcast(start_setting);
				data.putString("msg", "保存成功！您现在就可以拨打电话啦！");
				msg.what = MSG_ID_Show_Succeed_Message;
			} else {
				data.putString("msg", jData.getString("reason"));
				msg.what = MSG_ID_Show_Fail_Message;
			}

		} catch (Exception e) {
			e.printStackTrace();
			data.putString("msg", "登录失败，请稍后再试！");
			msg.what = MSG_ID_Show_Fail_Message;
		}
		msg.setData(data);
		mBaseHandler.sendMessage(msg);
	}

	/**
	 * 处理msg广播
	 */
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case MSG_ID_Show_Succeed_Message:
			// On success, KC2011 opens with CLEAR_TOP and this screen finishes. On failure, the
			// user stays here to retry.
			dismissProgressDialog();
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
			Intent intent = new Intent(this,KC2011.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			ActivityManager mActivityMgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);   
			mActivityMgr.restartPackage(getPackageName());  
			break;
		case MSG_ID_Show_Fail_Message:
			dismissProgressDialog();
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
			break;
		}
	}

	/**
	 * 获取当前手机IMIS码
	 * 
	 * @return 当前手机IMIS码
	 */
	public String getIMSI() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns "" instead of null when no subscriber id is available, so callers need no null
		// check.
		String imsi = tm.getSubscriberId();
		if (imsi == null) {
			imsi = "";
		}
		return imsi;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends an analytics event and finishes. The event is still passed to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			MobclickAgent.onEvent(mContext, "cfUserLoginPhoneReturn");
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
	
}
