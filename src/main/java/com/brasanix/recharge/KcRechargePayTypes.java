/*
 * Shows the package chosen earlier with its price, and offers two ways to pay. The card button
 * opens KcRechargeAll with pay kind "708". The online button submits a pay order for the package's
 * brand, goods id and price through the core service. Any reply broadcast is shown in one dialog.
 */
package com.brasanix.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brasanix.KcBaseActivity;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcUserConfig;
import com.quadalor.json.me.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.xingchen.R;

/**
 * 选择支付方式: the package tapped on the recharge tab (extras brandid, goodsid, price, mPakDesc,
 * mPromotion) and its ways to pay, by recharge card or online.
 */
public class KcRechargePayTypes extends KcBaseActivity {

	private String mBrandId;
	private String mGoodsId;
	private String mPrice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_recharge_paytypes);
		initTitleNavBar();
		mTitleTextView.setText("选择支付方式");
		showLeftNavaBtn();
		Intent intent = getIntent();
		mBrandId = intent.getStringExtra("brandid");
		mGoodsId = intent.getStringExtra("goodsid");
		// The same price string is shown on screen with 元 and sent unchanged in the online order.
		mPrice = intent.getStringExtra("price");
		((TextView) findViewById(R.id.paytypes_package)).setText(intent.getStringExtra("mPakDesc") + "  " + mPrice + "元");
		((TextView) findViewById(R.id.paytypes_promotion)).setText(intent.getStringExtra("mPromotion"));
		findViewById(R.id.pay_card).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent card = new Intent(mContext, KcRechargeAll.class);
				// "708" becomes the paytype field that KcRechargeAll sends with the card.
				card.putExtra("mPayKind", "708");
				startActivity(card);
			}
		});
		findViewById(R.id.pay_online).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "hhOnlinePayClick");
				payOnline();
			}
		});
		KcApplication.getInstance().addActivity(this);
	}

	private void payOnline() {
		loadProgressDialog("正在提交订单,请稍候...");
		String kcid = KcUserConfig.getDataString(mContext, KcUserConfig.JKey_KcId);
		Bundle bundle = new Bundle();
		bundle.putString("action", "com.kc.logic.pay");
		bundle.putString("kcid", kcid);
		bundle.putString("pwd", KcMd5.md5(KcUserConfig.getDataString(mContext, KcUserConfig.JKey_Password)));
		bundle.putString("brandid", mBrandId);
		bundle.putString("goodsid", mGoodsId);
		bundle.putString("price", mPrice);
		// Unlike the card recharge, which signs the card number, this signs kcid followed by the
		// goods id and the key resource.
		bundle.putString("sign", KcMd5.md5(kcid + mGoodsId + getResources().getString(R.string.key)));
		requestCoreService(bundle);
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		dismissProgressDialog();
		String reason;
		try {
			// The result code is not checked, so success and failure both show the server's
			// reason. A null msg, bad JSON or a missing reason shows the busy text instead.
			reason = new JSONObject(intent.getStringExtra("msg")).getString("reason");
		} catch (Exception e) {
			reason = "服务器繁忙，请稍后再试！";
		}
		showMessageDialog(getResources().getString(R.string.lb_alter), reason, null);
	}
}
