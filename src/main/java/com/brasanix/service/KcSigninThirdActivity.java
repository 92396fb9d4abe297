/*
 * Shows the daily sign-in page, sends one sign-in request through KcCoreService when the button is
 * tapped, and redraws the page from the reply. The click listener builds a Bundle with the
 * account, the hashed password and a signature. SigninThirdRequest registers a receiver for the
 * sign-in action and starts the service. The reply arrives in handleKcBroadcast, which parses the
 * JSON into the sign_result, sign_count_info and msgString fields and posts a message id to
 * mBaseHandler. handleBaseMessage then reads those same fields to update the views, so the fields
 * must be written before the message is sent.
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

/**
 * 签到页面
 */
public class KcSigninThirdActivity extends KcBaseActivity{
	TextView TitletostThird,SignContentViewThird,TotalGive_Third,
	   TotalFavourate_Third,FavourateContentViewThird;
	TextView SigninNoticeViewThird;
    LinearLayout SignInButton_Third_layout;
	ProgressDialog mProgress;
    Button SignInButton_now_third;
    String TAG="sign_in_third";
	/**
	 * Default failure text. It is replaced by the reply's "reason" field when the result is
	 * neither "1" nor "0", and it is shown whenever sign_result is too short to display.
	 */
	String msgString="签到失败,请稍后再试!";
	private final int MSG_ID_Signin_Fail_Message = 1;
	private final int MSG_ID_Signin_Success_Message = 0;
	/**
	 * These fields are never reset, so a second tap starts from the previous reply's values.
	 * sign_result ends up holding the reply's "sign_result" and "sign_count" joined by a newline.
	 */
	String sign_result="";
	String sign_count="";
	String sign_count_info="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_everyday_signin_third);
		initTitleNavBar();
		mTitleTextView.setText("每日签到");
		showLeftNavaBtn();

