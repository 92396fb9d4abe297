/*
 * Shows an about screen. The title and body come from the stored keys jkey_abouttitle and
 * jkey_aboutcontent, with the product string resource and the version from DfineAction.v.
 */
package com.brasanix.service;

import android.os.Bundle;
import android.widget.TextView;

import com.brasanix.DfineAction;
import com.brasanix.KcBaseActivity;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcUserConfig;
import com.xingchen.R;

/** 关于我们: the product, its version and the server's about text. */
public class KcAboutActivity extends KcBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_about);
		initTitleNavBar();
		String title = KcUserConfig.getDataString(mContext, "jkey_abouttitle");
		// An empty stored title is treated as not set, so the fixed title is used instead.
		mTitleTextView.setText(title.length() > 0 ? title : "关于我们");
		showLeftNavaBtn();
		((TextView) findViewById(R.id.about_product)).setText(getResources().getString(R.string.product));
		((TextView) findViewById(R.id.about_version)).setText("版本：V " + DfineAction.v);
		((TextView) findViewById(R.id.about_content))
				.setText(KcUserConfig.getDataString(mContext, "jkey_aboutcontent"));
		KcApplication.getInstance().addActivity(this);
	}
}
