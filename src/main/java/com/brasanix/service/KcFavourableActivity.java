/*
 * Screen listing current promotions, taken from KcUtil.getFavourableInfo, with a placeholder when
 * that text is empty, plus a recharge button. It logs action 1111 on entry with the start time in
 * seconds and action 2112 on destroy with the time spent on screen in milliseconds. The recharge
 * button may broadcast a close of the settings view, depending on config.properties, then finishes
 * this screen and switches the main screen to tab 2.
 */
package com.brasanix.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasanix.KC2011;
import com.brasanix.KcBaseActivity;
import com.brasanix.KcUtil;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.umeng.analytics.MobclickAgent;
import com.xingchen.R;

import java.io.InputStream;
import java.util.Properties;

/**
 * 最新优惠活动
 */
public class KcFavourableActivity extends KcBaseActivity{
	private TextView mFavourableInfoView;
	private Button mBackButton;
	private Long startTime;
	
	public void onCreate(Bundle savedInstanceState) {
		// The time is taken before super.onCreate, so the duration logged in onDestroy covers the
		// whole setup.
		startTime = System.currentTimeMillis();
		Resource.appendJsonAction(1111, startTime/1000);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_favourate);
		initTitleNavBar();
		final String favourate = KcUserConfig.getDataString(mContext, "jkey_favouratetitle");
		// An empty stored title falls back to the default promotions title.
		if(favourate.length() > 0){
			mTitleTextView.setText(KcUserConfig.getDataString(mContext, "jkey_favouratetitle"));
		}else{
			mTitleTextView.setText("最新优惠");
		}
		showLeftNavaBtn();
		mFavourableInfoView = (TextView)findViewById(R.id.favourableInfoView);
		String favourableInfoStr = KcUtil.getFavourableInfo(mContext);
		if("".equals(favourableInfoStr)){
			mFavourableInfoView.setText("暂无优惠活动");
		}else{
			mFavourableInfoView.setText(favourableInfoStr);
		}
		mBackButton = (Button)findViewById(R.id.back1);
		mBackButton.setText("我要充值");
		mBackButton.setOnClickListener(favourMethod);
		KcApplication.getInstance().addActivity(this);
	}
	
	private View.OnClickListener favourMethod = new View.OnClickListener() {
		public void onClick(View arg0) {
			MobclickAgent.onEvent(mContext, "giRechargeClick");
			// If the asset cannot be read, tab_setting stays "" and no close broadcast is sent; a
			// missing key counts as "yes".
			String tab_setting = "";
			try{
				Properties	properties = new Properties();
				try (InputStream in = getAssets().open("config.properties")) { properties.load(in); }
				tab_setting  = properties.getProperty("tab_setting", "yes");
				properties.clear();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			if(tab_setting.equals("yes")){
				Intent intent = new Intent();         
		        intent.setAction("com.sangcall.action.closesettingview");
		        sendBroadcast(intent);
			}
			// Finishes this screen before switching to the recharge tab.
			KcFavourableActivity.this.finish();
			KC2011.changeTab(2);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only passes the key to the base class, so Back behaves as it does there.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Logs the milliseconds since entry, e.g. a start of 1000 and a destroy at 6000 gives
		// 5000.
		Resource.appendJsonAction(2112, System.currentTimeMillis()-startTime);
	}
}