		// init the signin_thirdPage
		SignInButton_Third_layout=(LinearLayout)findViewById(R.id.SignInButton_layout_third);
		SigninNoticeViewThird = (TextView)findViewById(R.id.SigninNoticeViewThird);
		// The header and explanation from config replace the layout's text only when the stored
		// value is non-empty.
		if(KcUserConfig.getDataString(mContext, "sign_header").length()>0){
			SigninNoticeViewThird.setText(KcUserConfig.getDataString(mContext, "sign_header"));
		}
		TitletostThird = (TextView)findViewById(R.id.Titletost_Third);
		SignContentViewThird = (TextView)findViewById(R.id.SignContentView_Third);
		if(KcUserConfig.getDataString(mContext, "sign_explain").length()>0){
			SignContentViewThird.setText(KcUserConfig.getDataString(mContext, "sign_explain"));
		}
		TotalGive_Third = (TextView)findViewById(R.id.TotalGive_Third);
		TotalFavourate_Third = (TextView)findViewById(R.id.TotalFavourate_Third);
		FavourateContentViewThird = (TextView)findViewById(R.id.FavourateContentView_Third);
		// These views stay hidden until a reply is handled on the success path in
		// handleBaseMessage.
		TotalFavourate_Third.setVisibility(View.GONE);
		FavourateContentViewThird.setVisibility(View.GONE);
		String payinfo = KcUtil.getPayInfo(mContext);
		// If no pay info is stored, the page falls back to the share string resource.
		if("".equals(payinfo)){
			FavourateContentViewThird.setText(R.string.sign_in_share);
		}else{
			FavourateContentViewThird.setText(payinfo);
		}
		SignInButton_now_third=(Button)findViewById(R.id.SignInButton_now_third);
		SignInButton_now_third.setOnClickListener(getSignInMethod);
		KcApplication.getInstance().addActivity(this);
	}
	private View.OnClickListener getSignInMethod = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			//先显示一个进度条 请稍候....。
			loadProgressDialog("正在签到,请稍候...");
			String acount = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
			String password = KcMd5.md5(KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC"));
			// The signature is the MD5 of one concatenated string: account, then the MD5 of the
			// password, then the key resource. Changing that order changes the hash.
			String sign = KcMd5.md5(acount+password+getResources().getString(R.string.key));
			Bundle bundle = new Bundle();
			bundle.putString("action", "com.kc.logic.sign_in");
			bundle.putString("uid", acount);
			bundle.putString("pwd", password);
			bundle.putString("sign", sign);
			bundle.putString("sign_mode", "promotion");
			SigninThirdRequest(bundle);
		}
	};
	public void SigninThirdRequest(Bundle bundle){
		//先取消 注册签到的广播。
		unregisterKcBroadcast();
		// 注册签到的接收广播。
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kc.logic.sign_in");
		kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, filter);
		//然后启动服务去执行 签到...
		Intent intent = new Intent(this, KcCoreService.class);
		intent.putExtras(bundle);
		startService(intent);
	}
	/**
	 * 处理签到广播
	 */
	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		// The reply is expected as JSON in the "msg" extra. A null or malformed string throws, and
		// the outer catch turns it into the fail message.
		String signStr  = intent.getStringExtra("msg");
		final Message message = mBaseHandler.obtainMessage();
		Bundle sign_back = new Bundle();
		try {
			JSONObject kcSign = new JSONObject(signStr);
			String signResult = kcSign.getString("result");
			CustomLog.i(TAG, "signResult= "+signResult);
			// Both "1" and "0" read the same three fields and post the success id. Any other
			// result reads "reason" instead.
			if(signResult.equals("1")){
					try {
						signResult= kcSign.getString("sign_result");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// If the "sign_result" lookup throws, signResult still holds "1" from the
					// result check. sign_result then becomes "1", which is too short to pass the
					// length > 2 test later.
					if( signResult!= null){
						sign_result=signResult.toString();
					}
				try {
					signResult = kcSign.getString("sign_count");
					CustomLog.i(TAG, "sign_count= "+signResult);
					if( signResult!= null){
						// Example: sign_result "ok" and sign_count "3" give "ok\n3".
						sign_result=sign_result+"\n"+signResult.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					signResult= kcSign.getString("sign_count_info");
				} catch (JSONException e) {
					// Setting signResult to null when "sign_count_info" is missing leaves
					// sign_count_info unchanged, instead of copying the sign_count value into it.
					signResult = null;
					e.printStackTrace();
				}
				if( signResult!= null){
					sign_count_info=signResult.toString();
				}
				//成功
				message.what = MSG_ID_Signin_Success_Message;
			}else if(signResult.equals("0")){
				//未签到成功处理。
				try {
					signResult= kcSign.getString("sign_result");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(signResult!= null){
					sign_result=signResult.toString();
				}
				try {
					signResult= kcSign.getString("sign_count");
				if( signResult!= null){
					sign_result=sign_result+"\n"+signResult.toString();
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					signResult= kcSign.getString("sign_count_info");
				} catch (JSONException e) {
					signResult = null;
					e.printStackTrace();
				}
				if( signResult!= null){
					sign_count_info=signResult.toString();
				}
				// A "0" result takes the same display path as "1", because both post the success
				// id.
				message.what = MSG_ID_Signin_Success_Message;
			}else{
				try {
					signResult= kcSign.getString("reason");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if( signResult!= null){
					msgString=signResult.toString();
					CustomLog.i(TAG, "msgString = "+msgString);
				}
				message.what = MSG_ID_Signin_Fail_Message;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// For a parse failure, msgString keeps whatever it already held, so the default text
			// is shown unless an earlier reply replaced it.
			sign_back.putString("msg", "请求失败，请稍后再试！！");
			message.what = MSG_ID_Signin_Fail_Message;
		}
		message.setData(sign_back);
		mBaseHandler.sendMessage(message);
	}
	
	/**
	 *处理后台返回的数据
	 */
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case MSG_ID_Signin_Success_Message:   
			dismissProgressDialog();
			// The threshold is length > 2. A value such as "" or "1" falls back to msgString,
			// while "ok\n3" (four characters) is shown and also hides the sign-in button.
			if(sign_result.length()>2){
				SigninNoticeViewThird.setText(sign_result);
				SignInButton_Third_layout.setVisibility(View.GONE);
				if(sign_count_info.length()>2){
					TotalGive_Third.setText(sign_count_info+"\n\n");
					TotalGive_Third.setVisibility(View.VISIBLE);
				}
			}else{
				SigninNoticeViewThird.setText(msgString);
			}
			// The success path switches the page to its result layout: the intro title and
			// explanation are hidden, and the pay-info views are shown.
			TitletostThird.setVisibility(View.GONE);
			SignContentViewThird.setVisibility(View.GONE);
			TotalFavourate_Third.setVisibility(View.VISIBLE);
			FavourateContentViewThird.setVisibility(View.VISIBLE);
			break;
		case MSG_ID_Signin_Fail_Message:
			dismissProgressDialog();
			 // The fail path uses the same text choice as success but leaves the intro and
			 // pay-info views as they were.
			 if(sign_result.length()>2){
				SigninNoticeViewThird.setText(sign_result);
				SignInButton_Third_layout.setVisibility(View.GONE);
				if(sign_count_info.length()>2){
					TotalGive_Third.setText(sign_count_info+"\n\n");
					TotalGive_Third.setVisibility(View.VISIBLE);
				}
			}else{
				SigninNoticeViewThird.setText(msgString);
			}
			 break;
		default:
			break;
		}
	}
}
