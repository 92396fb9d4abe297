/*
 * Screen that shows whether the outgoing-call display service is on and lets the user switch it.
 * On entry it shows a progress dialog, sends a "search" request to KcCoreService, and sets the
 * radio buttons from the locally stored "CallDispState" flag (default true) until the reply
 * arrives. The open and close buttons send "open" or "stop" only when that would change
 * isOpenState. Each request records its type in requetType and registers a fresh receiver for
 * "com.kc.logic.openservice". handleKcBroadcast parses the reply's JSON "msg" against that type
 * and updates isOpenState, the stored flag and the radio buttons.
 */
package com.brasanix.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brasanix.KcBaseActivity;
import com.brasanix.KcBaseLibActivity;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.quadalor.json.me.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.xingchen.R;

/**
 * 去电显示
 */
public class KcCallDisplayActivity extends KcBaseActivity{
	private final String TAG = "KcCallDisplayActivity";
	/**
	 * Set when an "open" request is sent, and read when its reply arrives to log the elapsed
	 * milliseconds.
	 */
	private Long openStartTimer;
	private RadioButton mOpenShowNumRad;
	private RadioButton mCloseShowNumRad;
	private TextView mShowNumPromptTextView;
	/**
	 * The click listeners check this, so clicking the button that is already selected sends no
	 * request.
	 */
	private boolean isOpenState = true;	//去电显示是否开启
	/**
	 * Only the latest request's type is kept, so each reply is read against the most recent
	 * request sent.
	 */
	private String requetType = null;	//当前请求类型 开启/关闭/查询
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_call_display);
		initTitleNavBar();
		// An empty stored title falls back to the built-in default text.
		final String callTitle = KcUserConfig.getDataString(mContext, "jkey_displaytitle");
		if(callTitle.length() > 0){
			mTitleTextView.setText(KcUserConfig.getDataString(mContext, "jkey_displaytitle"));
		}else{
			mTitleTextView.setText("去电显示");
		}
		showLeftNavaBtn();
		init();
		// Logs action 1081 with the current time in seconds.
		Resource.appendJsonAction(1081, System.currentTimeMillis()/1000);
	}

	private void init() {
		mOpenShowNumRad = (RadioButton)findViewById(R.id.open_show_num_rad);
		mCloseShowNumRad = (RadioButton)findViewById(R.id.close_show_num_rad);
		mShowNumPromptTextView = (TextView)findViewById(R.id.show_num_prompt_text);
		loadProgressDialog("正在查询去电显示状态，请稍等...");
		// The search goes out before the cached flag is applied, so the screen shows the cached
		// state until the reply overrides it.
		openService("search");
		isOpenState = KcUserConfig.getDataBoolean(mContext, "CallDispState", true);
		if(isOpenState) {
			mOpenShowNumRad.setChecked(true);
		} else {
			mCloseShowNumRad.setChecked(true);
		}
		mOpenShowNumRad.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The clicked radio button is already checked here; if the service is already
				// open, nothing is sent and the selection stays as it is.
				if(!isOpenState) {
					loadProgressDialog("正在开启去电显示，请稍等...");
					openService("open");
					openStartTimer = System.currentTimeMillis();
					MobclickAgent.onEvent(mContext, "hqqOpenShowNumClick");
				}
			}
		});
		mCloseShowNumRad.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(isOpenState) {
					loadProgressDialog("正在关闭去电显示，请稍等...");
					openService("stop");
					MobclickAgent.onEvent(mContext, "hprCloseShowNumClick");
				}
			}
		});
		mShowNumPromptTextView.setText(KcUserConfig.getDataString(mContext, "jkey_displaycontent"));
	}

	/**
	 * 调用接口，签名为 Md5(uid + Md5(密码) + operate + key)
	 * @param operate   "open":开放接口   "stop"：取消该服务   "search"：查询
	 */
	private void openService(String operate){
		requetType = operate;		//请求类型 开启/关闭/查询
		// The previous receiver is dropped before a new one is registered, so only one receiver
		// listens per request.
		this.unregisterKcBroadcast();
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kc.logic.openservice");
        kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		this.registerReceiver(kcBroadcastReceiver, intentFilter);//注册
		String uid = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
		String password = KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC");
		String md5psw = KcMd5.md5(password);
		// The sign is md5(uid + md5(password) + operate + key), e.g. for operate "open" it is
		// md5(uid + md5psw + "open" + key); only the password hash goes into the bundle.
		String sign = KcMd5.md5(uid + md5psw + operate + getResources().getString(R.string.key));
		Bundle bundle = new Bundle();
		bundle.putString("action", "com.kc.logic.openservice");//接口openService
		bundle.putString("uid", uid);
		bundle.putString("pwd", md5psw);
		bundle.putString("operate", operate);
		bundle.putString("sign", sign);
		Intent intent = new Intent(this,KcCoreService.class);
		intent.putExtras(bundle);
		this.startService(intent);
	}
	
	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		String jStr = intent.getStringExtra("msg"); 
		// The dialog is closed before parsing, so neither a parse failure nor a server error
		// leaves it showing.
		dismissProgressDialog();
		JSONObject jData;
		try {
			jData = new JSONObject(jStr);
			// "result" arrives as a string. A missing or non-numeric value throws, goes to the
			// catch below and leaves the stored state unchanged; an open or stop click is undone
			// there.
			int result = Integer.parseInt(jData.getString("result"));
			CustomLog.i(TAG,"进入时，获得当前来电业务返回码："+result);
			// Search result 0 means on and 1 means off; any other code leaves the state and the
			// buttons unchanged.
			if(requetType.equals("search")) { 		//查询
				switch (result) {
					case 0:
						isOpenState = true;
						KcUserConfig.setData(mContext, "CallDispState", true);
						mOpenShowNumRad.setChecked(true);
						break;
					case 1:
						isOpenState = false;
						KcUserConfig.setData(mContext, "CallDispState", false);
						mCloseShowNumRad.setChecked(true);
						break;
				}
				
			} else if(requetType.equals("open")){	//开启
				// Logs action 2085 with the milliseconds from the open click to this reply.
				Resource.appendJsonAction(2085, System.currentTimeMillis()-openStartTimer);
				switch (result) {
				case 0:
					isOpenState = true;
					KcUserConfig.setData(mContext, "CallDispState", true);
					showMessageDialog(R.string.lb_alter, "开启去电显示成功!");
					break;
				default:
					// On failure isOpenState stays false and the selection goes back to close,
					// undoing the user's click, while the server's "reason" is shown.
					mCloseShowNumRad.setChecked(true);
					showMessageDialog(R.string.lb_alter, jData.getString("reason"));
					break;
				}
			} else if(requetType.equals("stop")){  //停止
				switch (result) {
					case 0:
						isOpenState = false;
						KcUserConfig.setData(mContext, "CallDispState", false);
						showMessageDialog(R.string.lb_alter, "关闭去电显示成功!");
						break;
					default:
						// The stop failure mirrors the open case: state stays open and the open
						// button is re-checked.
						mOpenShowNumRad.setChecked(true);
						showMessageDialog(R.string.lb_alter, jData.getString("reason"));
						break;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Search failures are silent; an open or stop failure resets the buttons to
			// isOpenState.
			if(!requetType.equals("search")) {
				(isOpenState ? mOpenShowNumRad : mCloseShowNumRad).setChecked(true);
				showMessageDialog(R.string.lb_alter, "服务器异常,请稍后再试!");
			}
		}
	}
}
