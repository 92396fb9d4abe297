/*
 * Shows the daily sign-in screen with two ways to sign in: a normal request, and a risk request
 * that adds sign_mode=risk to the same bundle. Either click builds a signed bundle and passes it
 * to SigninSecondRequest, which registers a receiver for the sign-in action and starts
 * KcCoreService. handleKcBroadcast parses the JSON reply into the fields sign_result,
 * sign_count_info and msgString and posts a message to mBaseHandler. handleBaseMessage then
 * updates the views from those fields. The fields survive between replies, so a later request can
 * display text left by an earlier one.
 */
package com.brasanix.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.KcBaseActivity;
import com.brasanix.KcBaseLibActivity;
import com.brasanix.KcUtil;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcUserConfig;
import com.quadalor.json.me.JSONException;
import com.quadalor.json.me.JSONObject;
import com.xingchen.R;

public class KcSigninSecondActivity extends KcBaseActivity {

	Button SignInButton_now_second;
	Button SignInButton_Adventure;//冒险
	String TAG = "sign_in_second";
	
	ProgressDialog mProgress;
	LinearLayout SignInButton_Second_layout;
	TextView SigninNoticeViewSecond;
	TextView TitletostSecond;//你还没有签到
	TextView SignContentViewSecond;//介绍
	TextView TotalGive_Second;//累计送出金额
	TextView TotalFavourate_Second;//你可优惠
	TextView FavourateContentViewSecond;//内容
	
