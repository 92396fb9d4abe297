/*
 * Serves as the launch screen. It loads asset config into DfineAction, writes a fixed set of
 * constants to the "PREFS_KC2011" preferences, and records the first-run date. It also creates a
 * desktop shortcut once. If it was started with a data URI, it may dial a number and close at
 * once. Otherwise it routes the user: a set logout flag goes to the login screen; no account goes
 * to an optional slide show and then a welcome or login screen; an existing account shows a splash
 * layout and opens KC2011 after one second. Routing goes through messages on mBaseHandler that
 * handleBaseMessage consumes.
 */
package com.brasanix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.brasanix.commonlyused.KcCommStaticFunction;
import com.brasanix.sildingscreen.KcWelcomeNewLoginActivity;
import com.brasanix.sildingscreen.KcWelcomeNewMainActivity;
import com.brasanix.view.KcSlidePageView;
import com.brasanix.view.KcSlidePageViewGroup;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcUserConfig;
import com.umeng.analytics.MobclickAgent;
import com.xingchen.R;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class SplashActivity extends KcBaseLibActivity {

	private static final String TAG = "SplashActivity";
	private ViewFlipper mFlipper;

	private final int PAGEVIEWEND = 0x00;
	private final int GOTO_KCMAIN = 0x01;
	/**
	 * Read from the "messagelink" extra and forwarded to KC2011 only when non-empty.
	 */
	private String link;

	private KcSlidePageViewGroup slidePageGroup;
	private KcSlidePageView pageControlView;
	public static final boolean DEBUG = true;
	private ImageView goMainImg;

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		// PAGEVIEWEND uses the same routing as the goMainImg button.
		case PAGEVIEWEND:
			dispatcherAty();
			break;
		// Posted by showKC2011. KC2011 is opened with isNormalFlow false, and finish() keeps the
		// splash out of the back stack.
		case GOTO_KCMAIN:
			Intent intent = new Intent();
			intent.setClass(mContext, KC2011.class);
			intent.putExtra("isNormalFlow", false);
			if (link != null && link.length() > 0) {
				intent.putExtra("messagelink", link);
			}
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Called only once per install: onCreate guards it with the "ShortCut" preference and then
	 * stores false. The launch intent uses MAIN/LAUNCHER, so tapping the shortcut restarts this
	 * activity as the app icon would, and "duplicate" false asks the launcher not to add a second
	 * copy.
	 */
	public void createDeskShortCut() {
		CustomLog.i("coder", "------createShortCut--------");
		// 创建快捷方式的Intent
		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutIntent.putExtra("duplicate", false);
		// 需要现实的名称
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name_local));
		// 快捷图片
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.icon);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 点击快捷图片，可以启动的Activity
		Intent launchIntent = new Intent(getApplicationContext(),
				SplashActivity.class);
		launchIntent.setAction("android.intent.action.MAIN");
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// 设置
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		// 发送广播。OK
		sendBroadcast(shortcutIntent);
	}

	/**
	 * Returns "" when the version name is null or empty, and also when the package lookup throws,
	 * since the exception is only logged.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			CustomLog.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CustomLog.setPrintlog(SplashActivity.DEBUG);
		KcApplication.getInstance().addActivity(this);

		 // Runs before initBaseDfineData, because that method copies DfineAction.invite and
		 // DfineAction.v into preferences. When the "inviete" key is absent, invite becomes "5".
		 try {
         	Properties props = new Properties();  
         	try (InputStream in = this.getAssets().open("config.properties")) { props.load(in); }  
         	DfineAction.invite  = props.getProperty ("inviete","5");
         	DfineAction.v = getAppVersionName(mContext);
         } catch (Exception e) { 
         	e.printStackTrace();
         }
		
		initBaseDfineData();
		Intent startIntent = this.getIntent();
		String action = startIntent.getAction();
		CustomLog.i(TAG, "action:" + action);
		Uri uri = startIntent.getData();
		CustomLog.i(TAG, "uri:" + uri);
		String tempStr = null;
		if (uri != null) {
			// Every "%20" is removed, then the first four characters are dropped. For example,
			// "tel:138%200000" becomes "tel:1380000" and then "1380000", which is dialled before
			// the activity closes. If a "%" remains after that, the call is skipped and normal
			// startup continues.
			tempStr = uri.toString().replaceAll("%20", "");
			CustomLog.i(TAG, "格式化电话号码:" + tempStr);
			tempStr = tempStr.substring(4);
			CustomLog.i(TAG, "格式化电话号码:" + tempStr);
			if (tempStr.indexOf("%") == -1){
				KcCommStaticFunction.callNumber("", tempStr, "", mContext);
				this.finish();
				return;
			}
		}
		link = getIntent().getStringExtra("messagelink");
		String InstallTime = KcUserConfig.getDataString(this, "InstallTime");
		// Only the first launch stores a date, as yyyy-MM-dd such as "2024-03-05"; later launches
		// keep the stored value.
		if (InstallTime == null || InstallTime.equals("")) {
			Date curDate = new Date(System.currentTimeMillis());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			InstallTime = formatter.format(curDate);
			KcUserConfig.setData(this, "InstallTime", InstallTime);
		}
		if (KcUserConfig.getDataBoolean(mContext, "ShortCut", true)) {
			createDeskShortCut();
			KcUserConfig.setData(mContext, "ShortCut", false);
		}
		KcUtil.startLoadSm(mContext);
		// A set logout flag overrides every other route and skips the background config loads
		// below.
		if (KcUserConfig.getDataBoolean(mContext,
				KcUserConfig.JKEY_ISLOGOUTBUTTON, false)) {
			Intent intent = new Intent(mContext, KcWelcomeNewLoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			// With no account, the "welcome_cartoon" setting defaults to "yes". If the asset
			// cannot be read, the value stays empty, so the slide show is skipped and
			// dispatcherAty runs at once.
			if (!KcUserConfig.checkHasAccount(mContext)) {
				String welcome_cartoon ="";
	            try {
	            	Properties props = new Properties(); 
	            	try (InputStream in = this.getAssets().open("config.properties")) { props.load(in); }  
	            	welcome_cartoon = props.getProperty ("welcome_cartoon","yes");
	            	props.clear();
	            } catch (Exception e) { 
	            	e.printStackTrace();
	            } 
	            if(welcome_cartoon.equals("yes"))
	            {
	            	setContentView(R.layout.kc_slide_activity);
	    			slidePageGroup = (KcSlidePageViewGroup) findViewById(R.id.SplashActivity);
	    			pageControlView = (KcSlidePageView) findViewById(R.id.pageControl);
	    			// The page control receives mBaseHandler, the handler whose messages
	    			// handleBaseMessage consumes, while goMainImg lets the user leave the slides
	    			// early through the same routing.
	    			pageControlView.bindScrollLayout(slidePageGroup, mBaseHandler);
	    			goMainImg = (ImageView) findViewById(R.id.goMainImg);
	    			goMainImg.setOnClickListener(new View.OnClickListener() {
	    				@Override
	    				public void onClick(View arg0) {
	    					dispatcherAty();
	    				}

	    			});
	            }else
	            {
	            	dispatcherAty();
	            }

			} else {
				// With an account, the splash layout is shown and KC2011 opens after the delay set
				// in unRgisterGO.
				unRgisterGO();
			}
			// These loads start in both the account and no-account branches, right after routing
			// is set up, so they run while the slides or splash are showing.
			KcCoreService.searchBalanceMethod(mContext);
			KcCoreService.loadCofigInfo("goods_cfg", "term_conf",
					"com.eliao.action.term_conf_goods_cfg", mContext);
			KcCoreService.loadServiceConfigInfo("template_config", mContext);
			KcCoreService.loadServiceConfigInfo("service_config", mContext);
			KcCoreService.loadServiceConfigInfo("checkin_config", mContext);
		}

	}

	/**
	 * Chooses the next screen from "register_welcome". A missing key means "yes" and opens the
	 * welcome screen; an unreadable asset leaves the value empty and opens the login screen. The
	 * splash then finishes in both cases.
	 */
	public void dispatcherAty() {
		
		String register_welcome ="";
        try {
        	Properties props = new Properties(); 
        	try (InputStream in = this.getAssets().open("config.properties")) { props.load(in); }  
        	register_welcome = props.getProperty ("register_welcome","yes");
        	props.clear();
        } catch (Exception e) { 
        	e.printStackTrace();
        }
		Intent intent = new Intent();
		if(register_welcome.equals("yes"))
        {
			intent.setClass(this, KcWelcomeNewMainActivity.class);
        }else
        {
        	intent.setClass(this, KcWelcomeNewLoginActivity.class);
        }
		
		startActivity(intent);
		finish();
	}

	public void unRgisterGO() {
		setContentView(R.layout.splashregister);
		KcUserConfig.getDataString(mContext, "BASICBALANCE");
		// 1000 ms passes to showKC2011, which posts GOTO_KCMAIN with that delay.
		showKC2011(1000);
	}

	/**
	 * Rewrites these keys on every launch, so stored values always match the current resources and
	 * DfineAction fields. The one exception is the URI prefix, which is written only when the
	 * stored value is blank.
	 */
	private void initBaseDfineData() {
		SharedPreferences settings = mContext.getSharedPreferences(
				"PREFS_KC2011", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// 短信发送完成标识
		editor.putString("sms_sent", "xingchen_sms_sent");
		// 注册号 码
		editor.putString("phone_number_register",
				"xingchen_phone_number_register");
		// 短信接收确认
		editor.putString("sms_isreceivedsmsreceiver",
				"xingchen_sms_isreceivedsmsreceiver");
		// 自动注册短信内容标识符
		editor.putString("DfineAUTOREGMARK", DfineAction.AUTO_REG_MARK);
		// 授权
		editor.putString("DfineProjectAUTHORITY",
				getResources().getString(R.string.projectAUTHORITY));
		// 自动注册成功广播
		editor.putString("DfineACTION_AUTO_REGISTER_SUCCESS",
				"com.xingchen.succeed_register");
		// 当前版本
		editor.putString("DfineV", DfineAction.v);
		// 平台信息
		editor.putString("DfinePv",
				"android");
		// 品牌ID
		editor.putString("DfineBrandid", getResources().getString(
				R.string.brandid));
		// key
		editor.putString("DfineKey", getResources().getString(R.string.key));
		// 是否拨直接拨号
		editor.putBoolean("DfineDirectPhone", DfineAction.directphone);

		// Keeps any non-blank prefix already stored instead of replacing it with the resource
		// default.
		if (KcUserConfig.getDataString(mContext, "DfineUri_prefix").trim()
				.length() < 1) {
			// 请求行前缀
			editor.putString("DfineUri_prefix",
					getResources().getString(R.string.uri_prefix));
		}
		// 默认指令返回
		editor.putString("DfineDefaultResult",
				"{\"result\":-99,\"reason\":\"服务器异常,请稍后再试!\"}");

		// WAP计费URI前缀
		editor.putString("DfineWAPURI", getResources().getString(R.string.WAPURI));

		// 当前拨打电话action.
		editor.putString("DfineCURRENT_LOGD_CONTACTLISTACTION",
				"com.xingchen.currentloadcontentlistaction");
		// 联系人刷新
		editor.putString("DfineREFERSHLISTACTION",
				"com.xingchen.refreshlistaction");
		// 运行商号码段库
		editor.putString("DfinePhoneNumberUrl", DfineAction.phoneNumberUrl);
		// 通话记录刷新action
		editor.putString("DfineACTION_SHOW_CALLLOG",
				"com.xingchen.show.calllog");
		// 邀请好友现金
		editor.putString("DfineInvite", DfineAction.invite);
		// 标训产品
		editor.putString("DfineProduct", getResources().getString(R.string.product));
		// 跳转主界面Action
		editor.putString("DfineGoMainAction",
				getResources().getString(R.string.goMainAction));
		// 注册成功字符串记录
		editor.putString("DfineACTION_SENDSUCCESSREGITMSG",
				"com.xingchen.sendmsg");
		// 充值消息记录
		editor.putString("DfineACTION_RECHARGE_INFO",
				"com.xingchen.rechargeinfo");
		// 探测服务器开关
		editor.putBoolean("DfineIsOpenDetectionServer",
				DfineAction.isOpenDetectionServer);

		// 通话地址的URL
		editor.putString(
				"DfineAddrurl",
				"http://203.0.113.10:9999/addrok.html");

		editor.putString("DfineSHOWDIALOG",
				getResources().getString(R.string.ACTION_SHOW_DIALOG));
		editor.putString("DfineACTION_SHOW_NOTICE",
				"com.xingchen.shownotice");
		editor.putString("DfineACTION_LOAD_NOTICE",
				"com.xingchen.loadnotice");
		editor.putString("DfineSHOWNOTICEACTIVITY",
				getResources().getString(R.string.ACTION_SHOW_NOTICEACTIVITY));
		editor.putBoolean("DfineIsLoadRrechargePackage",
				DfineAction.isLoadRrechargePackage);
		editor.putString("DfineACTION_UPDATENOTICENUM",
				"com.xingchen.updatenoticenum");
		editor.putBoolean("Dfine_LoadPush", false);
		editor.putString("regsendmoney", "com.xingchen.regsendmoeny");
		editor.putInt("action_icon_drawablevalue", R.drawable.icon);
		editor.putInt("action_news_drawablevalue", R.drawable.kc_news);
		editor.putString("DfineACTION_UPDATEMORETIPSCONTENT",
				"com.xingchen.updateMoretipscontent");// 更多-提示信息。
		editor.putString("DfineACTION_UPDATEDIATIPSCONTENT",
				"com.xingchen.updateDiatipscontent");// 拨号-提示信息。
		editor.putInt("action_rawdial", R.raw.dialling_tone);
		editor.putString("DfineAlipayDownUrl",
				"http://wap.downloads.example/static/plugins/alipaymsp.apk");
		editor.putString("DfineNewKey", "YOUR_NEW_KEY");
		// commit() writes synchronously, so the keys are stored before onCreate goes on to routing
		// and the background loads.
		editor.commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * tm is the delay in milliseconds before GOTO_KCMAIN reaches handleBaseMessage.
	 */
	public void showKC2011(int tm) {
		mBaseHandler.sendEmptyMessageDelayed(GOTO_KCMAIN, tm);
	}

	public void SetFlipperView(int id) {
		mFlipper.startFlipping();
		mFlipper.setDisplayedChild(id);
		mFlipper.stopFlipping();
	}
}
