/*
 * Shows invite text and opens the messaging app with it. Sent SMS are counted by a SendSmsObserver
 * that stays registered for the activity's whole life. The observer is built before it is
 * registered, so its starting id excludes older messages. onRestart reads the static counters when
 * the user comes back, shows the count, and clears the counters, so each return reports only
 * messages sent since the one before.
 */
package com.brasanix.recommend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brasanix.KcBaseActivity;
import com.brasanix.phone.SendSmsObserver;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcUserConfig;
import com.xingchen.R;

/**
 * 推荐给好友: the invite text the server's config gave (jkey_friendtitle / jkey_friendcontent),
 * sent by SMS through the phone's messaging app; coming back shows how many invites were sent.
 */
public class KcMakeMoneyActivity extends KcBaseActivity {
	private SendSmsObserver smsObserver;
	private String mContent;
	private TextView mSentText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_make_money);
		initTitleNavBar();
		mTitleTextView.setText(getString(R.string.make_money_title));
		showLeftNavaBtn();
		String title = KcUserConfig.getDataString(mContext, KcUserConfig.JKEY_FRIENDTITLE);
		mContent = KcUserConfig.getDataString(mContext, KcUserConfig.JKEY_FRIENDCONTENT);
		// An empty stored string means the server gave no text, so the built-in content is used.
		// The title gets the same fallback below.
		if (mContent.length() == 0) {
			mContent = getString(R.string.make_money_content);
		}
		((TextView) findViewById(R.id.make_money_title)).setText(title.length() > 0 ? title : getString(R.string.make_money_title));
		((TextView) findViewById(R.id.make_money_content)).setText(mContent);
		mSentText = (TextView) findViewById(R.id.make_money_sent);
		smsObserver = new SendSmsObserver(mBaseHandler, mContext);
		getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
		findViewById(R.id.make_money_sms_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// "smsto:" with no recipient leaves the choice of contact to the user, and
				// sms_body fills in the invite text.
				Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				sms.putExtra("sms_body", mContent);
				startActivity(sms);
			}
		});
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (SendSmsObserver.isSendSuc && SendSmsObserver.sendSmsNumber > 0) {
			mSentText.setText("您已给" + SendSmsObserver.sendSmsNumber + "个好友发送了邀请短信，对方注册成功后，将马上给您赠送话费！");
			mSentText.setVisibility(View.VISIBLE);
		}
		// The counters are always cleared here, even when nothing was shown, so messages counted
		// while away are not carried to the next return.
		SendSmsObserver.sendSmsNumber = 0;
		SendSmsObserver.isSendSuc = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the observer from holding this activity's context after it is
		// destroyed.
		getContentResolver().unregisterContentObserver(smsObserver);
	}
}
