/*
 * The "More" tab screen. onCreate initializes the ad SDK push, sets up the title bar, and calls
 * init(). init() reads config.properties from assets to show or hide each section and wires the
 * click listeners. Two broadcast receivers, registered in onCreate and unregistered in onDestroy,
 * refresh the notice badge and the tips banner. onResume recomputes the contact-backup summary and
 * the notice count. Tips come from the static list Resource.tips_moreList, and notices from
 * KcCoreService.noticeViewList. The Back key ends the whole application instead of this screen
 * alone.
 */
package com.brasanix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.KcBaseActivity;
import com.brasanix.KcUtil;
import com.brasanix.recommend.KcMakeMoneyActivity;
import com.brasanix.service.KcBakContactActivity;
import com.brasanix.service.KcFavourableActivity;
import com.brasanix.service.KcNoticeMsgActivity;
import com.brasanix.service.KcSettingActivity;
import com.brasanix.service.KcSigninFirstActivity;
import com.brasanix.service.KcSigninSecondActivity;
import com.brasanix.service.KcSigninThirdActivity;
import com.jzmob.appshop.views.JZADTabActivity;
import com.jzmob.common.bean.JZADBase;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.umeng.analytics.MobclickAgent;
import com.xingchen.R;

import java.io.InputStream;
import java.util.Properties;

