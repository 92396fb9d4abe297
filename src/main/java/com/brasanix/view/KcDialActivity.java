/*
 * Holds the dialed number, a keypad with optional DTMF key tones, and a list of this app's call
 * records read through the database methods inherited from KcbaseContentActivity. Key and delete
 * presses go through setNumber, which tells KC2011.inputThis when the number becomes empty or
 * non-empty. Broadcasts from other screens place the call, clear the number, reload the records or
 * call a number passed in. The receiver, the database and the tone generator are all released in
 * onDestroy.
 */
package com.brasanix.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brasanix.DfineAction;
import com.brasanix.KC2011;
import com.brasanix.KcUtil;
import com.brasanix.commonlyused.KcCommStaticFunction;
import com.brasanix.data.KcbaseContentActivity;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcUserConfig;
import com.xingchen.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拨号：拨号盘和本软件的通话记录（KC2011 的第一个标签）
 */
public class KcDialActivity extends KcbaseContentActivity implements IKcOnTabReselectListener {
	/** The keypad's keys in the order of ToneGenerator's DTMF tones. */
	private static final String KEYS = "0123456789*#";
	private TextView mNumberView;
	private View mKeypad;
	/**
	 * The adapter is built over this exact list. loadCallLog refills it in place and then
	 * notifies, so the field must never be replaced with a new list.
	 */
	private final List<Map<String, String>> mRecords = new ArrayList<Map<String, String>>();
	private SimpleAdapter mAdapter;
	private ToneGenerator mToneGenerator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_dial);
		mNumberView = (TextView) findViewById(R.id.dial_number);
		mKeypad = findViewById(R.id.dial_keypad);
		ListView list = (ListView) findViewById(R.id.dial_calllog_list);
		// Each row shows CALLNAME on its first line and the "info" text (number and time) on its
		// second.
		mAdapter = new SimpleAdapter(this, mRecords, android.R.layout.simple_list_item_2,
				new String[] { CALLNAME, "info" }, new int[] { android.R.id.text1, android.R.id.text2 });
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> record = mRecords.get(position);
				// A tapped record calls with its stored name and number.
				KcCommStaticFunction.callNumber(record.get(CALLNAME), record.get(CALLNUMBER), "", mContext);
			}
		});
		// The database must be open before loadCallLog queries it. It stays open until onDestroy.
		OpenDatabase();
		loadCallLog();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DfineAction.ACTION_DIAL_CALL);
		filter.addAction(DfineAction.ACTION_DIAL_EDITTEXT_SETNULL);
		filter.addAction(DfineAction.ACTION_SHOW_CALLLOG);
		filter.addAction("com.sangcall.action.setcallphone");
		// Registered here and unregistered in onDestroy, so broadcasts are handled even while this
		// tab is not in front.
		registerReceiver(dialReceiver, filter);
	}

	private final BroadcastReceiver dialReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DfineAction.ACTION_DIAL_CALL.equals(action)) {
				String number = mNumberView.getText().toString();
				// An empty number is ignored rather than dialed.
				if (number.length() > 0) {
					KcCommStaticFunction.callNumber("", number, "", mContext);
				}
			} else if (DfineAction.ACTION_DIAL_EDITTEXT_SETNULL.equals(action)) {
				setNumber("");
			} else if (DfineAction.ACTION_SHOW_CALLLOG.equals(action)) {
				loadCallLog();
			} else {
				// Only the last filter action reaches here. It calls the number in the
				// "callNumber" extra directly, with an empty name, without touching the shown
				// number.
				KcCommStaticFunction.callNumber("", intent.getStringExtra("callNumber"), "", mContext);
			}
		}
	};

	/** A keypad key (android:onClick in kc_dial); its tag is its character. */
	public void onKeyClick(View key) {
		String c = (String) key.getTag();
		// The tone is on when the setting has never been stored, matching the default in
		// KcDialSettingActivity.
		if (KcUserConfig.getDataBoolean(mContext, KcUserConfig.JKEY_SETTING_KEYPAD_TONE, true)) {
			if (mToneGenerator == null) {
				// Created on the first key press while tones are on and then reused. 80 is the
				// volume on ToneGenerator's 0 to 100 scale.
				mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
			}
			// A key's position in KEYS equals its DTMF tone constant. For example, "5" gives 5
			// (TONE_DTMF_5), "*" gives 10 (TONE_DTMF_S) and "#" gives 11 (TONE_DTMF_P). Each tone
			// lasts 150 ms.
			mToneGenerator.startTone(KEYS.indexOf(c), 150);
		}
		setNumber(mNumberView.getText() + c);
	}

	/** The delete key (android:onClick in kc_dial). */
	public void onDeleteClick(View key) {
		CharSequence number = mNumberView.getText();
		if (number.length() > 0) {
			// Drops the last character. An empty number is left unchanged.
			setNumber(number.subSequence(0, number.length() - 1).toString());
		}
	}

	/** Shows the number; KC2011 shows its call button while there are digits. */
	private void setNumber(String number) {
		// Only a change between empty and non-empty is reported. For example, "" to "1" reports
		// true, "12" to "123" reports nothing, and "1" to "" reports false. When the states
		// differ, !had equals whether the new number is non-empty.
		boolean had = mNumberView.length() > 0;
		mNumberView.setText(number);
		if (had != number.length() > 0 && KC2011.inputThis instanceof IKcInputNumberListener) {
			((IKcInputNumberListener) KC2011.inputThis).OnInputNumber(!had);
		}
	}

	private void loadCallLog() {
		mRecords.clear();
		// A null cursor leaves the list empty, and the adapter is still notified so the old rows
		// disappear.
		Cursor cur = RecordQueryAll();
		if (cur != null) {
			SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
			while (cur.moveToNext()) {
				Map<String, String> record = new HashMap<String, String>();
				String number = cur.getString(cur.getColumnIndex(CALLNUMBER));
				record.put(CALLNAME, cur.getString(cur.getColumnIndex(CALLNAME)));
				record.put(CALLNUMBER, number);
				// The timestamp is read as epoch milliseconds and shown as month-day hour:minute
				// after the number.
				record.put("info", number + "  "
						+ format.format(new Date(cur.getLong(cur.getColumnIndex(CALLTIMESTAMP)))));
				mRecords.add(record);
			}
			cur.close();
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onTabReselect(View tabView) {
		// Each repeated tap flips the keypad between shown and gone.
		mKeypad.setVisibility(mKeypad.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/** Back posts the counts and exits the whole app, as on the other tabs. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			KcUtil.PostCountAction(mContext);
			// Back is consumed here after the counts are posted, so the app exits instead of just
			// leaving this tab.
			KcApplication.getInstance().exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(dialReceiver);
		CloseDatabase();
		if (mToneGenerator != null) {
			// The tone generator exists only if a key was pressed with tones on.
			mToneGenerator.release();
		}
	}
}
