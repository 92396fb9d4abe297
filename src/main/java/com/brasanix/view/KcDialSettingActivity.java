/*
 * Switches the keypad tone setting that KcDialActivity checks on every key press. A tap flips the
 * flag, stores it immediately and swaps the image, so the next key press on the dial tab already
 * uses the new value.
 */
package com.brasanix.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brasanix.KcBaseActivity;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcUserConfig;
import com.xingchen.R;

/**
 * 拨号设置：拨号盘按键音开关
 */
public class KcDialSettingActivity extends KcBaseActivity {
	private ImageView mToneImage;
	private boolean keypadTone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_dial_setting);
		initTitleNavBar();
		String title = KcUserConfig.getDataString(mContext, "jkey_settingcalltitle");
		// An empty stored title means none was given, so the fixed title is used.
		mTitleTextView.setText(title.length() > 0 ? title : "拨号设置");
		showLeftNavaBtn();
		mToneImage = (ImageView) findViewById(R.id.dial_tone_image);
		// Like auto-answer, the keypad tone counts as on when the key has never been stored.
		keypadTone = KcUserConfig.getDataBoolean(mContext, KcUserConfig.JKEY_SETTING_KEYPAD_TONE, true);
		// The same yes/no images used for auto-answer show the current state.
		mToneImage.setImageResource(keypadTone ? R.drawable.answer_yes : R.drawable.answer_no);
		findViewById(R.id.dial_tone_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keypadTone = !keypadTone;
				KcUserConfig.setData(mContext, KcUserConfig.JKEY_SETTING_KEYPAD_TONE, keypadTone);
				mToneImage.setImageResource(keypadTone ? R.drawable.answer_yes : R.drawable.answer_no);
			}
		});
		KcApplication.getInstance().addActivity(this);
	}
}