public class KcMoreActivity extends KcBaseActivity{
	private LinearLayout mMoreFavourateLayout,mMoreSigninLayout,mMoreNoticeLayout,mMoreNoticeLine;
	private LinearLayout mMoreSigninLineLayout, mMoreFavourateLineLayout;
    private LinearLayout mMore_yx_sdk_lineLayout, mMore_yx_sdkLayout;
    private LinearLayout mMoreMakemoenyLayout, mMoreMakemoenyLineLayout;
	private TextView text_message,text_signin,makeMoneyTitle,makeMoneyPrompt,text_backup, more_notice_titleTv;
    private TextView mMoreFavourateTitle,mMore_yx_sdkInfoTv, mMore_yx_sdkContentTv;
	private Button mNoticePromptButton, mBackupPromptButton;
	private TextView ContactText;
	private String ContactString;
	/**
	 * Set when the sign-in entry is tapped. Its value in seconds (startTime/1000) is recorded with
	 * action 1123.
	 */
	private Long startTime;
	private LinearLayout  mTipsLayout,mMoreBackupContactLayout,mMoreBackupLineLayout,jizhi_linelayout,more_jizhi_id;
	private TextView uTipsContentTv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_layout_more);
		// The ad component gets the stored user id from "PREFS_ID_OF_KC" before initPush is
		// called.
		JZADBase baseAdvertisement = new JZADBase();
		baseAdvertisement.setUsername(KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC"));
		baseAdvertisement.setM("2");
		baseAdvertisement.setAppid("YOUR_JZAD_APP_ID");
		baseAdvertisement.initPush(mContext);
		initTitleNavBar();
		mTitleTextView.setText("更多");
		showRightNavaBtn();
		// init() must run before initTipsLayout and before the receivers are registered. It looks
		// up mTipsLayout, uTipsContentTv and more_notice_titleTv, which initTipsLayout and
		// loadNoticeNum dereference.
		init();
		this.initTipsLayout();
		IntentFilter fileFilter=new IntentFilter();
		fileFilter.addAction("com.xingchen.updatenoticenum");
		// Each registration here is matched by an unregisterReceiver call in onDestroy.
		registerReceiver(updateNoticeNum, fileFilter);
		
		IntentFilter TipsfileFilter=new IntentFilter();
		TipsfileFilter.addAction("com.xingchen.updateMoretipscontent");
		registerReceiver(updateTipsContent, TipsfileFilter);
		
		KcApplication.getInstance().addActivity(this);
	}
	/**
	 * Only the first tip in the shared list is shown. An empty or null list hides the whole
	 * banner.
	 */
	private void initTipsLayout(){
	    if(Resource.tips_moreList!=null&&Resource.tips_moreList.size()>0){
	    	this.uTipsContentTv.setText(Resource.tips_moreList.get(0).toString());
	    	mTipsLayout.setVisibility(View.VISIBLE);
	    }else {
	    	mTipsLayout.setVisibility(View.GONE);
	    }
	}
	BroadcastReceiver updateTipsContent=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			initTipsLayout();
		}	
	};
	BroadcastReceiver updateNoticeNum=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			loadNoticeNum();
		}	
	};
	/**
	 * Counts the notices whose messagetype is "0". It then shows the title of the first such
	 * notice, cut to 14 characters, and sets the badge to the count. For example, with types
	 * ["1","0","0"] and a 20-character title at index 1, the title shows that notice's first 14
	 * characters and the badge reads "2". With a count of zero, the placeholder text appears and
	 * the badge is hidden.
	 */
	private void loadNoticeNum(){
	 	int count=0;
		for(int i=0;i<KcCoreService.noticeViewList.size();i++){
			if(KcCoreService.noticeViewList.get(i).messagetype.equals("0")){
				count++;
			}
		}
		if(KcCoreService.noticeViewList.size()>=0&&count>0){ 
			for(int i=0;i<KcCoreService.noticeViewList.size();i++){
				if(KcCoreService.noticeViewList.get(i).messagetype.equals("0")){
					if(KcCoreService.noticeViewList.get(i).messagetitle.length()>14){
						more_notice_titleTv.setText(KcCoreService.noticeViewList.get(i).messagetitle.substring(0, 14));
					}else{
						more_notice_titleTv.setText(KcCoreService.noticeViewList.get(i).messagetitle);
					}
					break;
				}
			}
			
		}else{
			more_notice_titleTv.setText("目前暂无系统消息");
		}
 		if(count>0){
 			mNoticePromptButton.setText(""+count);
 			mNoticePromptButton.setVisibility(View.VISIBLE);
 		}else{
 			mNoticePromptButton.setVisibility(View.GONE);
 		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(updateNoticeNum!=null){
			unregisterReceiver(updateNoticeNum);
		}
		if(updateTipsContent!=null){
			unregisterReceiver(updateTipsContent);
		}
		
	}
	@Override
	protected void HandleRightNavBtn() {
		MobclickAgent.onEvent(mContext, "hgSettingClick");
		Intent intent = new Intent(mContext, KcSettingActivity.class);
		startActivity(intent);
	}

	private void init(){
		// These start as "". If config.properties cannot be read, "".equals("yes") is false, so
		// every optional section is hidden. When the file loads, any missing key defaults to "yes"
		// and its section is shown.
		String  Promotions = "",  msg_center = "", invite_bottom = "" , signin = "" , contacts_bak = "", more_jizhi="";
		//更多页面显示模块
		try {  
	        	Properties properties = new Properties();  
	        	try (InputStream in = this.getAssets().open("config.properties")) { properties.load(in); } 
				Promotions = properties.getProperty("Promotions","yes");
				msg_center = properties.getProperty("msg_center","yes");
				invite_bottom = properties.getProperty("invite_bottom", "yes");
				signin = properties.getProperty("signin", "yes");
				contacts_bak = properties.getProperty("contacts_bak", "yes");
				more_jizhi = properties.getProperty("more_jizhi", "yes");
				properties.clear();
			} catch (Exception e) {
					e.printStackTrace();
			} 
		//更多-优惠信息
		this.mMoreFavourateLayout=(LinearLayout)findViewById(R.id.more_favourate_id);
		this.mMoreFavourateLineLayout = (LinearLayout)findViewById(R.id.favourate_linelayout);
		this.mMoreFavourateTitle = (TextView)findViewById(R.id.text_favourate);
		// Each section's title text comes from a user-config key, not from the layout.
		mMoreFavourateTitle.setText(KcUserConfig.getDataString(mContext, "jkey_favouratetitle"));
		this.mMoreFavourateLayout.setOnClickListener(this.mMoreFavourateListener);
		if(Promotions.equals("yes")){
			this.mMoreFavourateLayout.setVisibility(View.VISIBLE);
			this.mMoreFavourateLineLayout.setVisibility(View.VISIBLE);
		}else {
			this.mMoreFavourateLayout.setVisibility(View.GONE);
			this.mMoreFavourateLineLayout.setVisibility(View.GONE);
		}
		//更多-消息中心-系统消息
		this.mMoreNoticeLayout=(LinearLayout)findViewById(R.id.more_notice_id);
		text_message=(TextView)findViewById(R.id.text_message);
		text_message.setText(KcUserConfig.getDataString(mContext, "jkey_messagetitle"));
		mMoreNoticeLine = (LinearLayout)findViewById(R.id.more_notice_line);
		more_notice_titleTv=(TextView)findViewById(R.id.more_notice_title);
		
		if(msg_center.equals("yes")){
			mMoreNoticeLine.setVisibility(View.VISIBLE);
			mMoreNoticeLayout.setVisibility(View.VISIBLE);
		}else {
			mMoreNoticeLine.setVisibility(View.GONE);
			mMoreNoticeLayout.setVisibility(View.GONE);
		}
		// The click listener is attached whether or not the section is visible. A hidden view
		// simply receives no taps.
		this.mMoreNoticeLayout.setOnClickListener(this.mMoreNoticeListener);
		this.mNoticePromptButton=(Button)findViewById(R.id.notice_prompt_id);
		//更多-签到
		mMoreSigninLayout =(LinearLayout)findViewById(R.id.more_signin_id);
		this.mMoreSigninLineLayout = (LinearLayout)findViewById(R.id.sign_linelayout);
		text_signin = (TextView)findViewById(R.id.text_sign);
		text_signin.setText(KcUserConfig.getDataString(mContext, "jkey_signtitle"));
		this.mMoreSigninLayout.setOnClickListener(this.mMoreSigninListener);
		if(signin.equals("yes")){
			mMoreSigninLayout.setVisibility(View.VISIBLE);
			this.mMoreSigninLineLayout.setVisibility(View.VISIBLE);
		}else {
			this.mMoreSigninLayout.setVisibility(View.GONE);
			this.mMoreSigninLineLayout.setVisibility(View.GONE);
		}
		//更多-推荐给朋友
		this.mMoreMakemoenyLayout=(LinearLayout)findViewById(R.id.more_makemoeny_id);
		this.mMoreMakemoenyLayout.setOnClickListener(this.mMoreMakemoenyListener);
		this.mMoreMakemoenyLineLayout = (LinearLayout)findViewById(R.id.more_makemoney_line_id);
		this.makeMoneyTitle = (TextView)findViewById(R.id.makemoney_title_id);
		makeMoneyTitle.setText(KcUserConfig.getDataString(mContext, "jkey_friendtitle"));
		this.makeMoneyPrompt = (TextView)findViewById(R.id.makemoney_prompt_id);	
		if(invite_bottom.equals("yes")){
			mMoreMakemoenyLineLayout.setVisibility(View.VISIBLE);
			mMoreMakemoenyLayout.setVisibility(View.VISIBLE);
		}else {
			mMoreMakemoenyLineLayout.setVisibility(View.GONE);
			mMoreMakemoenyLayout.setVisibility(View.GONE);
		}
				
		
		//更多-备份联系人
		this.ContactText=(TextView)findViewById(R.id.contact_text);
		mMoreBackupContactLayout=(LinearLayout)findViewById(R.id.more_backup_contact_id);
		this.mMoreBackupLineLayout = (LinearLayout)findViewById(R.id.backup_linelayout);
		text_backup=(TextView)findViewById(R.id.text_backup);
		text_backup.setText(KcUserConfig.getDataString(mContext, "jkey_backuptitle"));
		this.mMoreBackupContactLayout.setOnClickListener(this.mMoreBackupContactListener);
		this.mBackupPromptButton=(Button)findViewById(R.id.backup_prompt_id);
		if(contacts_bak.equals("yes")){
			mMoreBackupContactLayout.setVisibility(View.VISIBLE);
			mMoreBackupLineLayout.setVisibility(View.VISIBLE);
		}else{
			mMoreBackupContactLayout.setVisibility(View.GONE);
			mMoreBackupLineLayout.setVisibility(View.GONE);
		}
		//系统提示
		mTipsLayout=(LinearLayout)findViewById(R.id.tipsMoreLayout);
		uTipsContentTv=(TextView)findViewById(R.id.tipsMoreContent);
		mTipsLayout.setOnClickListener(mMoreTipsContentListener);
		
		//祝机
		this.more_jizhi_id=(LinearLayout)findViewById(R.id.more_jizhi_id);
		this.jizhi_linelayout=(LinearLayout)findViewById(R.id.jizhi_linelayout);
		this.more_jizhi_id.setOnClickListener(mMoreJizhiListener);
		if(more_jizhi.equals("yes")){
			more_jizhi_id.setVisibility(View.VISIBLE);
			jizhi_linelayout.setVisibility(View.VISIBLE);
		}else{
			more_jizhi_id.setVisibility(View.GONE);
			jizhi_linelayout.setVisibility(View.GONE);
		}
	
	
	}
	@Override
	protected void onResume() {		
		super.onResume();
		// Picks the backup summary. When the server count is 0, it shows the local count as not
		// yet backed up. When the server count is above 0 and the local count does not exceed it,
		// it shows the server count as backed up. When baknum is above 0, it shows the new
		// contacts. For example, 120 local and 100 server gives baknum 20, the "新增" text, and a
		// badge of "20". A negative server count with baknum <= 0 matches no branch, so the
		// previous ContactString is kept.
		int contactlocalnum = KcUserConfig.getDataInt(mContext,"ContactLocalNum");
		int contactservernum = KcUserConfig.getDataInt(mContext,"ContactServerNum");
		int baknum = KcUserConfig.getDataInt(mContext,"ContactLocalNum")-KcUserConfig.getDataInt(mContext,"ContactServerNum");
		if(contactservernum==0){
			ContactString="有 <font color='red'>"+contactlocalnum+"</font> 联系人尚未备份";
		}else if(contactservernum>0&&baknum<=0){
			ContactString="已成功备份<font color='red'>"+contactservernum+"个</font>联系人";
		}else if(baknum>0){
			ContactString="新增<font color='red'>"+baknum+"</font>个联系人，请重新备份";
		}
		ContactText.setText(Html.fromHtml(ContactString));
		if(baknum>0){
			mBackupPromptButton.setText(""+baknum);
			mBackupPromptButton.setVisibility(View.VISIBLE);
		}else{
			mBackupPromptButton.setVisibility(View.GONE);
		}
		// The notice count is also refreshed here, because the receiver only fires when a
		// broadcast arrives.
		loadNoticeNum();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnFlag=false;
		// Back posts the usage count and exits the whole application through KcApplication. It
		// returns true so the default finish is not also done. Other keys go to the superclass.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			KcUtil.PostCountAction(mContext);
			KcApplication.getInstance().exit();
			returnFlag=true;
		}else{
			returnFlag=super.onKeyDown(keyCode, event);
		}
		return returnFlag;
	}
	private View.OnClickListener mMoreFavourateListener=new View.OnClickListener(){
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "ghCostInfoClick");
			// The favourites, notice and backup entries all open their screens only when a network
			// is available; otherwise they show the no-network toast.
			boolean isnetworkconnected=KcNetWorkTools.isNetworkAvailable(mContext);
			if(isnetworkconnected==true){
			Intent morefavoure=new Intent(mContext,KcFavourableActivity.class);
			startActivity(morefavoure);
			}else{
				mToast.show(getResources().getString(R.string.not_network_connon_msg),
						Toast.LENGTH_SHORT);
			}
		}
	};
	
	private View.OnClickListener mMoreSigninListener=new View.OnClickListener(){
		public void onClick(View v) {
		// The screen opens only when isLogin passes. The string resource is the prompt passed to
		// isLogin for the not-logged-in case.
		if(isLogin(R.string.sign_in_login_prompt)){
		startTime = System.currentTimeMillis();
		Resource.appendJsonAction(1123,startTime/1000);
		// The sign_mode value "risk" opens KcSigninSecondActivity and "promotion" opens
		// KcSigninThirdActivity. Any other value, including a missing one, opens
		// KcSigninFirstActivity.
		Intent signIntent=new Intent(mContext,"risk".equals(KcUserConfig.getDataString(mContext, "sign_mode"))?KcSigninSecondActivity.class:"promotion".equals(KcUserConfig.getDataString(mContext, "sign_mode"))?KcSigninThirdActivity.class:KcSigninFirstActivity.class);
		startActivity(signIntent);
		}
		}
	};
	private View.OnClickListener mMoreNoticeListener=new View.OnClickListener(){
		public void onClick(View v) {
			boolean isnetworkconnected=KcNetWorkTools.isNetworkAvailable(mContext);
			if(isnetworkconnected==true){
				Intent noticeIntent=new Intent(mContext,KcNoticeMsgActivity.class);
				startActivity(noticeIntent);
			}else{
				mToast.show(getResources().getString(R.string.not_network_connon_msg),
						Toast.LENGTH_SHORT);
			}
		}
	};
	private View.OnClickListener mMoreMakemoenyListener=new View.OnClickListener(){
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "gjMakeMoneyClick");
			if(isLogin(R.string.recommend_friends_prompt)){
			Intent accountMackMoenyIntent=new Intent(mContext,KcMakeMoneyActivity.class);
				startActivity(accountMackMoenyIntent);
			}
		}
	};
	private View.OnClickListener mMoreBackupContactListener=new View.OnClickListener(){
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "goContactBackUpClick");
			boolean isnetworkconnected=KcNetWorkTools.isNetworkAvailable(mContext);
			if(isnetworkconnected==true){
				Intent intent=new Intent(mContext,KcBakContactActivity.class);
				startActivity(intent);
			}else{
				mToast.show(getResources().getString(R.string.not_network_connon_msg),
						Toast.LENGTH_SHORT);
			}
		}
	};
	private View.OnClickListener mMoreJizhiListener=new View.OnClickListener(){
		public void onClick(View v) {
			// This entry opens the ad tab screen with no login or network check.
			Intent intent=new Intent();
			intent.setClass(KcMoreActivity.this, JZADTabActivity.class);
			mContext.startActivity(intent);
		}
	};
	
	private View.OnClickListener mMoreTipsContentListener=new View.OnClickListener(){
		public void onClick(View v) {
			// A tap drops the current first tip from the shared list and redraws the banner. For
			// example, [A, B] becomes [B] and B is shown; a further tap empties the list and hides
			// the banner.
			if(Resource.tips_moreList!=null&&Resource.tips_moreList.size()>0){
				Resource.tips_moreList.remove(Resource.tips_moreList.get(0));
			}
			initTipsLayout();
		}
	};
}
