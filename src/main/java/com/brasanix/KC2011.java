/*
 * Runs the app's main tabbed screen: it builds a dial tab, a contacts tab and, depending on flags
 * in config.properties, a recharge tab and a more/settings tab, and it shows or hides those tab
 * indicators when the hosted screens report number-input changes. On creation it starts
 * KcCoreService with a system-message request, which also carries the stored recharge card list.
 * The overriding handleKcBroadcast parses the JSON reply into KcUserConfig preferences and
 * statics, queues unread notices for handleBaseMessage, and matches returned order results against
 * the stored pipe-separated order, card and password lists. It then broadcasts
 * com.xingchen.succeed_getorderlist, and the succeedGetOrderList receiver reads the shared
 * return_* statics, shows a summary dialog and clears them. Tab indices are fixed by the order in
 * getLayout, and every visibility toggle relies on that order.
 */
package com.brasanix;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.brasanix.contacts.KcContactsCollectionActivity;
import com.brasanix.contacts.KcContactsListActivity;
import com.brasanix.recharge.KcRechargeMain;
import com.brasanix.service.KcSettingActivity;
import com.brasanix.ui.KcDialogActivity;
import com.brasanix.ui.KcMoreActivity;
import com.brasanix.view.IKcInputNumberListener;
import com.brasanix.view.IKcOnTabReselectListener;
import com.brasanix.view.KcDialActivity;
import com.gl.softphone.SoftManager;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcUpdateAPK;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.umeng.analytics.MobclickAgent;
import com.xingchen.R;

