/*
 * Runs the outgoing-call screen for a callback call. Number, name and region come from the intent
 * extras; a broadcast on "com.xingchen.dial.call.BroadcastReceiver" triggers placecall, which
 * passes the account, the MD5 of the password and a signature to KcCoreService. The service
 * replies on "com.kc.logic.call". handleKcBroadcast parses that reply and posts MSG_LOGIN_OK or
 * MSG_LOGIN_FAIL to mBaseHandler. On success it logs the call and may listen for the callback for
 * 15 seconds; on failure it shows the reason and closes after 5 seconds. The static isSoftDial and
 * staticstartRingTime are shared with PhoneBroadcastReceiver.
 */
package com.brasanix.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.brasanix.KC2011;
import com.brasanix.KcBaseActivity;
import com.brasanix.KcBaseLibActivity;
import com.brasanix.ui.KcDialogActivity;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcCallLogItem;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcLocalNameFinder;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.quadalor.json.me.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.xingchen.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class KcCallScreenActivity extends KcBaseActivity {
	private IncomingCallListener mIncomingCallMonitor;
	private final String TAG = "CallScreenActivity";
	/**
	 * Message codes dispatched in handleBaseMessage; the char constants widen to int, so they
	 * compare directly with Message.what.
	 */
	private final char MSG_CLOSE_DLG = 0;
	private final char MSG_LOGIN_OK = 1;
	private final char MSG_LOGIN_FAIL = 2;
	private final char MSG_MESSAGE_DIALOG = 3;
	private final char MSG_UNREGISTER_CALL = 5;
	private final char MSG_UPDATE_LOCALNUME = 100;
	private final int MSG_BIGSDK = 23;

	private TextView localNameTextView;
	private String msgString = null;
	/**
	 * Set when the server accepts a request; PhoneBroadcastReceiver reads it on ringing and clears
	 * it on off-hook, so it outlives this activity instance.
	 */
	public static boolean isSoftDial = false;
	/**
	 * Build.VERSION.SDK is a string, so it is parsed to an int here.
	 */
	public int nSdkVersion = Integer.parseInt(Build.VERSION.SDK); // 系统版本
	/**
	 * Ring start in milliseconds, written by PhoneBroadcastReceiver and later subtracted from the
	 * off-hook time.
	 */
	public static long staticstartRingTime;
	private String mCalledName;
	private String mCalledNumber;
	private String mlocalname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.kc_call_screen);

		setupBackground();

		// Records the screen's start time in seconds under Resource.phonecalltype.
		Resource.appendJsonAction(Resource.phonecalltype,
				System.currentTimeMillis() / 1000);

		initNumbers();

		KC2011.isEnterCallScreen = true;
		// This receiver starts the call via placecall and is unregistered in onDestroy, so both
		// calls must stay paired.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.xingchen.dial.call.BroadcastReceiver");
		registerReceiver(callDiaBroadReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(callDiaBroadReceiver);
	}

	BroadcastReceiver callDiaBroadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			placecall();
		}
	};

	/**
	 * 初始化被叫人名称 和本机号码
	 */
	private void initNumbers() {
		// Without extras nothing is shown and mCalledNumber stays null, and placecall still sends
		// it as is.
		Bundle b = getIntent().getExtras();
		if (null != b) {
			mCalledNumber = b.getString("called_num");
			CustomLog.i(TAG, "mCalledNumber=" + mCalledNumber);
			// Dashes are stripped, e.g. "138-0000-0000" becomes "13800000000", and that stripped
			// number is what is sent and logged.
			String s1 = mCalledNumber.replaceAll("-", "");
			mCalledNumber = s1;
			CustomLog.i(TAG, "s1=" + s1);
			mCalledName = b.getString("called_name");
			CustomLog.i(TAG, "mCalledName=" + mCalledName);

			mlocalname = b.getString("local_name");
			CustomLog.i(TAG, "mCalledName=" + mCalledName);

			showNumbers();
		}
	}

	/**
	 * 显示号码
	 */
	private void showNumbers() {
		// 如果姓名为空则显示号码
		if (mCalledName == null || mCalledName.length() < 1) {
			// An empty or missing name falls back to the number, so the name field is never blank
			// when a number exists.
			mCalledName = mCalledNumber;
		}
		CustomLog.i(TAG, "mCalledName2=" + mCalledName);
		((TextView) findViewById(R.id.calling_name)).setText(mCalledName);

		if (mCalledNumber != null) {
			TextView txtTel = ((TextView) findViewById(R.id.calling_number));
			txtTel.setText(mCalledNumber);
		}

		localNameTextView = (TextView) findViewById(R.id.calling_local);
		// The region lookup runs off the UI thread, and its result comes back as
		// MSG_UPDATE_LOCALNUME so the TextView is set on the handler's thread.
		if (mlocalname == null || "".equals(mlocalname)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					String local = KcLocalNameFinder.findLocalName(
							mCalledNumber, false, mContext);
					Message msg = mBaseHandler.obtainMessage();
					Bundle data = new Bundle();
					data.putString("local", local);
					msg.setData(data);
					msg.what = MSG_UPDATE_LOCALNUME;
					mBaseHandler.sendMessage(msg);
				}
			}).start();

		} else {
			localNameTextView.setText(mlocalname);
		}

	}

	// 更新标题文字。
	private void updateProgressText(int rid) {
		((TextView) findViewById(R.id.calling_text)).setText(rid);
	}

	private void updateProgressText(String msg) {
		((TextView) findViewById(R.id.calling_text)).setText(msg);
	}

	/**
	 * Gray-to-black gradient, drawn in RGBA_8888 with dithering to smooth the colour steps.
	 */
	private void setupBackground() {
		GradientDrawable drawable = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] { Color.GRAY, Color.BLACK });
		drawable.setDither(true);
		getWindow().setBackgroundDrawable(drawable);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}

	/**
	 * Reset by every placecall and set to true when a request fails.
	 */
	boolean needclose = false;

	public void placecall() {
		needclose = false;

		String acount = KcUserConfig.getDataString(mContext,
				"PREFS_ID_OF_KC");
		String pwd = KcUserConfig.getDataString(mContext,
				"PREFS_PASSWORD_OF_KC");

		updateProgressText(R.string.callrequest);
		// The password is sent only as its MD5; the sign is the MD5 of the account joined with the
		// R.string.key resource.
		String gPWDmd5 = KcMd5.md5(pwd);
		String gSign = KcMd5.md5(acount + getResources().getString(R.string.key));

		Bundle bundle = new Bundle();
		bundle.putString("action", "com.kc.logic.call");
		bundle.putString("kcid", acount);
		bundle.putString("pwd", gPWDmd5);
		bundle.putString("called_number", mCalledNumber);
		bundle.putString("sign", gSign);

		CustomLog.i(TAG, "acount =" + acount);
		CustomLog.i(TAG, "mCalledNumber2 =" + mCalledNumber);

		CallPhone(bundle);
	}

	/**
	 * Receives the service reply as a JSON string in the "msg" extra; a "result" of "0" is
	 * success. Any parse error, missing field or null string falls into the catch and is reported
	 * as a generic server error.
	 */
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);

		String jStr = intent.getStringExtra("msg");

		JSONObject jsonObject;
		// The data bundle stays empty; the text reaches the handler through the msgString field
		// instead.
		Message message = mBaseHandler.obtainMessage();
		Bundle data = new Bundle();

		String myNumber = KcUserConfig.getDataString(mContext,
				"PREFS_PHONE_NUMBER");
		CustomLog.i(TAG, "myNumber=" + myNumber);
		try {
			jsonObject = new JSONObject(jStr);
			String rc = jsonObject.getString("result");
			CustomLog.i(TAG, "callResult =" + rc);

			if (rc.equals("0")) {
				isSoftDial = true;
				MobclickAgent.onEvent(context, "dnUndirectCallTimes");
				msgString = "发起呼叫成功！" + getResources().getString(R.string.product)
						+ "电话采用双向呼叫模式，系统将先呼叫您的手机 " + myNumber + " ，请注意接听来电！";
				message.what = MSG_LOGIN_OK;

				KcCallLogItem talkLog = new KcCallLogItem();
				talkLog.callName = mCalledName;
				talkLog.callNumber = mCalledNumber;
				talkLog.calltimestamp = System.currentTimeMillis();
				talkLog.calltimelength = "2";
				talkLog.ctype = "2";
				talkLog.directCall = 1;

				KcCoreService.addCallLog(mContext, talkLog);
			} else {

				msgString = jsonObject.getString("reason");
				message.what = MSG_LOGIN_FAIL;
			}

		} catch (Exception e) {

			msgString = "服务器错误!";
			message.what = MSG_LOGIN_FAIL;
		}

		message.setData(data);
		mBaseHandler.sendMessage(message);

	}

	public void CallPhone(Bundle bundle) {

		// Drops any receiver from an earlier placecall before registering a new one, so repeated
		// calls do not stack receivers.
		unregisterKcBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kc.logic.call");
		this.kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, filter);

		Intent startintent = new Intent(mContext, KcCoreService.class);
		startintent.putExtras(bundle);
		// KcCoreService performs the request and answers with a "com.kc.logic.call" broadcast.
		startService(startintent);

	}

	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		Bundle bundle;
		switch (msg.what) {

		case MSG_CLOSE_DLG:

			// Stops the call-state listener before finishing so it does not outlive the screen;
			// telMgr is null unless StartListenAndAnswer ran.
			if (telMgr != null && mIncomingCallMonitor != null)
				telMgr.listen(mIncomingCallMonitor, PhoneStateListener.LISTEN_NONE);
			endCallScreen();

			break;
		case MSG_LOGIN_OK:

			// Auto-answer is on unless the user turned it off, since the default is true.
			if (KcUserConfig.getDataBoolean(mContext,
					KcUserConfig.JKEY_SETTING_AUTO_ANSWER, true))
				StartListenAndAnswer();
			try {
				// Blocks the handler's thread for 200 ms before updating the text.
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			String format = getString(R.string.callrequestok);
			String showNumber = KcUserConfig.getDataString(mContext,
					"PREFS_PHONE_NUMBER");
			String showstr = null;
			if (null != showNumber && showNumber.length() > 0) {
				CustomLog.i(TAG, "mCallerNumber=" + showNumber);
				// The format's placeholder gets the user's own number, or an empty string when
				// none is stored.
				showstr = String.format(format, showNumber);
			} else {
				showstr = String.format(format, "");
			}
			updateProgressText(showstr);

			break;
		case MSG_UPDATE_LOCALNUME:
			bundle = msg.getData();
			localNameTextView.setText(bundle.getString("local"));
			break;
		case MSG_LOGIN_FAIL:
			updateProgressText(msgString);
			// On failure the reason stays visible for 5000 ms, and then MSG_CLOSE_DLG closes the
			// screen.
			mBaseHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG, 5000);
			needclose = true;
			break;
		// Posted 15 seconds after StartListenAndAnswer, so listening stops and the screen closes
		// whether or not the callback rang.
		case MSG_UNREGISTER_CALL:
			if (telMgr != null && mIncomingCallMonitor != null)
				telMgr.listen(mIncomingCallMonitor, PhoneStateListener.LISTEN_NONE);
			endCallScreen();

			break;
		case MSG_MESSAGE_DIALOG:

			// Opens KcDialogActivity with the CALLDIALOG flag only when one of two specific
			// packages is installed.
			boolean QIHOO_APK_EXIST = isMobile_APKExist("com.qihoo360.mobilesafe");
			boolean QQ_APK_EXIST = isMobile_APKExist("com.tencent.qqphonebook");
			if (QIHOO_APK_EXIST || QQ_APK_EXIST) {
				CustomLog.i(TAG, "QQ或者360存在");
				Intent dialogIntent = new Intent(mContext, KcDialogActivity.class);
				dialogIntent.putExtra("CALLDIALOG", true);
				startActivity(dialogIntent);
			}
			break;

		case MSG_BIGSDK:
			try {
				// Answers through PhoneUtils; any exception is printed and ignored.
				PhoneUtils.answerRingingCall(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
	}

	private void endCallScreen() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and the event is consumed; every other key goes to the
		// superclass.
		boolean retvalue = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)

			endCallScreen();
		else

			retvalue = super.onKeyDown(keyCode, event);

		return retvalue;
	}

	private ITelephony mPhone;

	/**
	 * Scans all installed packages with a case-insensitive compare and keeps scanning after a
	 * match.
	 */
	protected boolean isMobile_APKExist(String packageName) {// 判断指定包名的应用是否已安装
		boolean ishave = false;
		PackageManager manager = this.mContext.getPackageManager();
		List pkgList = manager
				.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = (PackageInfo) pkgList.get(i);
			if (pI.packageName.equalsIgnoreCase(packageName))
				ishave = true;
		}
		return ishave;

	}

	/**
	 * Gets ITelephony through the hidden ServiceManager by reflection; if that fails mPhone keeps
	 * its previous value, possibly null, and is still passed to IncomingCallListener.
	 */
	public void StartListenAndAnswer() {
		IBinder iBinder;
		try {
			// 通过反射调用隐藏的 ServiceManager.getService 获取电话服务
			Class<?> c = Class.forName("android.os.ServiceManager");
			Method m = c.getMethod("getService", String.class);
			iBinder = (IBinder) m.invoke(null, Context.TELEPHONY_SERVICE);
			mPhone = ITelephony.Stub.asInterface(iBinder);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();

		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		mIncomingCallMonitor = new IncomingCallListener(mPhone, mBaseHandler);
		telMgr.listen(mIncomingCallMonitor,
				PhoneStateListener.LISTEN_CALL_STATE); // 设定来电监听器

		Message message = new Message();
		message.what = MSG_UNREGISTER_CALL;
		// This starts the 15-second limit on listening for the callback.
		mBaseHandler.sendMessageDelayed(message, 15000);
	}

	TelephonyManager telMgr;

}
