/*
 * Customer hotline screen that shows the number stored under "service_phone" with a single call
 * button. CustomerListener picks the route: a logged-in user whose stored basic balance is at
 * least 0.15 is offered a choice dialog, and anyone else goes straight to the system dialer. In
 * that dialog, OkBtnListener places the call through the app by finishing this screen, optionally
 * broadcasting a close of the settings view, switching to tab 0 and then broadcasting the number.
 * CancelBtnListener opens the system dialer instead.
 */
package com.brasanix.service;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasanix.KC2011;
import com.brasanix.KcBaseActivity;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcUserConfig;
import com.umeng.analytics.MobclickAgent;
import com.xingchen.R;

import java.io.InputStream;
import java.util.Properties;

/**
 *客户服务
 */
public class KcCustomerServiceActivity extends KcBaseActivity{
	private TextView customertextView;
	private Button CustomerPhoneButton;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_customer_service);
		initTitleNavBar();
		// An empty stored title falls back to the default hotline title.
		final String title = KcUserConfig.getDataString(mContext, "jkey_phonetitle");
		if(title.length() > 0){
			mTitleTextView.setText(KcUserConfig.getDataString(mContext, "jkey_phonetitle"));
		}else{
			mTitleTextView.setText("客服热线");
		}
		showLeftNavaBtn();
		customertextView = (TextView)findViewById(R.id.customertext);
		final String callNumber = KcUserConfig.getDataString(mContext, "service_phone");
		customertextView.setText("客服热线："+callNumber);
		CustomerPhoneButton = (Button)findViewById(R.id.customerbutton);
		CustomerPhoneButton.setText("马上拨打");
		CustomerPhoneButton.setOnClickListener(new CustomerListener(callNumber));
		KcApplication.getInstance().addActivity(this);
	}
	
	private class CustomerListener implements View.OnClickListener{
		private String callNumber = "";
		public CustomerListener(String callNumber) {
			this.callNumber = callNumber;
		}
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hwHotLineDialClick");
			// A null or empty stored balance stays 0.0, which is below 0.15 and so leads to the
			// dialer.
			float basicBalance = 0.0f;
			final String basicBalanceStr =KcUserConfig.getDataString(mContext, "BASICBALANCE");
			if(basicBalanceStr != null && !basicBalanceStr.equals(""))
				basicBalance = Float.parseFloat(basicBalanceStr);
			 // Worked case: "0.10" gives 0.10 < 0.15 and opens the dialer; "0.15" is not below the
			 // limit and shows the choice dialog.
			 if(isLogin() && !(basicBalance < 0.15f)) {
				 showYesNoDialog("提示", "您可以选择"+getResources().getString(R.string.product)+"电话或本地手机拨打客服热线", getResources().getString(R.string.product)+"拨打", 
							"手机拨打", new OkBtnListener(callNumber), new CancelBtnListener(callNumber));
			} else {
				// ACTION_DIAL opens the dialer prefilled with the number; the user still has to
				// press call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callNumber));
				startActivity(intent);
			}
		}
		
	}
	private class OkBtnListener implements DialogInterface.OnClickListener{
		private String callNumber = "";
		public OkBtnListener(String callNumber) {
			this.callNumber = callNumber;
		}
		public void onClick(DialogInterface dialog, int which) {
			finish();
			// If the asset cannot be read, tab_setting stays "" and no close broadcast is sent; a
			// file without the key counts as "yes".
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
			// Switches the main screen to tab 0 before the number is sent.
			KC2011.changeTab(0);
			// The number is broadcast from a separate thread after a 500 ms pause, so it goes out
			// after the tab switch instead of inside this click handler.
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent();
					intent.putExtra("callNumber",callNumber);
					intent.setAction("com.sangcall.action.setcallphone");
					sendBroadcast(intent);
				}
			}).start();
		}
		
	}
	
	private class CancelBtnListener implements DialogInterface.OnClickListener{
		private String callNumber = "";
		public CancelBtnListener(String callNumber) {
			this.callNumber = callNumber;
		}
		public void onClick(DialogInterface dialog, int which) {
			 // Dials from the phone itself, bypassing the app's calling path.
			 Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callNumber)); 
			 KcCustomerServiceActivity.this.startActivity(intent);
			
		}
	}

}
