/*
 * Builds the settings screen of a calling app by reading on/off flags from the bundled
 * config.properties asset to decide which rows of the layout are shown, then attaching a click
 * listener to each row. Most listeners record an analytics event and check network availability,
 * and account actions also check the login state, before launching another activity or an HTML
 * page. Those page addresses come from stored user config, with a bundled asset as the fallback.
 * The auto-answer row instead flips a boolean kept both in a field and in KcUserConfig. onCreate
 * must run init before any listener can fire, and a registered broadcast lets other code close
 * this screen.
 */
package com.brasanix.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.KcBaseActivity;
import com.brasanix.KcBaseLibActivity;
import com.brasanix.KcHtmlActivity;
import com.brasanix.KcUtil;
import com.brasanix.commonlyused.KcCommStaticFunction;
import com.brasanix.recommend.KcMakeMoneyActivity;
import com.brasanix.view.KcDialSettingActivity;
import com.jzmob.appshop.views.JZADTabActivity;
import com.jzmob.common.bean.JZADBase;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.umeng.analytics.MobclickAgent;
import com.xingchen.R;

import it.sauronsoftware.base64.Base64;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings activity; the layout fields below are filled once in init and read afterwards by the
 * click listeners, the visibility helpers and onResume.
 */
public class KcSettingActivity extends KcBaseActivity {

	/**
	 * Log tag passed to CustomLog when a listener logs the address it is about to open.
	 */
	private String TAG = "KcSettingActivity";

	private TextView mAccountTextView, mTextWww;

	private LinearLayout mSetCheckMoneyLayout, mSetReisterLayout,
			mSetLoginLayout, mSetRebindLayout, mSetCallAnswerLayout,
			mSetCallDisplayLayout, mSetDefCallLayout,
			mSetCustomerServiceLayout, mSetUpgradeLayout, mSetGuanwangLayout,
			mSetAboutLayout, mSetHelpLayout, mSetPayLogLayout,
			mSetPayLogLineLayout, mSetAccountDetailsLayout,
			mSetAccountDetailsLineLayout, mSetCostInfoLayout,
			mSetRechargeInfoLayout, mSetCheckBillListLayout,
			mSetFindPwdLayout, mSetUpdatePwdLayout, mSetDialSettingLayout,
			mInfoLayout, setBackupLayout,jizhi_linelayout;

	private Button settingExitBtn;

	/**
	 * Mirror of the stored auto-answer preference: init loads it and the toggle listener flips it
	 * and writes it back, so while the screen lives the field and the stored value stay equal.
	 */
	private boolean autoanswerSwitch = false;
	private ImageView mImageAnswer;
	private TextView mTextSearch, mTextCalllog, mTextRegister,mTextBind,
			mTextCallDisplay, mTextDefCall, mTextPhone, mTextUpLine, mTextHelp,mTextCallAnswer,
			mTextAbout, mTextPrice, mTextRecharge, mTextFindPwd, mTextChangePwd, mTextSetDial;
	
	/** 基站联盟模块 */
	private LinearLayout setInviteLayout,more_jizhi_id;

	/**
	 * Order matters here: the title bar must exist before its text and left button are set, and
	 * init must run before onResume reads mAccountTextView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_layout_setting);

		initTitleNavBar();
		mTitleTextView.setText("设置");

		// A missing key yields "yes", but if opening or loading the asset throws, tab_setting
		// stays empty and the left navigation button is not shown.
		Properties properties = null;
		String tab_setting = "";
		try {
			properties = new Properties();
			// try-with-resources closes the asset stream even when load throws; the outer catch
			// then lets onCreate carry on with the default values.
			try (InputStream in = getAssets().open("config.properties")) { properties.load(in); }
			tab_setting = properties
					.getProperty("tab_setting", "yes");
			properties.clear();
			properties = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (tab_setting.equals("yes")) {
			showLeftNavaBtn();
		}

		// Configures the JZ push client with the stored user id and a fixed mode value before
		// starting it with initPush.
		JZADBase jzADBase = new JZADBase();
		jzADBase.setUsername(KcUserConfig.getDataString(mContext,
				"PREFS_ID_OF_KC"));
		jzADBase.setM("2");

		jzADBase.setAppid( "YOUR_JZ_APP_ID");
		jzADBase.initPush(mContext);
		
		/** 开始初始化界面 */
		init();
		// Registers this activity with the application so that KcApplication.exit, called from the
		// quit dialog, can close it together with the rest.
		KcApplication.getInstance().addActivity(this);

