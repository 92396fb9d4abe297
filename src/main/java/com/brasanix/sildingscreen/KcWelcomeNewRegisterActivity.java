/*
 * Registration screen that pre-fills the device's own phone number, checks the input and, on a
 * tap, shows a one-second countdown progress dialog while KcCoreService is started with a
 * "com.kc.logic.register" bundle. The service's reply comes back through a broadcast receiver that
 * is registered just before the service starts. handleKcBroadcast parses the JSON reply and posts
 * a message to mBaseHandler, and handleBaseMessage then closes the progress dialog and shows the
 * outcome. A separate polling path, register, waits up to 30 seconds for an account to exist and
 * then routes to success, old-user or failure dialogs, which lead to KC2011. progressPercent is
 * shared by the click, the back key and the handler, and is reset to 30 whenever the dialog is
 * closed or rebuilt.
 */
package com.brasanix.sildingscreen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brasanix.CustomDialog;
import com.brasanix.DfineAction;
import com.brasanix.KC2011;
import com.brasanix.KcBaseActivity;
import com.brasanix.KcBaseLibActivity;
import com.brasanix.KcUtil;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.quadalor.json.me.JSONObject;
import com.xingchen.R;

/**
 * 注册页
 */
public class KcWelcomeNewRegisterActivity extends KcBaseActivity {
	private static final String TAG = "KcWelcomeMainActivity";
	/**
	 * Handler message ids read by handleBaseMessage; they must stay distinct from each other and
	 * from MSG_ID_UpdateProgressDialog, or one case would swallow another.
	 */
	private final int MSG_SHOWOK = 0x01;
	private final int MSG_ID_REGISTERFAILURE = 0x02;
	private final int MSG_ID_REGISTEROLDUSER = 0x03;
	private final int MSG_ID_REGISTERSUCC = 0x04;
	/**
	 * Declared as char, but widens to int when put in message.what and when matched in the switch.
	 */
	private final char MSG_ID_Show_Succeed_Message = 0x05;
	private final char MSG_ID_Show_Fail_Message = 0x06;
	private Button mRegisterBtn;
	/**
	 * Id of the countdown tick, which reposts itself every second while mProgressDialog exists.
	 */
	private static final char MSG_ID_UpdateProgressDialog = 0x65;
	private EditText mEditText_newnumber;
	/**
	 * Text shown by the MSG_SHOWOK dialog.
	 */
	private String msgString = null;
	/**
	 * Read from the launching intent with a default of 1; decides whether the back key just
	 * finishes this screen or opens KC2011.
	 */
	private int nocmwap = 1;
	/**
	 * Set on each register tap; the elapsed milliseconds since then are logged as action 2003.
	 */
	private Long startTime;
	Long nowTime;
	/**
	 * When the SIM reports this value, the number field is left empty instead of pre-filled.
	 */
	private static final String ILLEGAL_PHONE_NUMBER = "0000000000";
	/**
	 * Countdown shown in the progress text; it starts at 30 and drops by one per tick down to a
	 * floor of 1.
	 */
	private int progressPercent = 30;// 进度百分百计算值
	boolean result = true;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_welcome_manual_register);

		initTitleNavBar();
		mTitleTextView.setText("长途市话随便打");
		showRightTxtBtn();
		title_right_txt.setText("登录");
	
		// The left navigation button is shown only when the launcher passed regfail=true.
		if(getIntent().getBooleanExtra("regfail", false)){
			showLeftNavaBtn();
		}

		KcApplication.getInstance().addActivity(KcWelcomeNewRegisterActivity.this);

		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		mEditText_newnumber = (EditText) findViewById(R.id.welcome_manual_number_etv);
		// getPhoneNumber is queried up to three times here; a null result leaves the field's text
		// unchanged.
		if (getPhoneNumber() != null) {
			mEditText_newnumber
					.setText(getPhoneNumber().equals(ILLEGAL_PHONE_NUMBER) ? ""
							: getPhoneNumber());// 自动拉入本机电话号码
		}
		setEditTextTextSize(mEditText_newnumber);
		nocmwap = getIntent().getIntExtra("nocmwap", 1);

		mRegisterBtn = (Button) findViewById(R.id.welcome_manual_register_btn);
		mRegisterBtn.setVisibility(View.VISIBLE);
		mRegisterBtn.setOnClickListener(mRegisterClickListener);

	}

	/**
	 * Plain delegation to the base behaviour; the button is visible only in the regfail case.
	 */
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
	}

	/**
	 * 去登录
	 */
	protected void HandleRightNavBtn() {
		Intent intent = new Intent(mContext, KcWelcomeNewLoginActivity.class);
		startActivity(intent);
	}

	/**
	 * 去登录
	 */
	public void isGetAccount() {
		// 有账号且有提示信息时弹出提示信息，有账号无提示信息时按老用户处理
		if (KcUserConfig.checkHasAccount(mContext) && Resource.loginmsg != null
				&& Resource.loginmsg.trim().length() > 0) {
			// Shown only when an account exists and Resource.loginmsg is non-blank; both the
			// positive button and cancelling go to KC2011 and close this screen.
			KcUtil.showMessageDialog(R.string.welcome_main_registersucc_title, Resource.loginmsg, 0,
					new mGOACMainActivity(), mContext,
					getResources().getString(R.string.welcome_main_registersucc_gologin),
					new mcancelGOACMainActivity());
		} else if (KcUserConfig.checkHasAccount(mContext)) {
			// An account with no message is treated as an old user; with no account at all,
			// nothing is shown.
			registerOldUser(getResources().getString(R.string.welcome_main_olduser));
		}
	}

	/**
	 * Handles cancelling the dialog (back key or touch outside), so that path also moves to KC2011
	 * instead of leaving the user here.
	 */
	private class mcancelGOACMainActivity implements DialogInterface.OnCancelListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			try {
				Intent intent = new Intent();
				intent.setClass(mContext, KC2011.class);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 人工注册失败
	 */
	public void registerFailure(String message) {
		// The positive button ("重新领取") only closes the progress dialog, so the user stays here to
		// retry; the other button ("开始体验") enters KC2011 without an account.
		KcUtil.showMessageDialog(R.string.welcome_main_registerfailure_title, message, 0,
				new mGORegister(), new blUserRegFail(), mContext, "重新领取", "开始体验");
	}

	private class mGORegister implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dismissProgressDialog();
		}

	}

	/**
	 * 注册失败后直接进入主界面
	 */
	private class blUserRegFail implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				Intent intent = new Intent();
				intent.setClass(mContext, KC2011.class);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 注册老用户
	 */
	public void registerOldUser(String message) {
		KcUtil.showMessageDialog(R.string.welcome_main_registersucc_title, message, 0,
				new mGOACMainActivity(), mContext,
				getResources().getString(R.string.welcome_main_registersucc_gologin),
				new mcancelGOACMainActivity());
	}

	private class mGOACMainActivity implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				Intent intent = new Intent();
				intent.setClass(mContext, KC2011.class);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/********************************* 自动注册流程 ****************************************/

	/**
	 * 自动开始注册探测
	 */
	public void register() {
		// Polling runs on a worker thread so the one-second sleeps don't block the UI.
		new Thread(new Runnable() {
			public void run() {
				try {
					nowTime = System.currentTimeMillis();
					// The loop exits on the first check after an account appears; for example, an
					// account created at 12.4 s ends the loop at the roughly 13 s check, and
					// otherwise it stops after 30 s.
					while ((System.currentTimeMillis() - nowTime) < 30 * 1000
							&& !KcUserConfig.checkHasAccount(mContext)) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// startTime must already have been set by a tap; if it is still null, unboxing
					// throws and the outer catch ends the thread without sending any message.
					Resource.appendJsonAction(2003, (System.currentTimeMillis() - startTime));

					dismissProgressDialog();
					progressPercent = 30;
					// Clearing mProgressDialog also stops the countdown, because the tick only
					// reposts while the dialog is non-null.
					mProgressDialog = null;
					// 有账号且有提示信息时弹出提示信息
					if (KcUserConfig.checkHasAccount(mContext) && Resource.loginmsg != null
							&& Resource.loginmsg.trim().length() > 0) {
						// Dialogs are not built on this worker thread; they are handed to
						// mBaseHandler as messages.
						sendShowDialogMessage(MSG_ID_REGISTERSUCC, Resource.loginmsg);
					} else if (KcUserConfig.checkHasAccount(mContext)) {
						// 注册老用户成功
						sendShowDialogMessage(MSG_ID_REGISTEROLDUSER,
								getResources().getString(R.string.welcome_main_olduser));
					} else {
						// 注册失败
						sendShowDialogMessage(MSG_ID_REGISTERFAILURE,
								getResources().getString(R.string.welcome_main_registerfailure));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/********************************* 自动注册流程 ****************************************/

	/**
	 * 发送消息
	 * 
	 * @param int_ID
	 *            消息ID int_ID
	 * @param strMsg
	 *            返回的消息 void
	 */
	private void sendShowDialogMessage(int int_ID, String strMsg) {

		// The text travels under the key "msg", which the REGISTERFAILURE and REGISTEROLDUSER
		// cases read back.
		Message messageMsg = mBaseHandler.obtainMessage();
		messageMsg.what = int_ID;
		Bundle bundle_Msg = new Bundle();
		bundle_Msg.putString("msg", strMsg);
		messageMsg.setData(bundle_Msg);
		mBaseHandler.sendMessage(messageMsg);
	}

	private View.OnClickListener mRegisterClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// An already logged-in user skips registration and goes straight to KC2011.
			if (isLogin()) {
				finish();
				Intent intent = new Intent();
				intent.setClass(mContext, KC2011.class);
				startActivity(intent);
				return;
			}
			// Spaces are removed before the length check, so "123 4567 8901" becomes 11 characters
			// and passes.
			final String phonenumber = mEditText_newnumber.getText().toString().replaceAll(" ", "");
			// Only the minimum length is enforced, not digits or the maximum length; replaceAll
			// never returns null, so only the length test can fail.
			if (phonenumber == null || phonenumber.length() < 11) {
				mToast.show("请输入新手机号", Toast.LENGTH_SHORT);
				return;
			}

			//每次新建一个进度条对话框
			dismissProgressDialog();
			// The countdown restarts at 30 for every new dialog, so a second tap doesn't continue
			// the old count.
			progressPercent = 30;
			loadProgressDialog("注册领取中，请稍候 ..." + "(" + progressPercent + ")");
			// Not cancelable, so only the handler's result messages or the back key close it.
			mProgressDialog.setCancelable(false);
			mBaseHandler.sendEmptyMessage(MSG_ID_UpdateProgressDialog);	
			startTime = System.currentTimeMillis();
			// Action 1002 logs the start in seconds, while action 2003 later logs the elapsed time
			// in milliseconds.
			Resource.appendJsonAction(1002, startTime / 1000);
			
			Bundle bundle = new Bundle();
			bundle.putString("action", "com.kc.logic.register");
			bundle.putString("phone", phonenumber);
			bundle.putString("invite", DfineAction.invite);
			// The signature is the MD5 of the phone number concatenated with the string resource
			// R.string.key.
			bundle.putString("sign", KcMd5.md5(phonenumber + getResources().getString(R.string.key)));
			
			
			registerAccount(bundle);
		}

	};

	/** 通过后台服务注册账号 */
	private void registerAccount(Bundle bundle) {
		// Any earlier receiver is removed first, so repeated taps leave only one listener. The
		// receiver is registered before the service starts so that the reply can't arrive unheard.
		unregisterKcBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.kc.logic.register");
		kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, intentFilter);
		Intent intent = new Intent(KcWelcomeNewRegisterActivity.this, KcCoreService.class);
		intent.putExtras(bundle);
		startService(intent);
		
	}
	
	protected void handleKcBroadcast(Context context, Intent intent){
		super.handleKcBroadcast(context, intent);
		// The reply JSON string from the service is carried in the "msg" extra.
		String jStr = intent.getStringExtra("msg");
		Message message= mBaseHandler.obtainMessage() ;
		Bundle bundle = new Bundle();
		try {

			Resource.appendJsonAction(2003, (System.currentTimeMillis() - startTime));
			JSONObject jData = new JSONObject(jStr);
			// result "0" means success; any other value shows the server's "reason" text. Parse
			// errors or missing keys fall into the catch block and show a generic failure message.
			if (jData.getString("result").equals("0")) {
				bundle.putString("title",getResources().getString(R.string.kc_alt));
				bundle.putString("message", getResources().getString(R.string.register_successsumbitmsg));
				message.what = MSG_ID_Show_Succeed_Message;
			} else {
				bundle.putString("title",getResources().getString(R.string.kc_alt));
				bundle.putString("message", jData.getString("reason"));
				message.what = MSG_ID_Show_Fail_Message;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("title",getResources().getString(R.string.kc_alt));
			bundle.putString("message", "注册失败，请稍后再试！");
			message.what = MSG_ID_Show_Fail_Message;
		}
		message.setData(bundle);
		// Posted rather than shown directly so that all dialog work goes through
		// handleBaseMessage, where the progress dialog is also closed.
		mBaseHandler.sendMessage(message);
	}

	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {

		case MSG_ID_UpdateProgressDialog:
			// 更新注册进度倒计时
			if (progressPercent > 1) {
				// Example: starting from 30, after 29 ticks the value sits at 1 and stays there
				// until the dialog goes away.
				progressPercent--;
			}
			if (mProgressDialog != null) {
				mProgressDialog.setMessage("注册领取中，请稍候 ..." + "(" + progressPercent + ")");
				mBaseHandler.sendEmptyMessageDelayed(MSG_ID_UpdateProgressDialog, 1000);
			}
			break;

		case MSG_SHOWOK:
			// 显示确定
			CustomDialog infoDialog = new CustomDialog.Builder(mContext).setTitle(R.string.lb_alter)
					.setMessage(msgString).setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}).create();
			infoDialog.show();
			break;

		case MSG_ID_REGISTERFAILURE:
			dismissProgressDialog();
			registerFailure(msg.getData().getString("msg"));
			break;

		case MSG_ID_REGISTEROLDUSER:
			dismissProgressDialog();
			registerOldUser(msg.getData().getString("msg"));
			break;
		case MSG_ID_REGISTERSUCC:
			dismissProgressDialog();
			// The "msg" text is ignored here; isGetAccount reads Resource.loginmsg again and
			// re-checks the account.
			isGetAccount();
			break;
		case MSG_ID_Show_Fail_Message:
		// Success and failure share one display path; only the title and message in the bundle
		// differ.
		case MSG_ID_Show_Succeed_Message:
			dismissProgressDialog();
			String title = msg.getData().getString("title");
			String message = msg.getData().getString("message");
			showMessageDialog(title, message, false);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取手机号码
	 * 
	 * @return
	 */
	public String getPhoneNumber() {
		CustomLog.i(TAG, "ServiceRegister.getPhoneNumber()...");
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// May return null or the all-zero placeholder when the SIM doesn't expose its number; init
		// handles both.
		return tm.getLine1Number();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The progress dialog is closed and the countdown reset before leaving. When nocmwap is
		// not 1, KC2011 is opened with isNormalFlow=false without finishing this screen. In every
		// case the key event still reaches the base class.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 关闭自动注册进度条
			dismissProgressDialog();
			progressPercent = 30;
			if (nocmwap == 1) {
				finish();
			} else {
				Intent intent = new Intent(mContext, KC2011.class);
				intent.putExtra("isNormalFlow", false);
				startActivity(intent);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
