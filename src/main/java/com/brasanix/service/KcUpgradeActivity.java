/*
 * Shows the current version and install time from config, and handles a check-for-update button.
 * The check makes no request of its own. It shows a progress dialog, then after a fixed two-second
 * delay reads KcUserConfig.UpgradeUrl and UpgradeInfo as they already stand. It either reports
 * that no update exists or asks for confirmation. Confirming starts a download of UpgradeUrl
 * through KcUpdateAPK.
 */
package com.brasanix.service;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.KcBaseActivity;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcUpdateAPK;
import com.quadalor.base.KcUserConfig;
import com.xingchen.R;

/**
 * 在线升级
 * 
 */
public class KcUpgradeActivity extends KcBaseActivity {
	
	private TextView mVersionTextView;
	private TextView mInstallDateTextView;
	private View mCheckUpgradeButton;
	
	/**
	 * 发送升级版本的msg的ID
	 */
	private static final char MSG_ID_SendUpgradeMsg = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_upgrade);
		initTitleNavBar();
		String iUplineTitle = KcUserConfig.getDataString(mContext,"jkey_uplinetitle");
		if(iUplineTitle.length()>0){
			mTitleTextView.setText(KcUserConfig.getDataString(mContext, "jkey_uplinetitle"));
		}else{
			mTitleTextView.setText("在线升级");
		}
		showLeftNavaBtn();
		init();
		KcApplication.getInstance().addActivity(this);
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		// 显示当前版本信息
		mVersionTextView = (TextView)this.findViewById(R.id.version_textview);
		mVersionTextView.setText("当前版本："+"V "+KcUserConfig.getDataString(mContext,"DfineV"));
		// 显示安装时间
		String installDate = KcUserConfig.getDataString(mContext,"InstallTime");
		mInstallDateTextView = (TextView)this.findViewById(R.id.install_date_textview);
		mInstallDateTextView.setText("安装时间："+installDate);
		// 检查更新按钮
		mCheckUpgradeButton = this.findViewById(R.id.check_upgrade);
		mCheckUpgradeButton.setOnClickListener(mCheckUpgradeListener);
	}
	
	/**
	 * 处理消息
	 */
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		
		switch (msg.what) {
			case MSG_ID_SendUpgradeMsg:
				dismissProgressDialog();
				// A missing URL, or one of five characters or fewer, is treated as meaning no
				// newer version exists.
				if (KcUserConfig.UpgradeUrl == null || KcUserConfig.UpgradeUrl.length() <= 5) {
					mToast.show("您的"+getResources().getString(R.string.product)+"版本已是最新版本，无需升级！",
						Toast.LENGTH_SHORT);
				} else {
					showYesNoDialog(R.string.check_upgrade_title, KcUserConfig.UpgradeInfo, new okUpgradeBtnListener(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					});
				}
				break;

			default:
				break;
		}
	}
	
	/**
	 * 检查更新
	 */
	private View.OnClickListener mCheckUpgradeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			loadProgressDialog("正在检查版本，请稍候...");
			// The 2000 ms delay only keeps the progress dialog visible. handleBaseMessage
			// dismisses it when the delayed message arrives.
			mBaseHandler.sendEmptyMessageDelayed(MSG_ID_SendUpgradeMsg,2000);
		}
	};
	
	private class okUpgradeBtnListener implements DialogInterface.OnClickListener {
        
		public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // A new KcUpdateAPK is created on every confirmation, and the download uses the URL
            // current at that moment.
            KcUpdateAPK mUpdateAPK = new KcUpdateAPK(mContext);
            mUpdateAPK.DowndloadThread(KcUserConfig.UpgradeUrl);
        }
    }
}
