/*
 * Lets the user register with a phone number on the reused login layout. A click checks the number
 * and builds a bundle holding the phone, the DfineAction.invite value and a sign of md5(phone +
 * R.string.key). It then registers a receiver for "com.kc.logic.register" and starts
 * KcCoreService. The reply broadcast becomes a title and message sent through mBaseHandler, and
 * handleBaseMessage shows them in a dialog whether the request succeeded or failed.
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

import com.brasanix.DfineAction;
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

public class KcRegisterActivity extends KcBaseActivity{

	private EditText mEditTextNewnumber;//手机号码框
	private TextView mTextViewShowInfo;
	private Button mRegisterButton;
	/**
	 * Set when the request is sent; the reply handler subtracts it to log the elapsed
	 * milliseconds.
	 */
	private Long startTime;
	
	/**
	 * Both codes lead to the same dialog handling; only the message text differs.
	 */
	private final char MSG_ID_Show_Succeed_Message = 0;
	private final char MSG_ID_Show_Fail_Message = 1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.kc_login);
         initTitleNavBar();
         String title = KcUserConfig.getDataString(mContext, "jkey_registertitle");
         if(title.length() > 0){
        	 mTitleTextView.setText(KcUserConfig.getDataString(
                     mContext, "jkey_registertitle"));
         }else{
        	 mTitleTextView.setText("注册账号");
         }
         showLeftNavaBtn();
         init();
         KcApplication.getInstance().addActivity(this);
     }
    
    private void init() {
    	mEditTextNewnumber = (EditText) findViewById(R.id.e_acount);	    	
    	mEditTextNewnumber.setHint(R.string.hintregister);
    	mEditTextNewnumber.setVisibility(View.VISIBLE);
    	setEditTextTextSize(mEditTextNewnumber);
    	
    	mTextViewShowInfo = (TextView) findViewById(R.id.v_showinfo);
    	mTextViewShowInfo.setText(KcUserConfig.getDataString(mContext, "jkey_registercontent"));
    	mTextViewShowInfo.setVisibility(View.VISIBLE);
    	
    	mRegisterButton = (Button) findViewById(R.id.e_login);
    	mRegisterButton.setVisibility(View.VISIBLE);
    	mRegisterButton.setText("注册");
    	mRegisterButton.setOnClickListener(mRegisterListener);
    }
    
    View.OnClickListener mRegisterListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hnnRegisterClick");
			// Spaces are removed before the check, so at least 5 characters must remain, e.g. "12
			// 345" becomes "12345" and passes.
			String phonenumber = mEditTextNewnumber.getText().toString().replaceAll(" ", "");

			if(phonenumber == null || phonenumber.length() < 5){
				mToast.show("请输入新手机号", Toast.LENGTH_SHORT);
				return;
			}

			loadProgressDialog("正在提交注册请求,请稍候...");
	    	Bundle bundle = new Bundle();
	    	bundle.putString("action", "com.kc.logic.register");
		    bundle.putString("phone", phonenumber);
		    bundle.putString("invite", DfineAction.invite);
		    String sign = getResources().getString(R.string.key);
		    sign = KcMd5.md5(phonenumber + sign);
		    bundle.putString("sign", sign);
	    	registerAccount(bundle);
		}
	};
	
	private void registerAccount(Bundle bundle) {
    	// Any earlier receiver is unregistered first, so only the reply to this registration
    	// action is handled.
    	unregisterKcBroadcast();
    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("com.kc.logic.register");
    	kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
    	registerReceiver(kcBroadcastReceiver, intentFilter);
    	
    	Intent intent = new Intent(KcRegisterActivity.this,KcCoreService.class);
    	intent.putExtras(bundle);
    	startService(intent);
    	
    	startTime = System.currentTimeMillis();
        Resource.appendJsonAction(1002, startTime/1000);
    }
	
	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		
		String jStr = intent.getStringExtra("msg");
		Message msg = mBaseHandler.obtainMessage();
		Bundle bundle = new Bundle();
		try {
			// The elapsed time is logged before parsing, so malformed replies are timed as well.
			Resource.appendJsonAction(2003, System.currentTimeMillis()-startTime);
			JSONObject jData = new JSONObject(jStr);
			
			if(jData.getString("result").equals("0")){
				bundle.putString("title", getResources().getString(R.string.kc_alt));
				bundle.putString("message", getResources().getString(R.string.register_successsumbitmsg));
				msg.what = MSG_ID_Show_Succeed_Message;
			}else{
				 bundle.putString("title", getResources().getString(R.string.kc_alt));
				 bundle.putString("message", jData.getString("reason"));
				 msg.what = MSG_ID_Show_Fail_Message;	
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			bundle.putString("title", getResources().getString(R.string.kc_alt));
			bundle.putString("message", "注册失败，请稍后再试！");
			msg.what = MSG_ID_Show_Fail_Message;
		}
		
		msg.setData(bundle);
		mBaseHandler.sendMessage(msg);
	}
	
	@Override
	protected void handleBaseMessage(Message msg) {
		
		super.handleBaseMessage(msg);
		switch(msg.what) {
			// Falls through on purpose: success and failure both close the progress dialog and
			// show the prepared title and message.
			case MSG_ID_Show_Succeed_Message:
			case MSG_ID_Show_Fail_Message:
				dismissProgressDialog();
				String title = msg.getData().getString("title");
				String message = msg.getData().getString("message");
				showMessageDialog(title, message, false);
				break;
				
		}
		
	}

}
