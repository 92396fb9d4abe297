/*
 * Takes a recharge card number and password and sends them with the account credentials to the
 * core service, then handles the reply broadcast. submit builds the request and opens a progress
 * dialog; handleKcBroadcast closes it. On result "0", the reply handler appends the server's order
 * id, the card and the password to three parallel "|"-joined lists, so the i-th entry of each
 * belongs to the same order. mCard and mCardPwd hold the submitted values so the reply can store
 * them after the fields are edited.
 */
package com.brasanix.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brasanix.KcBaseActivity;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcUserConfig;
import com.quadalor.json.me.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.xingchen.R;

/**
 * 充值卡充值 (extra mPayKind, "708" = recharge card): the server records an order per card; the
 * order is kept in ORDERID / ORDERCARD / ORDERPWD until KC2011 has shown its result.
 */
public class KcRechargeAll extends KcBaseActivity {

	private String mPayKind;
	private EditText mCardNumber;
	private EditText mCardPassword;
	/** The card being submitted. */
	private String mCard;
	private String mCardPwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_recharge_all);
		initTitleNavBar();
		mTitleTextView.setText("充值卡充值");
		showLeftNavaBtn();
		mPayKind = getIntent().getStringExtra("mPayKind");
		mCardNumber = (EditText) findViewById(R.id.card_number);
		mCardPassword = (EditText) findViewById(R.id.card_password);
		findViewById(R.id.card_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "hhCardRechargeClick");
				submit();
			}
		});
		KcApplication.getInstance().addActivity(this);
	}

	/**
	 * Trims both inputs. If either is empty after trimming, a toast is shown and no request or
	 * dialog is started.
	 */
	private void submit() {
		mCard = mCardNumber.getText().toString().trim();
		mCardPwd = mCardPassword.getText().toString().trim();
		if (mCard.length() == 0 || mCardPwd.length() == 0) {
			mToast.show("请输入充值卡卡号和密码", Toast.LENGTH_SHORT);
			return;
		}
		loadProgressDialog("正在提交充值卡,请稍候...");
		String kcid = KcUserConfig.getDataString(mContext, KcUserConfig.JKey_KcId);
		Bundle bundle = new Bundle();
		bundle.putString("action", "com.kc.logic.recharge");
		bundle.putString("kcid", kcid);
		// The stored password is sent only as its MD5 hash.
		bundle.putString("pwd", KcMd5.md5(KcUserConfig.getDataString(mContext, KcUserConfig.JKey_Password)));
		bundle.putString("paytype", mPayKind);
		bundle.putString("cardno", mCard);
		bundle.putString("cardpwd", mCardPwd);
		// The signature is the MD5 of kcid, then the card number, then the key string resource,
		// joined with no separators. For kcid "100" and card "88", the hashed text starts "10088".
		bundle.putString("sign", KcMd5.md5(kcid + mCard + getResources().getString(R.string.key)));
		requestCoreService(bundle);
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		dismissProgressDialog();
		try {
			JSONObject jData = new JSONObject(intent.getStringExtra("msg"));
			// A null msg, bad JSON or a missing field goes to the catch and shows the busy toast.
			// Any result other than "0" shows the server's reason and stores nothing.
			if (jData.getString("result").equals("0")) {
				appendOrder(KcUserConfig.JKey_ORDERID, jData.getString("orderid"));
				appendOrder(KcUserConfig.JKey_ORDERCARD, mCard);
				appendOrder(KcUserConfig.JKey_ORDERPWD, mCardPwd);
				KcUserConfig.showOrderNum = 1;
				mCardNumber.setText("");
				mCardPassword.setText("");
				showMessageDialog(getResources().getString(R.string.lb_alter), jData.getString("reason"), null);
			} else {
				mToast.show(jData.getString("reason"), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mToast.show("服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT);
		}
	}

	/** Appends value to the "|"-joined list kept under key. */
	private void appendOrder(String key, String value) {
		// An empty stored list takes the value alone, so appending "A" and then "B" gives "A|B".
		String list = KcUserConfig.getDataString(mContext, key);
		KcUserConfig.setData(mContext, key, list.length() > 0 ? list + "|" + value : value);
	}
}
