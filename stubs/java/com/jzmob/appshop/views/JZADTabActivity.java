package com.jzmob.appshop.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the ad service's app-shop screen, which can't be had here: a plain screen saying
 * that ads are not available.
 */
public class JZADTabActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("广告服务暂不可用");
		setContentView(text);
	}
}
