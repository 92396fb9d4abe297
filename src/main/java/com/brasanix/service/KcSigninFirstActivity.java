/*
 * Shows the daily sign-in screen and performs one sign-in round trip. A button click builds a
 * signed request bundle, and SignFristRequest registers a receiver for the sign-in action and
 * hands the bundle to KcCoreService. The JSON reply arrives in handleKcBroadcast, which parses it
 * into the fields sign_result, sign_count_info and msgString and posts a message to mBaseHandler.
 * handleBaseMessage then updates the views from those fields. The fields keep their values between
 * replies, so a later failure can still show text from an earlier success.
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
import com.umeng.analytics.MobclickAgent;
import com.xingchen.R;

public class KcSigninFirstActivity extends KcBaseActivity {

	Button SignInButton_now_first;
	String TAG = "sign_in_first";

	ProgressDialog mProgress;
	LinearLayout SignInButton_First_layout;
	TextView SigninNoticeViewFirst;
	TextView TitletostFirst;// 你还没有签到
	TextView SignContentViewFirst;// 介绍
	TextView TotalGive_First;// 累计送出金额
	TextView TotalFavourate_First;// 你可优惠
	TextView FavourateContentViewFirst;// 内容
	
	/**
	 * Values of msg.what posted to mBaseHandler; handleBaseMessage ignores any other value.
	 */
	private final int MSG_ID_Signin_Fail_Message = 1;
	private final int MSG_ID_Signin_Success_Message = 0;
	/**
	 * Fallback text shown when a reply carries no usable sign_result. A failed reply overwrites it
	 * with its reason, and it is never reset, so it holds the last reason received.
	 */
	String msgString = "签到失败,请稍后再试!";
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_everyday_signin_first);
		initTitleNavBar();
		// The title comes from stored config when that key holds non-empty text; otherwise the
		// default label is used.
		String title=KcUserConfig.getDataString(mContext, "jkey_signtitle");
		if(title.length()>0){
			mTitleTextView.setText(KcUserConfig.getDataString(mContext, "jkey_signtitle"));
		}else{
			mTitleTextView.setText("每日签到");
		}
		showLeftNavaBtn();
		SignInButton_First_layout = (LinearLayout) findViewById(R.id.SignInButton_layout_first);
		SigninNoticeViewFirst = (TextView)findViewById(R.id.SigninNoticeViewFirst);
		// The same stored content key fills both the notice view and the introduction view; when
		// it is empty the layout's own text stays.
		if(KcUserConfig.getDataString(mContext, "jkey_signcontent").length()>0){
			SigninNoticeViewFirst.setText(KcUserConfig.getDataString(mContext, "jkey_signcontent"));
		}
		TitletostFirst = (TextView)findViewById(R.id.Titletost_First);
		SignContentViewFirst = (TextView)findViewById(R.id.SignContentView_First);
		if(KcUserConfig.getDataString(mContext, "jkey_signcontent").length()>0){
			SignContentViewFirst.setText(KcUserConfig.getDataString(mContext, "jkey_signcontent"));
		}
		TotalGive_First = (TextView)findViewById(R.id.TotalGive_First);
		TotalFavourate_First = (TextView)findViewById(R.id.TotalFavourate_First);
		FavourateContentViewFirst = (TextView)findViewById(R.id.FavourateContentView_First);
		// The offer views start hidden and only become visible after a successful reply. Their
		// text is fixed here: the stored pay info, or the sign_in_share string when that info is
		// empty.
		TotalFavourate_First.setVisibility(View.GONE);
		FavourateContentViewFirst.setVisibility(View.GONE);
		String payInfo = KcUtil.getPayInfo(mContext);
		if ("".equals(payInfo)) {
			FavourateContentViewFirst.setText(R.string.sign_in_share);
		}else {
			FavourateContentViewFirst.setText(payInfo);
		}
		
		SignInButton_now_first = (Button) findViewById(R.id.SignInButton_now_first);
		SignInButton_now_first.setOnClickListener(getSignInMethod);
		
		// Registers this screen with the application instance.
		KcApplication.getInstance().addActivity(this);
	}
	
	private View.OnClickListener getSignInMethod = new View.OnClickListener() {
		public void onClick(View arg0) {
			
			// Records an analytics event for the click before the request starts.
			MobclickAgent.onEvent(mContext, "gtSignClick");
			
			loadProgressDialog("正在签到,请稍候...");
			
			String acount = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
			// Only the hash of the stored password is sent. The signature hashes the account, the
			// password hash and the key resource joined in that order, so the receiving side must
			// rebuild it the same way.
			String pwd = KcMd5.md5(KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC"));
			String gSign = KcMd5.md5(acount + pwd + getResources().getString(R.string.key));
			
            Bundle bundle = new Bundle();
            // action selects the sign-in operation in the service and is also the broadcast action
            // registered for the reply.
            bundle.putString("action", "com.kc.logic.sign_in");
            bundle.putString("uid", acount);
            bundle.putString("pwd", pwd);
            bundle.putString("sign", gSign);
           
            SignFristRequest(bundle);
		}
	};
	
	public void SignFristRequest(Bundle data) {
		// Dropping any earlier receiver first keeps one receiver per screen, so a repeated click
		// does not handle the same reply twice.
		unregisterKcBroadcast();
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.kc.logic.sign_in");
        // The receiver is registered before the service starts, so the reply broadcast cannot
        // arrive while nothing is listening; its deliveries are handled in handleKcBroadcast.
        kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
        registerReceiver(kcBroadcastReceiver, filter);
        
        Intent intent = new Intent(KcSigninFirstActivity.this, KcCoreService.class);
        intent.putExtras(data);
        startService(intent);
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		// A missing msg extra, or text that is not JSON, ends in the outer catch, which reports
		// failure.
		String signStr = intent.getStringExtra("msg");
		Message msg = mBaseHandler.obtainMessage();
		Bundle msgBundle = new Bundle();
		try {	
			JSONObject jsonObject = new JSONObject(signStr);
			String signResult = jsonObject.getString("result");
			CustomLog.i(TAG, "signResult= "+signResult);
			// Result codes 1 and 0 are both treated as success and parsed the same way; any other
			// code is a failure, and its reason is read instead.
			if(signResult.equals("1")){
				try {
					// If getString throws, signResult still holds the code, so for example 1 is
					// copied into sign_result. Its length of 1 fails the length>2 test later, and
					// msgString is shown instead.
					signResult = jsonObject.getString("sign_result");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(signResult!=null){
					sign_result = signResult.toString();
					CustomLog.i(TAG, "sign_result1 = "+sign_result);
				}
				
				try {
					// The count is appended on a new line; if the key is absent, sign_result is
					// left as it was.
					signResult = jsonObject.getString("sign_count");
					if(signResult!=null){
						sign_result+="\n"+signResult.toString();
						CustomLog.i(TAG, "sign_count = "+sign_count);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					signResult = jsonObject.getString("sign_count_info");
				} catch (JSONException e) {
					// Nulling here stops the previous key's value from being stored, so
					// sign_count_info keeps whatever an earlier reply set.
					signResult = null;
					e.printStackTrace();
				}
				if(signResult!=null){
					sign_count_info = signResult.toString();
					CustomLog.i(TAG, "sign_count_info = "+sign_count_info);
				}
				msg.what = MSG_ID_Signin_Success_Message;
			}else if(signResult.equals("0")){
				try {
					signResult = jsonObject.getString("sign_result");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(signResult!=null){
					sign_result = signResult.toString();
				}
				
				try {
					signResult = jsonObject.getString("sign_count");
					if(signResult!=null){
						sign_result+="\n"+signResult.toString();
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
				}
				msg.what = MSG_ID_Signin_Success_Message;
			}else{
				try {
					// If reason is absent, signResult still holds the result code, such as 2, and
					// that code becomes msgString.
					signResult = jsonObject.getString("reason");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(signResult!=null){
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

	/**
	 * sign_result and sign_count_info are written by handleKcBroadcast and read by
	 * handleBaseMessage. They start empty and are not cleared between requests.
	 */
	String sign_result = "";
	String sign_count = ""; 
	String sign_count_info = "";
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case MSG_ID_Signin_Success_Message:
			dismissProgressDialog();
			// Text longer than two characters counts as a real server message. It replaces the
			// notice and hides the sign-in button row so it cannot be pressed again; the info line
			// gets two trailing newlines.
			if(sign_result.length()>2){
				SigninNoticeViewFirst.setText(sign_result);
				SignInButton_First_layout.setVisibility(View.GONE);
				if(sign_count_info.length()>2){
					TotalGive_First.setText(sign_count_info+"\n\n");
					TotalGive_First.setVisibility(View.VISIBLE);
				}
			}else{
				SigninNoticeViewFirst.setText(msgString);
			}
			// Only success swaps the introduction for the offer views prepared in onCreate.
			TitletostFirst.setVisibility(View.GONE);
			SignContentViewFirst.setVisibility(View.GONE);
			TotalFavourate_First.setVisibility(View.VISIBLE);
			FavourateContentViewFirst.setVisibility(View.VISIBLE);
			break;
		case MSG_ID_Signin_Fail_Message:
			dismissProgressDialog();
			// A failure still shows sign_result when it holds text, which may be left from an
			// earlier successful reply on this screen; otherwise the reason in msgString is shown.
			if(sign_result.length()>2){
				SigninNoticeViewFirst.setText(sign_result);
				SignInButton_First_layout.setVisibility(View.GONE);
				if(sign_count_info.length()>2){
					TotalGive_First.setText(sign_count_info+"\n\n");
					TotalGive_First.setVisibility(View.VISIBLE);
				}
			}else{
				SigninNoticeViewFirst.setText(msgString);
			}
			break;
		default:
			break;
		}
	}
}
