/*
 * Lists monthly packages passed in as two parallel string lists. The i-th name and the i-th info
 * are paired into one row of a two-line list, under the title passed in.
 */
package com.brasanix.service;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.brasanix.KcBaseActivity;
import com.quadalor.base.KcApplication;
import com.xingchen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 包月信息: the monthly packages KcSearchBalanceActivity passes (title, mNameData, mInfoData).
 */
public class KcRechargeMealActivity extends KcBaseActivity {

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_recharge_meal);
		initTitleNavBar();
		mTitleTextView.setText(getIntent().getStringExtra("title"));
		showLeftNavaBtn();
		ArrayList<String> names = (ArrayList<String>) getIntent().getSerializableExtra("mNameData");
		ArrayList<String> infos = (ArrayList<String>) getIntent().getSerializableExtra("mInfoData");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Both list extras must be present, and infos must be at least as long as names, because
		// the loop runs over names and indexes infos by the same position.
		for (int i = 0; i < names.size(); i++) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", names.get(i));
			row.put("info", infos.get(i));
			rows.add(row);
		}
		((ListView) findViewById(R.id.meal_list)).setAdapter(new SimpleAdapter(mContext, rows,
				android.R.layout.simple_list_item_2, new String[] { "name", "info" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		KcApplication.getInstance().addActivity(this);
	}
}