	/**
	 * Values of msg.what posted to mBaseHandler; handleBaseMessage ignores any other value.
	 */
	private final int MSG_ID_Signin_Fail_Message = 1;
	private final int MSG_ID_Signin_Success_Message = 0;
	/**
	 * Fallback text shown when a reply has no usable sign_result. A failed reply overwrites it
	 * with its reason, and it is never reset.
	 */
	String msgString = "签到失败,请稍后再试!";
	/**
	 * sign_result and sign_count_info are written by handleKcBroadcast and read by
	 * handleBaseMessage. They start empty and are not cleared between requests.
	 */
	String sign_result = "";
	String sign_count = ""; 
	String sign_count_info = "";
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_everyday_signin_second);
		initTitleNavBar();
		// Unlike the header and explanation, the title is always the fixed label.
		mTitleTextView.setText("每日签到");
		showLeftNavaBtn();
		SignInButton_Second_layout = (LinearLayout) findViewById(R.id.SignInButton_layout_second);
		SigninNoticeViewSecond = (TextView)findViewById(R.id.SigninNoticeViewSecond);
		// Header and explanation come from separate stored keys; when a key is empty, the layout's
		// text stays.
		if(KcUserConfig.getDataString(mContext, "sign_header").length()>0){
			SigninNoticeViewSecond.setText(KcUserConfig.getDataString(mContext, "sign_header"));
			CustomLog.i(TAG, "KcUserConfig.JKey_sign_header_second = "+KcUserConfig.getDataString(mContext, "sign_header"));
		}
		TitletostSecond = (TextView)findViewById(R.id.Titletost_Second);
		SignContentViewSecond = (TextView)findViewById(R.id.SignContentView_Second);
		if(KcUserConfig.getDataString(mContext, "sign_explain").length()>0){
			SignContentViewSecond.setText(KcUserConfig.getDataString(mContext, "sign_explain"));
		}
		TotalGive_Second = (TextView)findViewById(R.id.TotalGive_Second);
		TotalFavourate_Second = (TextView)findViewById(R.id.TotalFavourate_Second);
		FavourateContentViewSecond = (TextView)findViewById(R.id.FavourateContentView_Second);
		// The offer views stay hidden until a successful reply. Their text is the stored pay info,
		// or the sign_in_share string when that info is empty.
		TotalFavourate_Second.setVisibility(View.GONE);
		FavourateContentViewSecond.setVisibility(View.GONE);
		String payInfo = KcUtil.getPayInfo(mContext);
		if ("".equals(payInfo)) {
			FavourateContentViewSecond.setText(R.string.sign_in_share);
		}else {
			FavourateContentViewSecond.setText(payInfo);
		}
		
		SignInButton_now_second = (Button) findViewById(R.id.SignInButton_now_second);
		SignInButton_now_second.setOnClickListener(getSignInMethod);
		
		SignInButton_Adventure = (Button)findViewById(R.id.SignInButton_Adventure);
		SignInButton_Adventure.setOnClickListener(getSignInadventureMethod);
		
		// Registers this screen with the application instance.
		KcApplication.getInstance().addActivity(this);
	}
	
	/**
	 * Risk sign-in sends the same request as the normal button plus sign_mode=risk; its reply goes
	 * through the same receiver and handler as a normal sign-in.
	 */
	private View.OnClickListener getSignInadventureMethod = new View.OnClickListener() {
		public void onClick(View arg0) {
			loadProgressDialog("正在冒险签到,请稍候...");
			
			String acount = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
			// Only the hash of the stored password is sent. The signature hashes the account, the
			// password hash and the key resource joined in that order, so the receiving side must
			// rebuild it the same way.
			String pwd = KcMd5.md5(KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC"));
			String gSign = KcMd5.md5(acount + pwd + getResources().getString(R.string.key));
			
            Bundle bundle = new Bundle();
            // action selects the sign-in operation in the service and is also the broadcast action
            // the reply is registered under.
            bundle.putString("action", "com.kc.logic.sign_in");
            bundle.putString("uid", acount);
            bundle.putString("pwd", pwd);
            bundle.putString("sign", gSign);
            // This is the only field that separates a risk request from a normal one.
            bundle.putString("sign_mode", "risk");
        
            SigninSecondRequest(bundle);
		}
	};  
	
	private View.OnClickListener getSignInMethod = new View.OnClickListener() {
		public void onClick(View arg0) {
			loadProgressDialog("正在普通签到,请稍候...");
			
			String acount = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
			String pwd = KcMd5.md5(KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC"));
			String gSign = KcMd5.md5(acount + pwd + getResources().getString(R.string.key));
			
            Bundle bundle = new Bundle();
            bundle.putString("action", "com.kc.logic.sign_in");
            bundle.putString("uid", acount);
            bundle.putString("pwd", pwd);
            bundle.putString("sign", gSign);
          
            SigninSecondRequest(bundle);
		}
	};
	
	public void SigninSecondRequest(Bundle data) {
		// Dropping any earlier receiver first keeps a single receiver, so pressing either button
		// again does not handle one reply twice.
		unregisterKcBroadcast();
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.kc.logic.sign_in");
        // The receiver is registered before the service starts, so the reply cannot be broadcast
        // before anything listens; deliveries reach handleKcBroadcast.
        kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
        registerReceiver(kcBroadcastReceiver, filter);
        
        Intent intent = new Intent(KcSigninSecondActivity.this, KcCoreService.class);
        intent.putExtras(data);
        startService(intent);
	}
	
	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		// A missing msg extra, or text that is not JSON, falls to the outer catch and is reported
		// as failure.
		String signStr = intent.getStringExtra("msg");
		Message msg = mBaseHandler.obtainMessage();
		Bundle msgBundle = new Bundle();
		try {	
			JSONObject jsonObject = new JSONObject(signStr);
			String signResult = jsonObject.getString("result");
			CustomLog.i(TAG, "signResult = "+signResult);
			// Result codes 0 and 1 are both treated as success and parsed identically; any other
			// code is a failure, and its reason is read.
			if(signResult.equals("0")){
				try {
					// If getString throws, signResult still holds the code, so 0 is copied into
					// sign_result. Its length of 1 fails the length>2 test later, and msgString is
					// displayed instead.
					signResult = jsonObject.getString("sign_result");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(signResult!=null){
					sign_result = signResult.toString();
					CustomLog.i(TAG, "sign_result1 = "+sign_result);
				}
				
				try {
					// The count is appended on its own line; if the key is absent, sign_result
					// stays as it was.
					signResult = jsonObject.getString("sign_count");
					if(signResult!=null){
						sign_result+="\n"+signResult.toString();
						CustomLog.i(TAG, "sign_result2 = "+sign_result);
						CustomLog.i(TAG, "sign_count = "+sign_count);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					signResult = jsonObject.getString("sign_count_info");
				} catch (JSONException e) {
					// Nulling here keeps the previous key's value out, so sign_count_info keeps
					// whatever an earlier reply stored.
					signResult = null;
					e.printStackTrace();
				}
				if(signResult!=null){
					sign_count_info = signResult.toString();
					CustomLog.i(TAG, "sign_count_info = "+sign_count_info);
				}
				msg.what = MSG_ID_Signin_Success_Message;
			}else if(signResult.equals("1")){
				try {
					signResult = jsonObject.getString("sign_result");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(signResult!=null){
					sign_result = signResult.toString();
					CustomLog.i(TAG, "sign_result1 = "+sign_result);
				}
				
				try {
					signResult = jsonObject.getString("sign_count");
					if(signResult!=null){
						sign_result+="\n"+signResult.toString();
						CustomLog.i(TAG, "sign_result2 = "+sign_result);
						CustomLog.i(TAG, "sign_count = "+sign_count);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					signResult = jsonObject.getString("sign_count_info");
				} catch (JSONException e) {
					signResult = null;
					e.printStackTrace();
				}
				if(signResult!=null){
					sign_count_info = signResult.toString();
					CustomLog.i(TAG, "sign_count_info = "+sign_count_info);
				}
				msg.what = MSG_ID_Signin_Success_Message;
			}else{
				try {
					// If reason is absent, signResult still holds the result code, for example 3,
					// and that code becomes msgString.
					signResult = jsonObject.getString("reason");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(signResult!=null)
				{
					msgString = signResult.toString();
					CustomLog.i(TAG, "msgString = "+msgString);
				}
				msg.what = MSG_ID_Signin_Fail_Message;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			msgBundle.putString("msg", "请求失败，请稍后再试！！");
			msg.what = MSG_ID_Signin_Fail_Message;
		}
		// The message is sent on every path, so handleBaseMessage always runs and dismisses the
		// progress dialog.
		msg.setData(msgBundle);
		mBaseHandler.sendMessage(msg);
	}
	
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case MSG_ID_Signin_Success_Message:
			dismissProgressDialog();
			// More than two characters counts as a real server message. It replaces the header
			// text and hides the button row so neither sign-in can be pressed again; the info line
			// gets two trailing newlines.
			if(sign_result.length()>2){
				CustomLog.i(TAG, "length = "+sign_result.length());
				SigninNoticeViewSecond.setText(sign_result);
				SignInButton_Second_layout.setVisibility(View.GONE);
				if(sign_count_info.length()>2){
					TotalGive_Second.setText(sign_count_info+"\n\n");
					TotalGive_Second.setVisibility(View.VISIBLE);
				}
			}else{
				SigninNoticeViewSecond.setText(msgString);
			}
			// Only success replaces the introduction with the offer views prepared in onCreate.
			TitletostSecond.setVisibility(View.GONE);
			SignContentViewSecond.setVisibility(View.GONE);
			TotalFavourate_Second.setVisibility(View.VISIBLE);
			FavourateContentViewSecond.setVisibility(View.VISIBLE);
			break;
		case MSG_ID_Signin_Fail_Message:
			dismissProgressDialog();
			// A failure still shows sign_result when it holds text, which may remain from an
			// earlier successful reply on this screen; otherwise msgString is shown.
			if(sign_result.length()>2){
				CustomLog.i(TAG, "length = "+sign_result.length());
				SigninNoticeViewSecond.setText(sign_result);
				SignInButton_Second_layout.setVisibility(View.GONE);
				if(sign_count_info.length()>2){
					TotalGive_Second.setText(sign_count_info+"\n\n");
					TotalGive_Second.setVisibility(View.VISIBLE);
				}
			}else{
				SigninNoticeViewSecond.setText(msgString);
			}
			break;
		default:
			break;
		}
	}
	
}