		bindCloseBroadcastReceiver();
		// One-time tip: the flag defaults to true, so the first visit while logged in shows the
		// dialog. The flag is written false right after the dialog is shown, whatever the user
		// picks, so later visits skip it unless something sets the flag true again.
		if (KcUserConfig.getDataBoolean(mContext,
				"UpdatePwdTip", true)
				&& isLogin()) {
			// The message puts the stored account id and the stored password on separate lines,
			// each after its label string, followed by a closing hint string.
			String updatePwdTipMsg = (getResources()
					.getString(R.string.text_account))
					+ KcUserConfig.getDataString(mContext,
							"PREFS_ID_OF_KC")
					+ "\n"
					+ getResources().getString(R.string.text_password)
					+ KcUserConfig.getDataString(mContext,
							"PREFS_PASSWORD_OF_KC")
					+ "\n"
					+ getResources().getString(R.string.text_normal_b);

			showYesNoDialog("修改密码", updatePwdTipMsg, "确定", "取消",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Confirm opens the password-change screen with isUpdatePwdTip set to
							// true; the cancel button is given no listener.
							Intent intent = new Intent();
							intent.setClass(mContext,
									KcUpdatePwdActivity.class);
							intent.putExtra("isUpdatePwdTip", true);
							startActivity(intent);
						}
					}, null);
			KcUserConfig.setData(mContext,
					"UpdatePwdTip", false);
		}

	}

	/**
	 * 绑定关闭的广播接收事件
	 */
	public void bindCloseBroadcastReceiver() {
		// Unregistering first keeps a repeated call from leaving an earlier receiver registered
		// alongside the new one.
		unregisterKcBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sangcall.action.closesettingview");
		// The receiver is kept in the inherited field, so the next call to unregisterKcBroadcast
		// can find this same instance.
		kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, filter);
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intentAction) {
		super.handleKcBroadcast(context, intentAction);
		finish();
	}

	/**
	 * Reads every row flag in one pass, then finds each row, attaches its listener and makes it
	 * VISIBLE only when its flag equals "yes". A key absent from the file defaults to "yes", but a
	 * failed asset read leaves every flag empty, which hides every flag-controlled row and the
	 * exit button. Example: serach_balance=no hides the balance row, while a file without that key
	 * shows it.
	 */
	private void init() {
		Properties properties = null;
		String serach_balance = "";
		String serach_calllog = "";
		String find_pw = "";
		String change_pw = "";
		String tariff_desc = "";
		String charge_desc = "";
		String setting_call = "";
		String reg_account = "";
		String switch_accnt = "";
		String bind_phone = "";
		String display_num = "";
		String setting_dial_mode = "";
		String services_line = "";
		String update_online = "";
		String wapsite = "";
		String about_content = "";
		String help_content = "";
		String exit_switch = "";

		try {
			properties = new Properties();
			try (InputStream in = getAssets().open("config.properties")) { properties.load(in); }

			serach_balance = properties.getProperty(
					"serach_balance", "yes");
			serach_calllog = properties.getProperty(
					"serach_calllog", "yes");
			find_pw = properties.getProperty("find_pw",
					"yes");
			change_pw = properties.getProperty(
					"change_pw", "yes");
			tariff_desc = properties.getProperty(
					"tariff_desc", "yes");
			charge_desc = properties.getProperty(
					"charge_desc", "yes");
			setting_call = properties.getProperty(
					"setting_call", "yes");
			reg_account = properties.getProperty(
					"reg_account", "yes");
			switch_accnt = properties.getProperty(
					"switch_accnt", "yes");
			bind_phone = properties.getProperty(
					"bind_phone", "yes");

			display_num = properties.getProperty(
					"display_num", "yes");
			setting_dial_mode = properties.getProperty(
					"setting_dial_mode", "yes");
			services_line = properties.getProperty(
					"services_line", "yes");
			update_online = properties.getProperty(
					"update_online", "yes");
			wapsite = properties.getProperty(
					"wapsite", "yes");
			about_content = properties.getProperty(
					"about_content", "yes");
			help_content = properties.getProperty(
					"help_content", "yes");
			exit_switch = properties.getProperty(
					"exit_switch", "yes");

			// Clearing and dropping the Properties is local cleanup only; the flags have already
			// been copied into the strings above.
			properties.clear();
			properties = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		settingExitBtn = (Button) findViewById(R.id.setting_exit_btn);
		// The listener is attached even when the button ends up GONE; a view that is gone receives
		// no taps.
		settingExitBtn.setOnClickListener(exitListenter);

		if (exit_switch.equals("yes")) {
			settingExitBtn.setVisibility(View.VISIBLE);
		} else {
			settingExitBtn.setVisibility(View.GONE);
		}

		// Contact backup, the JZ link row and the invite row have no config flag, so they keep
		// whatever visibility the layout gives them.
		setBackupLayout = (LinearLayout) findViewById(R.id.set_backup_contacts);
		setBackupLayout.setOnClickListener(backupContactListener);

		mSetCheckMoneyLayout = (LinearLayout) findViewById(R.id.set_check_money_id);
		mTextSearch = (TextView) findViewById(R.id.text_search);

		mSetCheckMoneyLayout.setOnClickListener(mSetCheckMoneyListener);

		if (serach_balance.equals("yes")) {
			mSetCheckMoneyLayout.setVisibility(View.VISIBLE);
		} else {
			mSetCheckMoneyLayout.setVisibility(View.GONE);
		}

		mSetCheckBillListLayout = (LinearLayout) findViewById(R.id.set_check_bill_list_id);
		mTextCalllog=(TextView) findViewById(R.id.text_calllog);

		mSetCheckBillListLayout.setOnClickListener(mSetCheckBillListListener);
		if (serach_calllog.equals("yes")) {
			mSetCheckBillListLayout.setVisibility(View.VISIBLE);
		} else {
			mSetCheckBillListLayout.setVisibility(View.GONE);
		}

		mSetFindPwdLayout = (LinearLayout) findViewById(R.id.set_find_pwd_id);
		mTextFindPwd=(TextView) findViewById(R.id.text_findpwd);

		mSetFindPwdLayout.setOnClickListener(mSetFindPwdListener);
		if (find_pw.equals("yes")) {
			mSetFindPwdLayout.setVisibility(View.VISIBLE);
		} else {
			mSetFindPwdLayout.setVisibility(View.GONE);
		}

		mSetUpdatePwdLayout = (LinearLayout) findViewById(R.id.set_update_pwd_id);
		mTextChangePwd=(TextView) findViewById(R.id.text_changepwd);
		
		mSetUpdatePwdLayout.setOnClickListener(mSetUpdatePwdListener);
		if (change_pw.equals("yes")) {
			mSetUpdatePwdLayout.setVisibility(View.VISIBLE);
		} else {
			mSetUpdatePwdLayout.setVisibility(View.GONE);
		}

		mSetPayLogLayout = (LinearLayout) findViewById(R.id.set_pay_log_id);
		mSetPayLogLineLayout = (LinearLayout) findViewById(R.id.set_pay_log_line_id);

		mSetPayLogLayout.setOnClickListener(mSetPayLogListener);

		mSetAccountDetailsLayout = (LinearLayout) findViewById(R.id.set_account_details_id);
		mSetAccountDetailsLineLayout = (LinearLayout) findViewById(R.id.set_account_details_line_id);
		mSetAccountDetailsLayout
				.setOnClickListener(mSetAccountDetailsListener);

		mSetCostInfoLayout = (LinearLayout) findViewById(R.id.set_cost_info_id);
		mTextPrice = (TextView) findViewById(R.id.text_price);
		mSetCostInfoLayout.setOnClickListener(mSetCostInfoListener);
		if (tariff_desc.equals("yes")) {
			mSetCostInfoLayout.setVisibility(View.VISIBLE);
		} else {
			mSetCostInfoLayout.setVisibility(View.GONE);
		}

		mSetRechargeInfoLayout = (LinearLayout) findViewById(R.id.set_recharge_info_id);
		mTextRecharge=(TextView) findViewById(R.id.text_recharge);
		
		mSetRechargeInfoLayout.setOnClickListener(mSetRechargeInfoListener);
		if (charge_desc.equals("yes")) {
			mSetRechargeInfoLayout.setVisibility(View.VISIBLE);
		} else {
			mSetRechargeInfoLayout.setVisibility(View.GONE);
			if (tariff_desc.equals("no")) {
			}
		}

		mSetCallAnswerLayout = (LinearLayout) findViewById(R.id.set_dial_answer_id);
		mImageAnswer = (ImageView) findViewById(R.id.set_answer_image_id);
		// The preference defaults to true, so auto answer is on until the user turns it off; the
		// image is chosen from the stored state.
		autoanswerSwitch = KcUserConfig.getDataBoolean(mContext,
				KcUserConfig.JKEY_SETTING_AUTO_ANSWER, true);
		mImageAnswer
				.setImageResource(autoanswerSwitch ? R.drawable.answer_yes
						: R.drawable.answer_no);
		mSetCallAnswerLayout.setOnClickListener(mSetCallAnswerListener);

		mSetDialSettingLayout = (LinearLayout) findViewById(R.id.set_dial_setting);
		mTextSetDial=(TextView) findViewById(R.id.text_dial_setting);
		
		mSetDialSettingLayout.setOnClickListener(mSetDialSettingListener);
		if (setting_call.equals("yes")) {
			mSetDialSettingLayout.setVisibility(View.VISIBLE);
		} else {
			mSetDialSettingLayout.setVisibility(View.GONE);
		}

		mSetReisterLayout = (LinearLayout) findViewById(R.id.set_register_id);
		mTextRegister=(TextView) findViewById(R.id.text_register);
		
		mSetReisterLayout.setOnClickListener(mSetReisterListener);
		if (reg_account.equals("yes")) {
			mSetReisterLayout.setVisibility(View.VISIBLE);
		} else {
			mSetReisterLayout.setVisibility(View.GONE);
		}

		mAccountTextView = (TextView) findViewById(R.id.accounttext);
		mSetLoginLayout = (LinearLayout) findViewById(R.id.set_login_id);
		mSetLoginLayout.setOnClickListener(mSetLoginListener);
		if (switch_accnt.equals("yes")) {
			mSetLoginLayout.setVisibility(View.VISIBLE);
		} else {
			mSetLoginLayout.setVisibility(View.GONE);
		}

		mSetRebindLayout = (LinearLayout) findViewById(R.id.set_bind_phone_id);
		mTextBind=(TextView) findViewById(R.id.text_bind);
		
		mSetRebindLayout.setOnClickListener(mSetRebindListener);
		if (bind_phone.equals("yes")) {
			mSetRebindLayout.setVisibility(View.VISIBLE);
		} else {
			mSetRebindLayout.setVisibility(View.GONE);
		}

		mSetCallDisplayLayout = (LinearLayout) findViewById(R.id.set_call_disp_id);
		mTextCallDisplay=(TextView) findViewById(R.id.text_call_disp);
		
		mSetCallDisplayLayout.setOnClickListener(mSetCallDisplayListener);
		if (display_num.equals("yes")) {
			mSetCallDisplayLayout.setVisibility(View.VISIBLE);
		} else {
			mSetCallDisplayLayout.setVisibility(View.GONE);
		}

		mSetDefCallLayout = (LinearLayout) findViewById(R.id.set_def_call_id);
		mTextDefCall=(TextView) findViewById(R.id.text_def_call);
		
		mSetDefCallLayout.setOnClickListener(mSetDefCallListener);
		if (setting_dial_mode.equals("yes")) {
			mSetDefCallLayout.setVisibility(View.VISIBLE);
		} else {
			mSetDefCallLayout.setVisibility(View.GONE);
		}

		mSetCustomerServiceLayout = (LinearLayout) findViewById(R.id.set_customerservice_id);
		mTextPhone=(TextView) findViewById(R.id.text_phone);
		
		mSetCustomerServiceLayout.setOnClickListener(mSetCustomerServiceListener);
		if (services_line.equals("yes")) {
			mSetCustomerServiceLayout.setVisibility(View.VISIBLE);
		} else {
			mSetCustomerServiceLayout.setVisibility(View.GONE);
		}

		mSetUpgradeLayout = (LinearLayout) findViewById(R.id.set_upgrade_id);
		mTextUpLine=(TextView) findViewById(R.id.text_upline);
		
		mSetUpgradeLayout.setOnClickListener(mSetUpgradeListener);
		if (update_online.equals("yes")) {
			mSetUpgradeLayout.setVisibility(View.VISIBLE);
		} else {
			mSetUpgradeLayout.setVisibility(View.GONE);
		}

		mSetGuanwangLayout = (LinearLayout) findViewById(R.id.set_guanwang_id);
		mTextWww=(TextView) findViewById(R.id.text_www);
		
		mSetGuanwangLayout.setOnClickListener(mSetGuanwangListener);
		if (wapsite.equals("yes")) {
			mSetGuanwangLayout.setVisibility(View.VISIBLE);
		} else {
			mSetGuanwangLayout.setVisibility(View.GONE);
		}

		mSetAboutLayout = (LinearLayout) findViewById(R.id.set_about_id);
		mTextAbout=(TextView) findViewById(R.id.text_about);
		
		mSetAboutLayout.setOnClickListener(mSetAboutListener);
		if (about_content.equals("yes")) {
			mSetAboutLayout.setVisibility(View.VISIBLE);
		} else {
			mSetAboutLayout.setVisibility(View.GONE);
		}
		
		more_jizhi_id = (LinearLayout) findViewById(R.id.more_jizhi_id);
		jizhi_linelayout = (LinearLayout) findViewById(R.id.jizhi_linelayout);
		
		// 点击跳转至基站联盟地址
		more_jizhi_id.setOnClickListener(mMoreJizhiListener);
		
		// 点击赚现金
		setInviteLayout = (LinearLayout) findViewById(R.id.set_Invite_id);
		
		// 赚现金
		setInviteLayout.setOnClickListener(mMoreInviteListener);

		mSetHelpLayout = (LinearLayout) findViewById(R.id.set_help_id);
		mTextHelp=(TextView) findViewById(R.id.text_help);
		
		mSetHelpLayout.setOnClickListener(mSetHelpListener);
		if (help_content.equals("yes")) {
			mSetHelpLayout.setVisibility(View.VISIBLE);
		} else {
			mSetHelpLayout.setVisibility(View.GONE);
		}

		// These run last because they change the visibility of rows found above, and they read
		// stored user config rather than config.properties.
		setLayoutAccountDetailsPay();
		setLayoutPayLogPay();
	}

	/**
	 * Hides the account-details row and its separator line unconditionally, so taps cannot reach
	 * that row's listener from this layout.
	 */
	public void setLayoutAccountDetailsPay() {
		mSetAccountDetailsLayout.setVisibility(View.GONE);
		mSetAccountDetailsLineLayout.setVisibility(View.GONE);
	}

	/**
	 * Shows the pay-log row and its separator only when the stored pay_onshow value is "yes" in
	 * any letter case. For example, "YES" shows both, while "no" or an empty value hides both.
	 */
	public void setLayoutPayLogPay() {
		if (KcUserConfig.getDataString(mContext, "pay_onshow")
				.equalsIgnoreCase("yes")) {
			mSetPayLogLayout.setVisibility(View.VISIBLE);
			mSetPayLogLineLayout.setVisibility(View.VISIBLE);
		} else {
			mSetPayLogLayout.setVisibility(View.GONE);
			mSetPayLogLineLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on every return to the screen, so a login or account switch made in another activity
	 * appears here without recreating the screen.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		if (isLogin()) {
				mAccountTextView.setText(KcUserConfig.getDataString(mContext,
						"jkey_logintitle"));
		} else {
			mAccountTextView.setText("登录帐号");
		}
	}

	// 赚现金点击事件
	private View.OnClickListener mMoreInviteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Opens the earn-cash screen directly, with no network, login or analytics step,
			// unlike the account rows.
			Intent intent = new Intent();
			
			intent.setClass(mContext, KcMakeMoneyActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Quit confirmation: confirm clears the stored password, sets the logout flag, asks the
	 * application to exit and then calls PostCountAction. The cancel button is given no listener.
	 */
	private View.OnClickListener exitListenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showYesNoDialog(
					getResources().getString(R.string.lb_alter),
					getResources().getString(R.string.setting_logoutsoft), "确定",
					"取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface arg0, int arg1) {
							KcUserConfig
									.setData(
											mContext,
											"PREFS_PASSWORD_OF_KC",
											"");
							KcUserConfig
									.setData(
											mContext,
											KcUserConfig.JKEY_ISLOGOUTBUTTON,
											true);
							KcApplication.getInstance()
									.exit();
							KcUtil.PostCountAction(mContext);
						}
					}, null);

		}
	};

	/**
	 * Balance query: logs the event first, then needs both the network and a true result from
	 * isLogin with the balance prompt before it opens the balance screen. When offline it only
	 * shows a short toast.
	 */
	private View.OnClickListener mSetCheckMoneyListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hhCheckAccount");
			if (KcNetWorkTools.isNetworkAvailable(mContext)) {
				if (isLogin(R.string.seach_balance_login_prompt)) {
					Intent intent = new Intent();
					intent.setClass(mContext,
							KcSearchBalanceActivity.class);
					startActivity(intent);
				}
			} else {
				mToast.show(
						getResources()
								.getString(
										R.string.not_network_connon_msg),
						Toast.LENGTH_SHORT);
			}

		}
	};

	/**
	 * Contact backup logs its event and needs the network, but it does not check the login state.
	 */
	private View.OnClickListener backupContactListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "goContactBackUpClick"); // 统计联系人备份

			if (KcNetWorkTools.isNetworkAvailable(mContext)) {
				Intent intent = new Intent(mContext, KcBakContactActivity.class);
				startActivity(intent);
			} else {
				mToast.show(getResources()
						.getString(R.string.not_network_connon_msg),
						Toast.LENGTH_SHORT);
			}

		}
	};

	/**
	 * Opens the JZ ad tab screen directly, with no network check and no analytics event.
	 */
	private View.OnClickListener mMoreJizhiListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(KcSettingActivity.this,
					JZADTabActivity.class);
			mContext.startActivity(intent);
		}
	};


	/**
	 * Call-log query: when online and isLogin returns true, it records action 1073 stamped with
	 * the current time in whole seconds, then hands the query to KcCommStaticFunction instead of
	 * opening a screen here. Integer division truncates, so 12345678 ms becomes 12345.
	 */
	private View.OnClickListener mSetCheckBillListListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hiCheckDialList");
			if (KcNetWorkTools.isNetworkAvailable(mContext)) {
				if (isLogin(R.string.seach_bill_login_prompt)) {
					Resource.appendJsonAction(
							1073, System
									.currentTimeMillis() / 1000);

					KcCommStaticFunction.QueyAllCallLog(mContext);
				}
			} else {
				mToast.show(
						getResources()
								.getString(
										R.string.not_network_connon_msg),
						Toast.LENGTH_SHORT);
			}

		}
	};

	/**
	 * 找回密码
	 * 
	 */
	private View.OnClickListener mSetFindPwdListener = new View.OnClickListener() {

		// Password recovery needs the network but has no login check.
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hjFindPsw");
			if (KcNetWorkTools.isNetworkAvailable(mContext)) {
				Intent intent = new Intent();
				intent.setClass(mContext, KcFindPwdActivity.class);
				startActivity(intent);
			} else {
				mToast.show(
						getResources()
								.getString(
										R.string.not_network_connon_msg),
						Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * 修改密码
	 * 
	 */
	private View.OnClickListener mSetUpdatePwdListener = new View.OnClickListener() {

		// Password change needs both the network and a true result from isLogin with the
		// update-password prompt.
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "h3GhangePsw");
			if (KcNetWorkTools.isNetworkAvailable(mContext)) {
				if (isLogin(R.string.update_pwd_login_prompt)) {
					Intent intent = new Intent();
					intent.setClass(mContext, KcUpdatePwdActivity.class);
					startActivity(intent);
				}
			} else {
				mToast.show(
						getResources()
								.getString(
										R.string.not_network_connon_msg),
						Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * 充值记录
	 * 
	 */
	private View.OnClickListener mSetPayLogListener = new View.OnClickListener() {

		// Opens the address stored under pay_log in KcHtmlActivity with flag "false" and a title
		// built from the product name plus a fixed suffix. The row needs the network but has no
		// login check.
		@Override
		public void onClick(View v) {

			if (KcNetWorkTools.isNetworkAvailable(mContext)) {

				Intent intent = new Intent();

				String urlTo = KcUserConfig.getDataString(mContext,
						"pay_log");
				// Logging the target first makes an empty stored pay_log value visible in the log
				// before the page opens.
				CustomLog.i(TAG, "urlTo=" + urlTo);
				intent.putExtra("flag", "false");
				intent.putExtra("url", urlTo);
				intent.putExtra(
						"title",
						getResources().getString(R.string.product)
								+ " 充值记录");
				intent.setClass(mContext, KcHtmlActivity.class);
				startActivity(intent);

			} else {
				mToast.show(
						getResources()
								.getString(
										R.string.not_network_connon_msg),
						Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * 收支明细
	 * 
	 */
	private View.OnClickListener mSetAccountDetailsListener = new View.OnClickListener() {

		// Follows the same pattern as the pay log but uses the address stored under
		// account_details. setLayoutAccountDetailsPay always hides this row.
		@Override
		public void onClick(View v) {

			if (KcNetWorkTools.isNetworkAvailable(mContext)) {
				Intent intent = new Intent();

				String urlTo = KcUserConfig.getDataString(mContext,
						"account_details");
				CustomLog.i(TAG, "urlTo=" + urlTo);
				intent.putExtra("flag", "false");
				intent.putExtra("url", urlTo);
				intent.putExtra(
						"title",
						getResources().getString(R.string.product)
								+ " 收支明细");
				intent.setClass(mContext, KcHtmlActivity.class);
				startActivity(intent);

			} else {
				mToast.show(
						getResources()
								.getString(
										R.string.not_network_connon_msg),
						Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * 资费说明
	 * 
	 */
	private View.OnClickListener mSetCostInfoListener = new View.OnClickListener() {

		// Works without a network check. An empty stored address falls back to the bundled
		// price.html asset, and an empty stored title falls back to a fixed one, so the page gets
		// both a source and a title.
		@Override
		public void onClick(View v) {

			MobclickAgent.onEvent(mContext, "hlCostDetails");

			String urlTo = KcUserConfig.getDataString(mContext,
					"jkey_pricecontent");
			if (urlTo.length() == 0)
				urlTo = "file:///android_asset/price.html";

			Intent intent = new Intent();
			intent.putExtra("flag", "true");

			intent.putExtra("url", urlTo);
			String title = KcUserConfig.getDataString(mContext,
					"jkey_pricetitle");
			if (title.length() > 0) {
				intent.putExtra("title", KcUserConfig.getDataString(
						mContext, "jkey_pricetitle"));
			} else {
				intent.putExtra("title", "资费说明");
			}
			intent.setClass(mContext, KcHtmlActivity.class);
			startActivity(intent);

		}
	};

	/**
	 * 充值说明
	 * 
	 */
	private View.OnClickListener mSetRechargeInfoListener = new View.OnClickListener() {

		// Uses the same fallback scheme as the cost row, with recharge.html and the recharge title
		// keys, and also passes flag "true".
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hmRechargeDetails");

			String urlTo = KcUserConfig.getDataString(mContext,
					"jkey_rechargecontent");
			if (urlTo.length() == 0)
				urlTo = "file:///android_asset/recharge.html";

			Intent intent = new Intent();
			intent.putExtra("flag", "true");
			intent.putExtra("url", urlTo);

			String rechargetitle = KcUserConfig.getDataString(
					mContext, "jkey_rechargetitle");
			if (rechargetitle.length() > 0) {
				intent.putExtra("title", KcUserConfig.getDataString(
						mContext, "jkey_rechargetitle"));
			} else {
				intent.putExtra("title", "充值说明");
			}
			intent.setClass(mContext, KcHtmlActivity.class);
			startActivity(intent);

		}
	};

	/**
	 * 注册
	 * 
	 */
	private View.OnClickListener mSetReisterListener = new View.OnClickListener() {

		// Registration needs the network but has no login check; it records action 1001 with the
		// current time in seconds before it opens the register screen.
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hnRegister");
			if (KcNetWorkTools.isNetworkAvailable(mContext)) {
				Resource.appendJsonAction(1001,
						System.currentTimeMillis() / 1000);
				Intent intent = new Intent();
				intent.setClass(mContext, KcRegisterActivity.class);
				startActivity(intent);

			} else {
				mToast.show(
						getResources()
								.getString(
										R.string.not_network_connon_msg),
						Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * 登录/切换帐号
	 * 
	 */
	private View.OnClickListener mSetLoginListener = new View.OnClickListener() {

		// Login or account switch needs only the network; onResume refreshes this row's account
		// text after the user returns.
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hoLoginAccount");
			if (KcNetWorkTools.isNetworkAvailable(mContext)) {
				Intent intent = new Intent();
				intent.setClass(mContext, KcLoginActivity.class);
				startActivity(intent);

			} else {
				mToast.show(
						getResources()
								.getString(
										R.string.not_network_connon_msg),
						Toast.LENGTH_SHORT);
			}

		}
	};

	/**
	 * 重新绑定手机号
	 * 
	 */
	private View.OnClickListener mSetRebindListener = new View.OnClickListener() {

		// Rebinding the phone number needs both the network and a true result from isLogin with
		// the bind prompt.
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hpBindPhone");
			if (KcNetWorkTools.isNetworkAvailable(mContext)) {
				if (isLogin(R.string.bind_phone_login_prompt)) {
					Intent intent = new Intent();
					intent.setClass(mContext, KcRebindActivity.class);
					startActivity(intent);

				}
			} else {
				mToast.show(
						getResources()
								.getString(
										R.string.not_network_connon_msg),
						Toast.LENGTH_SHORT);
			}

		}
	};

	/**
	 * 主叫号码显示
	 * 
	 */
	private View.OnClickListener mSetCallDisplayListener = new View.OnClickListener() {

		// Caller-number display needs both the network and a true result from isLogin with the
		// display prompt.
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hqShowNumSetting");
			if (KcNetWorkTools.isNetworkAvailable(mContext)) {
				if (isLogin(R.string.call_display_login_prompt)) {
					Intent intent = new Intent();
					intent.setClass(mContext, KcCallDisplayActivity.class);
					startActivity(intent);

				}
			} else {
				mToast.show(
						getResources()
								.getString(
										R.string.not_network_connon_msg),
						Toast.LENGTH_SHORT);
			}

		}
	};

	/**
	 * 来电自动接听
	 * 
	 */
	private View.OnClickListener mSetCallAnswerListener = new View.OnClickListener() {

		// Flips the field, saves it, then swaps the image. For example, true becomes false,
		// answer_no is shown, and the next init reads false back from storage.
		@Override
		public void onClick(View v) {
			autoanswerSwitch = !autoanswerSwitch;
			KcUserConfig
					.setData(mContext,
							KcUserConfig.JKEY_SETTING_AUTO_ANSWER,
							autoanswerSwitch);
			mImageAnswer
					.setImageResource(autoanswerSwitch ? R.drawable.answer_yes
							: R.drawable.answer_no);
		}
	};

	/**
	 * 拨号设置
	 * 
	 */
	private View.OnClickListener mSetDialSettingListener = new View.OnClickListener() {

		// Opens dial settings directly, with no network, login or analytics step.
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, KcDialSettingActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * 设置默认拨号方式
	 * 
	 */
	private View.OnClickListener mSetDefCallListener = new View.OnClickListener() {

		// Opens the default call-mode screen directly, again with no network, login or analytics
		// step.
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, KcDefCallActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * 客服热线
	 * 
	 */
	private View.OnClickListener mSetCustomerServiceListener = new View.OnClickListener() {

		// Logs the hotline event and opens the customer service screen without any network check.
		@Override
		public void onClick(View v) {

			MobclickAgent.onEvent(mContext, "hwHotLine");

			Intent intent = new Intent();
			intent.setClass(mContext, KcCustomerServiceActivity.class);
			startActivity(intent);

		}
	};

	/**
	 * 更新
	 * 
	 */
	private View.OnClickListener mSetUpgradeListener = new View.OnClickListener() {

		// Logs the upgrade event and opens the upgrade screen with no network check in this
		// listener.
		@Override
		public void onClick(View v) {

			MobclickAgent.onEvent(mContext, "hsOnlickUpdate");

			Intent intent = new Intent();
			intent.setClass(mContext, KcUpgradeActivity.class);
			startActivity(intent);

		}
	};

	/**
	 * 官网
	 * 
	 */
	private View.OnClickListener mSetGuanwangListener = new View.OnClickListener() {

		// Needs the network, then opens the address from the WAPURI string resource in an external
		// viewer through ACTION_VIEW. The opened address carries none of the account values read
		// just below.
		@Override
		public void onClick(View v) {

			MobclickAgent.onEvent(mContext, "htOfficeWebsite");

			if (KcNetWorkTools.isNetworkAvailable(mContext)) {
				Intent intent = new Intent();

				String userid = KcUserConfig.getDataString(mContext,
						"PREFS_ID_OF_KC");
				String userkey = KcMd5.md5(KcUserConfig.getDataString(
						mContext, "PREFS_PASSWORD_OF_KC"));
				String tagurl = "index.php";
				tagurl = Base64.encode(tagurl);

				KcMd5.md5(userid + userkey
						+ tagurl);

				String urlTo = getResources().getString(R.string.WAPURI);

				CustomLog.i(TAG, "urlTo=" + urlTo);
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(urlTo);
				intent.setData(content_url);
				startActivity(intent);
			} else {
				mToast.show(
						getResources()
								.getString(
										R.string.not_network_connon_msg),
						Toast.LENGTH_SHORT);
			}

		}
	};

	/**
	 * 关于我们
	 * 
	 */
	private View.OnClickListener mSetAboutListener = new View.OnClickListener() {

		// Logs the event and opens the about screen with no network check.
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "huAboutUs");

			Intent intent = new Intent(mContext, KcAboutActivity.class);
			startActivity(intent);

		}
	};

	/**
	 * 帮助说明
	 * 
	 */
	private View.OnClickListener mSetHelpListener = new View.OnClickListener() {

		// Falls back to the bundled help.html when no address is stored. Unlike the cost and
		// recharge rows, it passes the stored title as it is, even when that title is empty, and
		// it uses flag "false".
		@Override
		public void onClick(View v) {

			MobclickAgent.onEvent(mContext, "hvHelpCenter");

			String urlTo = KcUserConfig.getDataString(mContext,
					"jkey_helpcontent");
			if (urlTo.length() == 0)
				urlTo = "file:///android_asset/help.html";

			Intent intent = new Intent();
			intent.putExtra("flag", "false");
			intent.putExtra("url", urlTo);

			intent.putExtra("title", KcUserConfig.getDataString(
					mContext, "jkey_helptitle"));
			intent.setClass(mContext, KcHtmlActivity.class);
			startActivity(intent);

		}
	};

}