import java.io.InputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class KC2011 extends KcBaseLibTabActivity implements
		IKcInputNumberListener {
	private static final String TAG = "KcActivityMain";
	/**
	 * Bound to this activity when it is constructed; used as the context for dialogs, preferences
	 * and intents throughout, including inside receivers and listeners.
	 */
	private Context mContext = this;
	private LayoutInflater mInflater = null;
	private View dialView = null;
	/**
	 * The two what codes for mBaseHandler messages; handleBaseMessage switches on them.
	 */
	private final int MSG_UPDATE = 0;
	private final int MSG_SHOW_NOTICES = 1;
	/**
	 * Static reference set at the very start of onCreate; changeListener uses it as the context
	 * for analytics events.
	 */
	public static Context inputThis;
	/**
	 * Stays "valid" until onDestroy; the delayed notice message checks it so nothing is launched
	 * from a destroyed activity.
	 */
	String mActivityStatu="valid";
	/**
	 * Both filled from the first element of the sip_port and sip_addr arrays in the reply, then
	 * stored together as "addr:port" under sipAddr.
	 */
	String sip_port = "";
	String sip_addr = "";
	public static final String RECHARGE = "recharge";
	public static final String CONTACT = "contact";
	public static final String MORE = "more";
	public static final String DIAL = "dial";
	/**
	 * Static so the static changeTab can reach it; it stays null until onCreate assigns it.
	 */
	private static TabHost tabHost = null;
	public static View dialTabView = null;
	public static View contactsTabView = null;
	public static boolean isEnterCallScreen = false;
	private ImageButton tab_call_image_button;
	private LinearLayout tab_call_layout, tab_add_contact_laout;
	private TabWidget tabWidget;
	private String link;
	ContentResolver mContentResolver;
	/**
	 * Fires after handleKcBroadcast has filled the return_* statics from an order_list reply, and
	 * turns them into a user dialog.
	 */
	BroadcastReceiver succeedGetOrderList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			CustomLog.i(TAG, "KcUserConfig.showOrderNum="+KcUserConfig.showOrderNum);
       
			// When showOrderNum is 1, the stored order, card and password preferences are emptied.
			// The next getbocast call then encodes an empty ORDERCARD.
			if(KcUserConfig.showOrderNum==1){
				KcUserConfig.showOrderNum = 0 ;
				KcUserConfig.setData(mContext, "ORDERID", "");
				KcUserConfig.setData(mContext, "ORDERCARD", "");
				KcUserConfig.setData(mContext, "ORDERPWD", "");
			}
			CustomLog.i(TAG, KcUserConfig.return_UID_false.length() + "+"+KcUserConfig.return_UID_true.length());
			// The branch depends on which card lists are non-empty. One success plus one failure
			// gives the combined message, only successes or only failures get their own message,
			// and two empty lists show nothing.
			if (KcUserConfig.return_UID_false.length() > 0
					&& KcUserConfig.return_UID_true.length() > 0) { // both successful and failed cards
			    
				// The outer test already requires return_UID_true to be non-empty, so this test
				// passes whenever the branch is reached.
				if (KcUserConfig.return_UID_true_string.length() != 0
						|| KcUserConfig.return_UID_true.length() != 0) {

					new CustomDialog.Builder(mContext)
							.setTitle(getResources().getString(R.string.lb_alter))
							.setMessage(
									 "尊敬的用户,你刚提交的充值卡号为:"+KcUserConfig.return_UID_true_string 
									 		+"\n"+KcUserConfig.return_UID_false_string)
							.setPositiveButton(
									getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									})
							.setNegativeButton(
									getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}).create().show();
					// All six statics are reset after the dialog is shown, so a repeated broadcast
					// with no new reply shows nothing.
					KcUserConfig.return_UID_true_string="";
					KcUserConfig.return_UID_false_string="";
					KcUserConfig.return_UID_false = "";
					KcUserConfig.return_UID_true = "";
					KcUserConfig.return_PWD_false = "";
					KcUserConfig.return_PWD_true = "";
				}

			} else if (KcUserConfig.return_UID_false.length() == 0
					&& KcUserConfig.return_UID_true.length() > 0) { // only successful cards
				// If the display string is empty, no dialog is shown and the statics stay as they
				// are until the next order-list reply resets them.
				if (KcUserConfig.return_UID_true_string.length() != 0) {
					new CustomDialog.Builder(mContext)
							.setTitle(getResources().getString(R.string.lb_alter))
							.setMessage(
									"尊敬的用户,你刚提交的充值"
											+ KcUserConfig.return_UID_true_string)
							.setPositiveButton(
									getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									})
							.setNegativeButton(
									getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}).create().show();
					KcUserConfig.return_UID_true_string="";
					KcUserConfig.return_UID_false_string="";
					KcUserConfig.return_UID_false = "";
					KcUserConfig.return_UID_true = "";
					KcUserConfig.return_PWD_false = "";
					KcUserConfig.return_PWD_true = "";
				}
			} else if (KcUserConfig.return_UID_false.length() > 0
					&& KcUserConfig.return_UID_true.length() == 0) { // only failed cards
				// Same pattern for the failure-only case: the dialog text and the reset both
				// depend on return_UID_false_string being non-empty.
				if (KcUserConfig.return_UID_false_string.length() != 0) {
					new CustomDialog.Builder(mContext)
							.setTitle(getResources().getString(R.string.lb_alter))
							.setMessage(
									"尊敬的用户,你刚提交的充值"
											+ KcUserConfig.return_UID_false_string)
							.setPositiveButton(
									getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									})
							.setNegativeButton(
									getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}).create().show();
					KcUserConfig.return_UID_true_string="";
					KcUserConfig.return_UID_false_string="";
					KcUserConfig.return_UID_false = "";
					KcUserConfig.return_UID_true = "";
					KcUserConfig.return_PWD_false = "";
					KcUserConfig.return_PWD_true = "";
				}
			}
        }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before anything else so that inputThis is available to tab-change callbacks
		// fired during setup.
		inputThis = this;
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set, so this call has
		// to precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kc_tab_main);
		// Shows the stored login message Resource.loginmsg whenever com.xingchen.sendmsg is
		// broadcast; SuccessRegisterOkBtnListener clears that message on OK.
		msgReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				showMessageDialog(getResources().getString(
						R.string.lb_alter), Resource.loginmsg,new SuccessRegisterOkBtnListener());
			}
	    };
	    
	    IntentFilter fileFilter = new IntentFilter();
	    fileFilter.addAction("com.xingchen.sendmsg");
	    registerReceiver(msgReceiver,fileFilter);
	    Intent startIntent = getIntent();
	    // Forwards the launching intent's isNormalFlow flag in a succeed_register broadcast. The
	    // flag defaults to true when the extra is absent.
	    Intent intent = new Intent();
	    intent.setAction("com.xingchen.succeed_register");
	    intent.putExtra("isNormalFlow", startIntent.getBooleanExtra("isNormalFlow", true));
	    sendBroadcast(intent);
	    
	    tab_call_layout = (LinearLayout) findViewById(R.id.tab_call_layout);
	    tab_call_image_button = (ImageButton) findViewById(R.id.tab_call_image_button);
	    tab_add_contact_laout = (LinearLayout) findViewById(R.id.tab_add_contact_laout);
	    // The call button only broadcasts com.xingchen.dial.call; this class does not handle that
	    // action itself.
	    tab_call_image_button.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	        	sendBroadcast(new Intent("com.xingchen.dial.call"));
	            
	        }
	    });
	    // Restores every tab indicator, hides the call bar and switches to the contacts tab at
	    // index 1. The more tab sits at index 3 when recharge exists and at index 2 otherwise.
	    // Example: tab_charge "no" and tab_more "yes" make the more tab index 2.
	    tab_add_contact_laout.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	        	String tab_charge = "";
				String tab_more = "";
				// If config.properties cannot be read, both flags stay "" rather than "yes", so
				// the optional tab indicators are left untouched.
				try {
					Properties properties = new Properties();
					try (InputStream in = getAssets().open("config.properties")) { properties.load(in); }
					tab_charge = properties.getProperty("tab_charge", "yes");
					tab_more = properties.getProperty("tab_more", "yes");
					properties.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        	tabWidget.getChildTabViewAt(0).setVisibility(View.VISIBLE);
	            tabWidget.getChildTabViewAt(1).setVisibility(View.VISIBLE);
	            if(tab_charge.equals("yes"))
	            	tabWidget.getChildTabViewAt(2).setVisibility(View.VISIBLE);
	            if(tab_more.equals("yes"))
	            	tabWidget.getChildTabViewAt(tab_charge.equals("yes") ? 3 : 2).setVisibility(View.VISIBLE);
	            tab_call_layout.setVisibility(View.GONE);
				changeTab(1);
	        }
	    });
		// tabHost must be assigned before getLayout, because getLayout adds all the tabs through
		// it.
		tabHost = getTabHost();
		tabWidget = getTabWidget();
		getLayout(R.layout.tab_indicator);
		tabHost.setOnTabChangedListener(new changeListener());
		// Runs after getLayout so the shared background is applied to every indicator that was
		// actually added.
		for (int i = 0, j = tabWidget.getTabCount(); i < j; ++i) {
			tabWidget.getChildAt(i).setBackgroundResource(
					R.drawable.kc_tab_bg);
		}
		tabHost.setCurrentTab(0);
		// Registered before getbocast starts the service request, so the order-list broadcast from
		// the reply is not missed.
		IntentFilter getCardfileFilter = new IntentFilter();
		getCardfileFilter.addAction("com.xingchen.succeed_getorderlist");
		registerReceiver(succeedGetOrderList, getCardfileFilter);
		mContentResolver = getContentResolver();
		getbocast();
		// An optional messagelink extra from the launching intent is handed to
		// KcUtil.showActivity_nostart only when it is non-empty.
		link = startIntent.getStringExtra("messagelink");
		if (link != null && link.length() > 0) {
			KcUtil.showActivity_nostart(link, mContext);
		}
		
		// Adds this activity to the application's list kept by KcApplication.
		KcApplication.getInstance().addActivity(this);
		// Uses whatever UpgradeUrl was set before this screen opened, because getbocast's reply
		// arrives later. A URL of more than five characters posts MSG_UPDATE, which
		// handleBaseMessage turns into the upgrade dialog.
		if(KcUserConfig.UpgradeUrl != null && KcUserConfig.UpgradeUrl.length() > 5)
			mBaseHandler.sendEmptyMessage(MSG_UPDATE);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks the activity invalid before the delayed MSG_SHOW_NOTICES can arrive, so the notice
		// dialog activity is not started after destruction.
		mActivityStatu = "invalid";
		if(succeedGetOrderList != null)
			unregisterReceiver(succeedGetOrderList);
		if(msgReceiver != null)
			unregisterReceiver(msgReceiver);
		// Wrapped so that an exception from sm_spDestroy cannot escape onDestroy.
		try{
			SoftManager.getInstance().sm_spDestroy();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Static, and it relies on tabHost having been set in onCreate; before that it throws a
	 * NullPointerException.
	 */
	public static final void changeTab(int tabNumber) {
		tabHost.setCurrentTab(tabNumber);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Builds a two-state drawable: the first state uses resid for selected tabs, and the empty
	 * state array matches any view and uses icon. StateListDrawable picks the first matching
	 * state, so the catch-all must be added last.
	 */
	private void setViewImgTitle(View v, int icon, int resid, CharSequence label) {
		ImageView pImageView = (ImageView) v.findViewById(R.id.icon);
		StateListDrawable stateList = new StateListDrawable();
		stateList.addState(new int[] { android.R.attr.state_selected },
				getResources().getDrawable(resid));
		stateList.addState(new int[0], getResources().getDrawable(icon));
		pImageView.setBackgroundDrawable(stateList);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Builds the tabs in a fixed order: dial at 0, contacts at 1, recharge at 2 if enabled, and
	 * more/settings at 3, or at 2 without recharge. The index arithmetic in the input-number
	 * callbacks and the add-contact click depends on this order.
	 */
	public void getLayout(int indicator) {
		/***get dial*****/
		mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(indicator, null);
		// dialView is kept so changeListener can reapply the dial indicator drawable on every tab
		// change.
		dialView = view;
		dialTabView = view;
		setViewImgTitle(view, R.drawable.ic_tab_visibility_normal,
				R.drawable.ic_tab_visibility_pressed, "拨号");
		
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(DIAL);
		tabSpec.setIndicator(view);
		Intent intent_dial = new Intent(this, KcDialActivity.class);
		tabSpec.setContent(intent_dial);
		// On ACTION_UP over the tab that is already current, the event is passed to the hosted
		// activity if it implements IKcOnTabReselectListener, and returning true consumes it.
		// Returning false in every other case lets TabHost switch tabs normally.
		view.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if(v.equals(getTabHost().getCurrentTabView())){
						// let the activity of the current tab handle the reselect
						Context currentViewContext = getCurrentActivity();
						if (currentViewContext instanceof IKcOnTabReselectListener) {
							((IKcOnTabReselectListener) currentViewContext).onTabReselect(v);
						}
						return true;
					}
					return false;
				}
				return false;
			}
		});
		
		/***get contacts*****/
		view = mInflater.inflate(indicator, null);
		contactsTabView = view;
		setViewImgTitle(view, R.drawable.ic_tab_contacts_normal,
				R.drawable.ic_tab_contacts_pressed, "联系人");
		
		TabHost.TabSpec tab_contacts = tabHost.newTabSpec(CONTACT);
		tab_contacts.setIndicator(view);
		Intent intent_contacts = new Intent(this,KcContactsCollectionActivity.class);
		tab_contacts.setContent(intent_contacts);
		// The dial tab is added before contacts here, which fixes indices 0 and 1.
		tabHost.addTab(tabSpec);
		tabHost.addTab(tab_contacts);
		
		// A reselect of the contacts tab goes to the static
		// KcContactsListActivity.onTabContactReselect instead of the hosted activity.
		view.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if(v.equals(getTabHost().getCurrentTabView())){
						KcContactsListActivity.onTabContactReselect();
						return true;
					}
					return false;
				}
				return false;
			}
		});
		/***get recharge*****/
		String tab_charge = "";
		// Each flag defaults to "yes" when its key is missing, but stays "" when the file cannot
		// be read, so a missing file drops the recharge and more tabs.
		String tab_more = "";
		String tab_setting = "";
		try {
			Properties properties = new Properties();
			try (InputStream in = getAssets().open("config.properties")) { properties.load(in); }
			tab_charge = properties.getProperty("tab_charge", "yes");
			tab_more = properties.getProperty("tab_more", "yes");
			tab_setting = properties.getProperty("tab_setting", "yes");
			properties.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(tab_charge.equals("yes")){
			view = mInflater.inflate(indicator, null);
			setViewImgTitle(view, R.drawable.ic_tab_money_normal,
					R.drawable.ic_tab_money_pressed, "充值");
			TabHost.TabSpec tab_recharge = tabHost.newTabSpec(RECHARGE);
			tab_recharge.setIndicator(view);
			Intent intent_recharge = new Intent(this,
					KcRechargeMain.class);
			tab_recharge.setContent(intent_recharge);
			tabHost.addTab(tab_recharge);
		}
		/***get settings*****/
		if(tab_more.equals("yes")){
			view = mInflater.inflate(indicator, null);
			// tab_setting "yes" gives the more icons and KcMoreActivity; any other value gives the
			// settings icons and KcSettingActivity. Both variants use the MORE tag.
			if(tab_setting.equals("yes"))
				setViewImgTitle(view, R.drawable.ic_tab_more_normal,
					R.drawable.ic_tab_more_pressed, "更多");
			else
				setViewImgTitle(view, R.drawable.ic_tab_setting_normal,
						R.drawable.ic_tab_setting_pressed, "设置");
			TabHost.TabSpec tab_settings = tabHost.newTabSpec(MORE);
			tab_settings.setIndicator(view);
			if(tab_setting.equals("yes"))
				tab_settings.setContent(new Intent(this,KcMoreActivity.class));
			else
				tab_settings.setContent(new Intent(this,KcSettingActivity.class));
			tabHost.addTab(tab_settings);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Logs one analytics event per known tab tag, then resets the dial indicator's drawable on
	 * every change, whichever tab was selected.
	 */
	private class changeListener implements TabHost.OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {
			if(DIAL.equals(tabId)){
				MobclickAgent.onEvent(inputThis, "ddDialTabClick");
			}else if(CONTACT.equals(tabId)){
				MobclickAgent.onEvent(inputThis, "eeContactTabClick");
			}else if(RECHARGE.equals(tabId)){
				MobclickAgent.onEvent(inputThis, "ffRechargeTabClick");
			}else if(MORE.equals(tabId)) {
				MobclickAgent.onEvent(inputThis, "ggMoreTabClick");
			}
			setViewImgTitle(dialView, R.drawable.ic_tab_visibility_normal,
					R.drawable.ic_tab_visibility_pressed, "拨号");
		}

	}

	/**
	 * With state true, every tab except dial becomes INVISIBLE, which keeps its layout space, and
	 * the call bar is shown; false restores them and hides the call bar. The null checks make it a
	 * no-op before onCreate has found the views.
	 */
	@Override
	public void OnInputNumber(boolean state) {
		String tab_charge = "";
		String tab_more = "";
		try {
			Properties properties = new Properties();
			try (InputStream in = getAssets().open("config.properties")) { properties.load(in); }
			tab_charge = properties.getProperty("tab_charge", "yes");
			tab_more = properties.getProperty("tab_more", "yes");
			properties.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
		if (state && tabWidget != null && tab_call_layout != null) {
			tabWidget.getChildTabViewAt(1).setVisibility(View.INVISIBLE);
			if(tab_charge.equals("yes"))
				tabWidget.getChildTabViewAt(2).setVisibility(View.INVISIBLE);
			if(tab_more.equals("yes"))
				tabWidget.getChildTabViewAt(tab_charge.equals("yes") ? 3 : 2).setVisibility(View.INVISIBLE);
			tab_call_layout.setVisibility(View.VISIBLE);
		} else if(!state && tabWidget != null && tab_call_layout != null) {
			tabWidget.getChildTabViewAt(1).setVisibility(View.VISIBLE);
			if(tab_charge.equals("yes"))
				tabWidget.getChildTabViewAt(2).setVisibility(View.VISIBLE);
			if(tab_more.equals("yes"))
				tabWidget.getChildTabViewAt(tab_charge.equals("yes") ? 3 : 2).setVisibility(View.VISIBLE);
			tab_call_layout.setVisibility(View.GONE);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Unlike OnInputNumber, this hides every indicator including dial with GONE and leaves the
	 * call bar alone. It still needs tab_call_layout to be non-null before it acts.
	 */
	@Override
	public void OnContactsInputNumber(boolean state) {
		String tab_charge = "";
		String tab_more = "";
		try {
			Properties properties = new Properties();
			try (InputStream in = getAssets().open("config.properties")) { properties.load(in); }
			tab_charge = properties.getProperty("tab_charge", "yes");
			tab_more = properties.getProperty("tab_more", "yes");
			properties.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
		if (state && tabWidget != null && tab_call_layout != null) {
			tabWidget.getChildTabViewAt(0).setVisibility(View.GONE);
            tabWidget.getChildTabViewAt(1).setVisibility(View.GONE);
            if(tab_charge.equals("yes"))
            	tabWidget.getChildTabViewAt(2).setVisibility(View.GONE);
            if(tab_more.equals("yes"))
            	tabWidget.getChildTabViewAt(tab_charge.equals("yes") ? 3 : 2).setVisibility(View.GONE);
		} else if(!state && tabWidget != null && tab_call_layout != null) {
			tabWidget.getChildTabViewAt(0).setVisibility(View.VISIBLE);
            tabWidget.getChildTabViewAt(1).setVisibility(View.VISIBLE);
            if(tab_charge.equals("yes"))
            	tabWidget.getChildTabViewAt(2).setVisibility(View.VISIBLE);
            if(tab_more.equals("yes"))
            	tabWidget.getChildTabViewAt(tab_charge.equals("yes") ? 3 : 2).setVisibility(View.VISIBLE);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Appends ",ID" to the stored ReadSysMsgID list only when the id is not already recorded, so a
	 * repeated id adds nothing.
	 */
	public void setMSGRead(String ID) {
		if (!checkMSGRead(ID))
			KcUserConfig.setData(mContext, "ReadSysMsgID", KcUserConfig.getDataString(mContext, "ReadSysMsgID") + "," + ID);
	}

	public boolean checkMSGRead(String gID) {
		// Wrapping both the stored list and the id in commas matches whole ids only. Example:
		// stored ",7,19" becomes ",,7,19,", which contains ",19," but not ",1,".
		if (("," + KcUserConfig.getDataString(mContext, "ReadSysMsgID") + ",").contains("," + gID + ",")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Assigned in onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver msgReceiver;
	
	/**
	 * Builds the com.kc.logic.sysmsg request: partner comes from config.properties with default
	 * "kc", plus the kcid, the package name and the URL-encoded ORDERCARD list, which asks the
	 * service about pending recharge orders.
	 */
	public void getbocast(){
		
		final Bundle KcBundle = new Bundle();
		KcBundle.putString("action", "com.kc.logic.sysmsg");
		String partner = "kc";
		try {
			Properties properties = new Properties();
			try (InputStream in = getAssets().open("config.properties")) { properties.load(in); }
			partner = properties.getProperty("partner", "kc");
		} catch (IOException e) {
			e.printStackTrace();}
		KcBundle.putString("kcid", KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC"));
		KcBundle.putString("partner", partner);
		KcBundle.putString("package_name", mContext.getPackageName());
		KcBundle.putString("order_list", URLEncoder.encode(KcUserConfig.getDataString(mContext, "ORDERCARD")));
		getUpgradeUrl(KcBundle);
		
	}
	
	private void getUpgradeUrl(Bundle bundle) {
		// Any earlier receiver is unregistered first so repeated calls do not leave duplicate
		// registrations. A fresh one is registered before the service starts, so the reply cannot
		// arrive unheard.
		unregisterKcBroadcast();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.kc.logic.sysmsg");
		kcBroadcastReceiver = new KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, mIntentFilter);
		Intent mKcCore = new Intent(this, KcCoreService.class);
		mKcCore.putExtras(bundle);
		startService(mKcCore);
	}
	
	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		String jStr = intent.getStringExtra("msg");
		CustomLog.i(TAG, "广告内容:"+jStr);
		try {
			String context_all = "";
			String msg_id_all = "";
			JSONObject jObj = new JSONObject(jStr);
			int result = Integer.valueOf(jObj.getString("result"));
			switch (result) {
				case 0: { // 检查成功
					Object gObjtemp;
					JSONObject messageConfig = jObj.getJSONObject("client");
					
					// Each client section has its own try, so a missing section skips only its two
					// preference keys and the remaining sections are still stored.
					try{
						JSONObject object = messageConfig.getJSONObject("Promotions");
						KcUserConfig.setData(context, "jkey_favouratetitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_favouratecontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("msg_center");
						KcUserConfig.setData(context, "jkey_messagetitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_messagecontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("signin");
						KcUserConfig.setData(context, "jkey_signtitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_signcontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("invite_bottom");
						KcUserConfig.setData(context, "jkey_friendtitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_friendcontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("contacts_bak");
						KcUserConfig.setData(context, "jkey_backuptitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_backupcontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("serach_balance");
						KcUserConfig.setData(context, "jkey_searchtitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_searchcontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("serach_calllog");
						KcUserConfig.setData(context, "jkey_calllogtitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_calllogcontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("find_pw");
						KcUserConfig.setData(context, "jkey_findpwdtitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_findpwdcontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("change_pw");
						KcUserConfig.setData(context, "jkey_changepwdtitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_changepwdcontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("tariff_desc");
						KcUserConfig.setData(context, "jkey_pricetitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_pricecontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("charge_desc");
						KcUserConfig.setData(context, "jkey_rechargetitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_rechargecontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						// The setting_call section stores only a title; no content key is written
						// for it.
						JSONObject object = messageConfig.getJSONObject("setting_call");
						KcUserConfig.setData(context, "jkey_settingcalltitle", object.getString("title"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("dial_back");
						KcUserConfig.setData(context, "jkey_callbacktitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_callbackcontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("smart_dial");
						KcUserConfig.setData(context, "jkey_machinecalltitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_machinecallcontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("reg_account");
						KcUserConfig.setData(context, "jkey_registertitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_registercontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("switch_accnt");
						KcUserConfig.setData(context, "jkey_logintitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_logincontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("bind_phone");
						KcUserConfig.setData(context, "jkey_bindtitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_bindcontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("display_num");
						KcUserConfig.setData(context, "jkey_displaytitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_displaycontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("setting_dial_mode");
						KcUserConfig.setData(context, "jkey_setdeftitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_setdefcontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("services_line");
						KcUserConfig.setData(context, "jkey_phonetitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_phonecontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("update_online");
						KcUserConfig.setData(context, "jkey_uplinetitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_uplinecontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("wapsite");
						KcUserConfig.setData(context, "jkey_wwwtitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_wwwcontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("about_content");
						KcUserConfig.setData(context, "jkey_abouttitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_aboutcontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					try{
						JSONObject object = messageConfig.getJSONObject("help_content");
						KcUserConfig.setData(context, "jkey_helptitle", object.getString("title"));
						KcUserConfig.setData(context, "jkey_helpcontent", object.getString("content"));
					}catch(Exception e){
						e.printStackTrace();
					};
					// opt returns null for absent keys, so each optional block below runs only
					// when the reply carries that field. Favourable info is removed and then saved
					// whole.
					gObjtemp = jObj.opt("favourable_info");
					if (gObjtemp != null) {//优惠活动
						CustomLog.i(TAG, "优惠活动:"+gObjtemp.toString());
						KcUtil.removeFavourableInfo(mContext);
						KcUtil.saveFavourableInfo(mContext, gObjtemp.toString());
					}
					gObjtemp = jObj.opt("pay_info");
					// New pay configuration replaces the stored one, and listeners are told
					// through com.xingchen.payinfoupdate.
					if (gObjtemp != null) {//充值配置
						KcUtil.removePayInfo(mContext);
						KcUtil.savePayInfo(mContext, gObjtemp.toString());
						Intent payIntent = new Intent("com.xingchen.payinfoupdate");
						sendBroadcast(payIntent);
					}
					gObjtemp = jObj.opt("service_phone");
					if (gObjtemp != null) {
						String service_phone = gObjtemp.toString();
						KcUserConfig.setData(mContext, "service_phone",service_phone);
					}
					// Overwrites the static UpgradeUrl, but this alone posts no MSG_UPDATE; the
					// check in onCreate has already run.
					gObjtemp = jObj.opt("update_addr");
					if (gObjtemp != null) {
						KcUserConfig.UpgradeUrl = gObjtemp.toString();
					}
					gObjtemp = jObj.opt("update_info");
					if (gObjtemp != null) {
						KcUserConfig.UpgradeInfo = gObjtemp.toString();
					}

					// Only the first element of each array is used. An empty array makes get(0)
					// throw, which skips everything below, including notices and orders. Example:
					// ["h"] and ["p"] are stored as "h:p".
					JSONArray ipJSONArray = jObj.getJSONArray("sip_addr");
					gObjtemp = ipJSONArray.get(0);
					if (gObjtemp != null) {
						sip_addr = gObjtemp.toString();
					}
					JSONArray portJSONArray = jObj.getJSONArray("sip_port");
					gObjtemp = portJSONArray.get(0);
					if (gObjtemp != null) {
						sip_port = gObjtemp.toString();
					}
					KcUserConfig.setData(mContext, "sipAddr",sip_addr+":"+sip_port);
					gObjtemp = jObj.opt("vip_validtime");
					// vip validity time
					if (gObjtemp != null&&!"".equals(gObjtemp)) {
						if(KcUserConfig.isInteger(gObjtemp.toString())){
							KcUserConfig.setData(this, "VipValidtime",gObjtemp.toString());
						}else{
							KcUserConfig.setData(this, "VipValidtime", "");
						}
						
					}
					String msgBody = null;
					String msgID = null;
					// The full syslist goes to KcCoreService.addSysNotice before any read
					// filtering is applied.
					JSONArray mJSONArray = jObj.getJSONArray("syslist");
					KcCoreService.addSysNotice(mContext, mJSONArray);
					if (mJSONArray != null) {
						for (int i = 0, len = mJSONArray.length(); i < len; i++) {
							gObjtemp = mJSONArray.get(i);
							if (gObjtemp == null) { break; }
							JSONObject mJSONObject = (JSONObject)gObjtemp;
							
							// msgBody and msgID keep their previous values when an element lacks
							// content or id.
							gObjtemp = mJSONObject.opt("content");
							if (gObjtemp != null) {
								msgBody = gObjtemp.toString();
							}
							gObjtemp = mJSONObject.opt("id");
							if (gObjtemp != null) {
								msgID = gObjtemp.toString();
							}
							if (msgBody != null && msgID != null) {
								// Only unread notices are collected. config.properties is reread
								// for each one, and needshownotice "no" skips them all.
								if (!checkMSGRead(msgID)) {
									Properties properties = new Properties();
									try (InputStream in = getAssets().open("config.properties")) { properties.load(in); }
									Resource.needshownotices = properties.getProperty("needshownotice", "yes");
									if("no".equals(Resource.needshownotices))
										continue;
									// collect unread notices; the message is sent after the loop
									if (i + 1 < len) {
										if (context_all.length() > 0) {
											context_all += "\n" + msgBody;
										} else {
											context_all = msgBody;
										}
										if (msg_id_all.length() > 0) {
											msg_id_all += "," + msgID;
										} else {
											msg_id_all = msgID;
										}
										continue;
									}else if(i + 1 == len){
										if (context_all.length() > 0) {
											context_all += "\n" + msgBody;
										} else {
											context_all = msgBody;
										}
										if (msg_id_all.length() > 0) {
											msg_id_all += "," + msgID;
										} else {
											msg_id_all = msgID;
										}
									}
								}
							}
						}
						// At most one message is posted per reply, 500 ms later, and only when at
						// least one unread notice was collected.
						if (msg_id_all.length() > 0) {
							Message msg = new Message();
							Bundle mBundle = new Bundle();
							mBundle.putString("id", msg_id_all);
							mBundle.putString("context", context_all);
							msg.setData(mBundle);
							msg.what = MSG_SHOW_NOTICES;
							mBaseHandler.sendMessageDelayed(msg, 500);
						}
					}
					
					
					
					// The whole order-matching step runs only when the reply contains order_list.
					gObjtemp = jObj.opt("order_list");
					if (gObjtemp != null) {
					
					// split takes a regex, so the pipe is escaped. The three stored lists are
					// parallel by index, so entry X of each one describes the same order, and they
					// must have equal lengths.
					String[] getOrderList = KcUserConfig.getDataString(mContext, "ORDERID").split("\\|");
					
					 String[] getCardfile = KcUserConfig.getDataString(mContext, "ORDERCARD").split("\\|");
					String[] getOrderPwd = KcUserConfig.getDataString(mContext, "ORDERPWD").split("\\|");
					// Cleared before matching, so the dialog reflects only this reply.
					KcUserConfig.return_UID_true_string="";
					KcUserConfig.return_UID_false_string="";
					KcUserConfig.return_UID_false = "";
					KcUserConfig.return_UID_true = "";
					KcUserConfig.return_PWD_false = "";
					KcUserConfig.return_PWD_true = "";
					CustomLog.i(TAG, "提交订单个数"+getOrderList.length+"保存的订单号"+getOrderList);
					
					JSONArray mJSONArray2 = jObj.getJSONArray("order_list");
					if (mJSONArray2 != null) {
						CustomLog.i(TAG, "返回订单个数"+mJSONArray2.length());
						for (int i = 0, len = mJSONArray2.length(); i < len; i++) {
							Object gObjtemp2 = mJSONArray2.get(i);
							if (gObjtemp2 == null) { break; }
							
							JSONObject mJSONObject2 = (JSONObject)gObjtemp2 ;
							for(int X =0;X<getOrderList.length;X++){
								CustomLog.i(TAG, "mJSONObject2.get(orderid)"+mJSONObject2.get("orderid"));
								// Uses Object.equals, so a match needs a returned orderid that is
								// a string equal to the stored id; a numeric JSON value never
								// equals the stored string.
								if(mJSONObject2.get("orderid").equals(getOrderList[X])){
									CustomLog.i(TAG, "mJSONObject2.getIntres"+mJSONObject2.getInt("res"));
									// res 0 counts as success, res 1 goes to the legacy lists, and
									// any other value counts as failure.
									switch (mJSONObject2.getInt("res")) {
							
									case 0: // 成功
										// Successful cards and passwords are pipe-joined, and a
										// newline-separated display line is built for each.
										if(KcUserConfig.return_UID_true.length()>0){
										    KcUserConfig.return_UID_true+="|"+getCardfile[X];
										}else{
											KcUserConfig.return_UID_true = getCardfile[X];
										}
										if(KcUserConfig.return_PWD_true.length()>0)
											KcUserConfig.return_PWD_true+="|"+getOrderPwd[X];
										else 
											KcUserConfig.return_PWD_true=getOrderPwd[X];
											if (KcUserConfig.return_UID_true_string.length() > 0) {

												KcUserConfig.return_UID_true_string += "\n"
																+ "卡号为:"
																+ getCardfile[X]
																+ "充值密码:"
																+ getOrderPwd[X]
																+"\n"
																+"已经充值成功！";
											} else {
												KcUserConfig.return_UID_true_string = "卡号为:"
													+ getCardfile[X]
													+ "充值密码:"
													+ getOrderPwd[X]
													+"\n"
													+"已经充值成功！";
											}
										
										break;
									case 1:
										// The legacy lists are never reset in this method, so they
										// accumulate across replies.
										if(KcUserConfig.legacyOrderId.length()>0){
											KcUserConfig.legacyOrderId+="|"+getOrderList[X];
										}else{
											KcUserConfig.legacyOrderId = getOrderList[X];
										}
										if(KcUserConfig.legacyUid.length()>0){
											KcUserConfig.legacyUid+="|"+getCardfile[X];
										}else{
											KcUserConfig.legacyUid = getCardfile[X];
										}
										if(KcUserConfig.legacyPwd.length()>0){
											KcUserConfig.legacyPwd+="|"+getOrderPwd[X];
										}else{
											KcUserConfig.legacyPwd=getOrderPwd[X];
										}
										break;
									default: {// 失败
										// return_UID_false and return_PWD_false keep only the
										// latest failed card, while the display string gains a
										// line for every failure.
										KcUserConfig.return_UID_false=getCardfile[X];
										KcUserConfig.return_PWD_false=getOrderPwd[X];
										if (KcUserConfig.return_UID_false_string.length() > 0) {

											KcUserConfig.return_UID_false_string += "\n"
															+ "卡号为:"
															+ KcUserConfig.return_UID_false
															+"\n充值密码:"
															+KcUserConfig.return_PWD_false
															+"\n充值失败！";
										} else {
											KcUserConfig.return_UID_false_string = "\n"
													+ "卡号为:"
													+ KcUserConfig.return_UID_false
													+"\n充值密码:"
													+KcUserConfig.return_PWD_false
													+"\n充值失败！";
										}
										break;
									}
								}
							}
						}
						// Sent once, after every returned order has been matched, so
						// succeedGetOrderList sees the complete statics.
						sendBroadcast(new Intent("com.xingchen.succeed_getorderlist"));
				}
					}	
				
			}
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
    
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch(msg.what){
		case MSG_UPDATE:
			showYesNoDialog(R.string.check_upgrade_title, KcUserConfig.UpgradeInfo,
					new UpgradeOkBtnListener(), new UpgradeCancelBtnListener(), new UpgradeCancelListener());
			break;
		case MSG_SHOW_NOTICES:
			if ("valid".equals(mActivityStatu)) {
				String str = (String) msg.getData().get("context");
				String id = (String) msg.getData().get("id");
				CustomLog.i(TAG, "系统公告返回的ID="+id);
				if (str != null) {
					// Example: id "4,5,6" is split into three setMSGRead calls, while a single id
					// is marked directly. Notices are marked read only here, when they are shown.
					if (id.indexOf(",") != -1) {
						String[] ids = id.split(",");
						for (int i = 0; i < ids.length; i++) {
							setMSGRead(ids[i]);
						}
					} else {
						setMSGRead(id);
					}
					Intent intent = new Intent(mContext, KcDialogActivity.class);
					intent.putExtra("SystemAccount", true);
					intent.putExtra("Str", str);
					startActivity(intent);
				}
			}
			break;
		}
	}
	
	/**
	 * Dismisses the prompt and starts the download of UpgradeUrl through KcUpdateAPK.
	 */
	private class UpgradeOkBtnListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			KcUpdateAPK mUpdateAPK = new KcUpdateAPK(mContext);
			mUpdateAPK.DowndloadThread(KcUserConfig.UpgradeUrl);
		}
	}

	private class UpgradeCancelBtnListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// When UpgradeMandatory is "force", declining the upgrade exits the application.
			if(KcUserConfig.UpgradeMandatory.equals("force")){
				KcApplication.getInstance().exit();
			}
		}
	}
	
	private class UpgradeCancelListener implements DialogInterface.OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialog) {
			// Applies the same forced-exit rule when the dialog is cancelled instead of answered,
			// so dismissing it does not skip a forced upgrade.
			if(KcUserConfig.UpgradeMandatory.equals("force")){
				KcApplication.getInstance().exit();
			}
		}
	}
	
	//注册成功提示按键响应类
	private class SuccessRegisterOkBtnListener implements DialogInterface.OnClickListener
	{  
		/**
		 * Sets successRegisterShow and empties Resource.loginmsg when the login message dialog is
		 * confirmed.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			KcUserConfig.successRegisterShow = true;
			Resource.loginmsg = "";
		}	
	}
	
	
}
