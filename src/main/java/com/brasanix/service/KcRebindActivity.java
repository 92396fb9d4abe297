/*
 * Lets the user move the account to a new phone number in two steps on the reused login layout.
 * The first step sends the password and the new number to KcCoreService with action
 * "com.kc.logic.change_phone". When that succeeds, the screen reveals the validate-code row, and
 * the second step sends the code with "com.kc.logic.bind_new_phone". Each request first registers
 * a broadcast receiver for its own action. handleKcBroadcast parses the reply into a Message for
 * mBaseHandler, and handleBaseMessage then changes the UI. The click handlers and the reply
 * handler share newphonenumber and the two start timestamps.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.KC2011;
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

import java.io.InputStream;
import java.util.Properties;

public class KcRebindActivity extends KcBaseActivity{

	private EditText mPhoneNumEditText;
	private EditText mPwdEditText;	
	private EditText mValidateCodeEditText;
	private TextView mGetPwdButton;
	private Button mRebindButton;
	private TextView mOldBindPhoneTextView;
	private TextView mShowTitleTextView;
	private TextView mShowInfoTextView;
	private LinearLayout mValidateCodeLayout;
	private Button mValidateCodeButton;
	/**
	 * Holds the number from the latest code request; it is saved as the bound number only when a
	 * later bind reply succeeds, so re-requesting with an edited number changes what gets saved.
	 */
	private String newphonenumber = "";
	/**
	 * Set when the code request is sent and subtracted from the reply time in handleKcBroadcast;
	 * it stays null until a request is made.
	 */
	private Long startTime;
	/**
	 * Same role as startTime but for the bind request.
	 */
	private Long startTimer;
	
	/**
	 * Used as Message.what codes, so each reply goes to a success or failure branch in
	 * handleBaseMessage.
	 */
	private final char MSG_ID_Show_Succeed_Message = 0;
	private final char MSG_ID_Show_Fail_Message = 1;
	 
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.kc_login);
            initTitleNavBar();
            // A configured title is used when it is non-empty; otherwise the fixed default title
            // is shown.
            String title = KcUserConfig.getDataString(mContext, "jkey_bindtitle");
            if(title.length() > 0){
            	mTitleTextView.setText(KcUserConfig.getDataString(
                        mContext, "jkey_bindtitle"));
            }else{
            	mTitleTextView.setText("绑定手机");
            }
            showLeftNavaBtn();
            init();
            KcApplication.getInstance().addActivity(this);
        }
    
    private void init() {

    	// Reuses the login layout's title view to show the number currently stored under
    	// PREFS_PHONE_NUMBER.
    	mOldBindPhoneTextView = (TextView) findViewById(R.id.titile);
    	mOldBindPhoneTextView.setVisibility(View.VISIBLE);
    	String PhoneNum = KcUserConfig.getDataString(mContext, "PREFS_PHONE_NUMBER");
    	mOldBindPhoneTextView.setText("原绑定手机号："+ PhoneNum);
    	
    	mPhoneNumEditText = (EditText) findViewById(R.id.e_acount);	    	
    	mPhoneNumEditText.setHint(R.string.hintbindphone);
    	setEditTextTextSize(mPhoneNumEditText);
    	mPhoneNumEditText.setVisibility(View.VISIBLE);
		
    	mPwdEditText = (EditText) findViewById(R.id.e_pwd);   	
    	mPwdEditText.setHint(R.string.hintbindpwd);
    	setEditTextTextSize(mPwdEditText);
    	mPwdEditText.setVisibility(View.VISIBLE);
    	
    	mGetPwdButton = (TextView) findViewById(R.id.login_tips);   	
    	mGetPwdButton.setText(Html.fromHtml("<u>忘记密码?</u>"));
    	mGetPwdButton.setVisibility(View.VISIBLE);
    	mGetPwdButton.setOnClickListener(new View.OnClickListener() {
			
    		public void onClick(View v) {
    			MobclickAgent.onEvent(mContext, "hpsForgetPswClick");
    			Intent intent = new Intent();
				intent.setClass(mContext, KcFindPwdActivity.class);
				startActivity(intent);
			}
		});
    	
    	mValidateCodeLayout = (LinearLayout) findViewById(R.id.validate_code_layout);
    	   	
    	// The main button starts as the code-request button with isFirstRequest true; UpdateView
    	// later gives it the rebind listener.
    	mRebindButton = (Button) findViewById(R.id.e_login);
    	mRebindButton.setVisibility(View.VISIBLE);
    	mRebindButton.setText("获取验证码");
    	mRebindButton.setOnClickListener(new mRebind1Listener(true));
    	
    	
    	mShowTitleTextView = (TextView) findViewById(R.id.v_showmoretitle);
    	mShowTitleTextView.setVisibility(View.VISIBLE);
    	
    	mShowInfoTextView = (TextView) findViewById(R.id.v_showmoreinfo);
    	mShowInfoTextView.setText(KcUserConfig.getDataString(mContext, "jkey_bindcontent"));
    	mShowInfoTextView.setVisibility(View.VISIBLE);
    }
    
    private void getValidateCode(Bundle bundle) {
    	   	
    	// Only one receiver is kept at a time: the previous one is dropped before listening for
    	// this action, so a late reply to an earlier step is no longer handled here.
    	unregisterKcBroadcast();
    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("com.kc.logic.change_phone");
    	kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
    	registerReceiver(kcBroadcastReceiver, intentFilter);
    	
    	Intent intent = new Intent(KcRebindActivity.this,KcCoreService.class);
    	intent.putExtras(bundle);
    	startService(intent);
    	
    	// The request is logged in seconds, while the reply logs the elapsed time in milliseconds.
    	startTime= System.currentTimeMillis();
		Resource.appendJsonAction(1091, startTime/1000);
    }
    
	   /**
	    * Shared by the main button (true) and the resend button added in UpdateView (false); the
	    * flag only changes which analytics event is sent.
	    */
	   private class mRebind1Listener implements View.OnClickListener{
	boolean isFirstRequest = true;
	public mRebind1Listener(boolean isFirstRequest) {
		this.isFirstRequest = isFirstRequest;
	}
		public void onClick(View v) {

			if(isFirstRequest){
				MobclickAgent.onEvent(mContext, "hppGetVerificationCodeClick");
			}else{
				MobclickAgent.onEvent(mContext, "hprGetVerificationCodeAgainClick");
			}
			
			// Spaces are stripped before the length check, so "138 00" becomes "13800", which has
			// 5 characters and passes; anything shorter is rejected.
			newphonenumber = mPhoneNumEditText.getText().toString().replaceAll(" ", "");
			String pwd = mPwdEditText.getText().toString();
			if(newphonenumber == null || newphonenumber.length() < 5){
				mToast.show("请输入新手机号", Toast.LENGTH_SHORT);
				return;
			}

			// The typed password is only sent as its MD5 hash, and the sign is md5(kcid + the
			// R.string.key text).
			if(pwd != null && pwd.length() >= 1){
				loadProgressDialog("正在提交获取请求,请稍候...");
				Bundle bundle = new Bundle();
				bundle.putString("action", "com.kc.logic.change_phone");
				String kcid = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
				String pswmd5 = KcMd5.md5(pwd);
			    bundle.putString("kcid", kcid);
			    bundle.putString("pwd", pswmd5);
			    bundle.putString("new_phone", newphonenumber);
			    String sign = getResources().getString(R.string.key);
			    sign = KcMd5.md5(kcid + sign);
			    bundle.putString("sign", sign);
				getValidateCode(bundle);
			}else{
				mToast.show("请输入密码!", Toast.LENGTH_SHORT);
			}
		}
		
	}
	   
	   
	   /**
	    * Follows the same steps as getValidateCode but listens for the bind action and stamps
	    * startTimer.
	    */
	   private void rebindPhone(Bundle bundle) {
	    	unregisterKcBroadcast();
	    	IntentFilter intentFilter = new IntentFilter();
	    	intentFilter.addAction("com.kc.logic.bind_new_phone");
	    	kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
	    	registerReceiver(kcBroadcastReceiver, intentFilter);
	    	
	    	Intent intent = new Intent(KcRebindActivity.this,KcCoreService.class);
	    	intent.putExtras(bundle);
	    	startService(intent);
	    	
	    	startTimer= System.currentTimeMillis();
			Resource.appendJsonAction(1093, startTimer/1000);

	    }
	    
	    /**
	     * Runs only after a successful code request. The validate views are looked up here, so
	     * mValidateCodeEditText stays null until then; mRebind2Listener depends on that, because
	     * it is only attached in this method.
	     */
	    private void UpdateView(){
	    	mValidateCodeLayout.setVisibility(View.VISIBLE);
	    	mValidateCodeEditText = (EditText) findViewById(R.id.validate_code_edit);
	    	mValidateCodeButton = (Button) findViewById(R.id.validate_code_button);
	    	mValidateCodeButton.setOnClickListener(new mRebind1Listener(false));
	    	
	    	mRebindButton.setText("重新绑定");
	    	mRebindButton.setOnClickListener(mRebind2Listener);
	    }
	    
	    /**
	     * Unlike the first step, this reads the password from PREFS_PASSWORD_OF_KC rather than the
	     * input field, then hashes it and signs it the same way.
	     */
	    private View.OnClickListener mRebind2Listener = new View.OnClickListener() {
			
			public void onClick(View v) {
				 MobclickAgent.onEvent(mContext, "hpqBindAgainClick");
				String validatecode = mValidateCodeEditText.getText().toString();
				if(validatecode == null || validatecode.length() == 0){
					mToast.show("请输入验证码", Toast.LENGTH_SHORT);
					return;
				}
				
				loadProgressDialog("正在提交绑定请求,请稍候...");
				Bundle bundle = new Bundle(); 
				bundle.putString("action", "com.kc.logic.bind_new_phone");
				String kcid = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
			    String pwd = KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC");
			    String pswmd5 = KcMd5.md5(pwd);
			    String sign = getResources().getString(R.string.key);
			    sign = KcMd5.md5(kcid + sign);
			    bundle.putString("kcid", kcid);
			    bundle.putString("pwd", pswmd5);
			    bundle.putString("code", validatecode);
			    bundle.putString("sign", sign);
			    rebindPhone(bundle);
			     
			}
		};

	
	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		
		// The reply JSON comes in the "msg" extra; a "result" of "0" means success, and any other
		// value shows the server's "reason".
		String jStr = intent.getStringExtra("msg");
		Message msg = mBaseHandler.obtainMessage();
		Bundle bundle = new Bundle();
		try {
			JSONObject jData = new JSONObject(jStr);
			if(jData.getString("result").equals("0")){
				
				// On bind success, the new number is saved and the label is updated before the
				// message is posted; the "bindsuc" and "refresh" flags tell handleBaseMessage
				// which step succeeded.
				if(intent.getAction().equals("com.kc.logic.bind_new_phone")){
					Resource.appendJsonAction(2094, System.currentTimeMillis()-startTimer);
					KcUserConfig.setData(mContext, "PREFS_PHONE_NUMBER", newphonenumber);
			    	mOldBindPhoneTextView.setText("原绑定手机号："+ newphonenumber);
					bundle.putString("msg", "绑定成功，您现在可以拨打电话了！");
					bundle.putBoolean("bindsuc", true);
				}
				else if(intent.getAction().equals("com.kc.logic.change_phone")){
					Resource.appendJsonAction(2092, System.currentTimeMillis()-startTime);
					bundle.putString("msg", "获取成功，请稍后查看短信！");
					bundle.putBoolean("refresh", true);
				}
				
				msg.what = MSG_ID_Show_Succeed_Message;
			}else{
				bundle.putString("msg", jData.getString("reason"));
				msg.what = MSG_ID_Show_Fail_Message;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if(intent.getAction().equals("com.kc.logic.bind_new_phone")){
				bundle.putString("msg", "绑定失败，请稍后再试！");
			}
			else if(intent.getAction().equals("com.kc.logic.change_phone")){
				bundle.putString("msg", "获取失败，请稍后再试！");
			}			
			msg.what = MSG_ID_Show_Fail_Message;
		}
		
		// UI feedback is deferred to handleBaseMessage through the handler, not done inline.
		msg.setData(bundle);
		mBaseHandler.sendMessage(msg);
	}
	
	@Override
	protected void handleBaseMessage(Message msg) {
		
		super.handleBaseMessage(msg);
		switch(msg.what) {
			case MSG_ID_Show_Succeed_Message:
				dismissProgressDialog();
				mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
				// "refresh" moves the screen to the code-entry step; "bindsuc" closes it, may
				// broadcast closesettingview, and switches the main tabs to index 0.
				if(msg.getData().getBoolean("refresh")){
					UpdateView();
				}else if(msg.getData().getBoolean("bindsuc")){
					
				finish();
				boolean isSetTabShow = false;  
				Properties props = new Properties();  
				try {
					// tab_setting defaults to "yes" when the key is absent; if the asset cannot be
					// read, isSetTabShow stays false and no broadcast is sent.
					try (InputStream in = getAssets().open("config.properties")) { props.load(in); }
					String tab_setting =  props.getProperty("tab_setting", "yes");
					if(tab_setting.equals("yes")){
						isSetTabShow = true;
					}
					props.clear();
				} catch (Exception e) { 
					e.printStackTrace();
				}
				if(isSetTabShow){
					Intent broadcast= new Intent();
					broadcast.setAction("com.sangcall.action.closesettingview");
					sendBroadcast(broadcast);
				}
				
				KC2011.changeTab(0);
				
						
				}
				
				break;
				
			// On failure the screen stays in its current step, so the user can correct input and
			// press the same button again.
			case MSG_ID_Show_Fail_Message:
				
				dismissProgressDialog();
				mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);

				break;
			}
		
	}

}
