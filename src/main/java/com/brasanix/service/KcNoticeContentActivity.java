/*
 * Shows one notice passed in through intent extras, with an optional button that closes the screen
 * and follows the notice's link. onCreate logs when the screen opens, and onDestroy logs how long
 * it stayed open; both rely on startTime.
 */
package com.brasanix.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasanix.KcBaseActivity;
import com.brasanix.KcUtil;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.Resource;
import com.xingchen.R;

public class KcNoticeContentActivity extends KcBaseActivity {
	// 返回button
	private Button mBackButton;
	// 信息内容textview
	private TextView mNoticeContextView;
	// 从intent获取的信息内容
	private String content;
	// 按钮文本
	private String buttonText;
	// 链接地址
	private String link;
	//信息标题
	private String title;
	//类型
	private String type;
	//该条信息的id
	private String push_id;
	private Long startTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the timing includes the whole creation. onDestroy subtracts
		// it to get the milliseconds spent on the screen.
		startTime = System.currentTimeMillis();
		Resource.appendJsonAction(1111, startTime / 1000);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_favourate);
		initTitleNavBar();
		mTitleTextView.setText("消息中心");
		showLeftNavaBtn();

		// 获取数据
		Intent intent = getIntent();
		content = KcCoreService.rtNoNullString(intent
				.getStringExtra("messagebody"));
		title = KcCoreService.rtNoNullString(intent
				.getStringExtra("messagetitle"));
		link = KcCoreService.rtNoNullString(intent
				.getStringExtra("messagelink"));
		buttonText = KcCoreService.rtNoNullString(intent
				.getStringExtra("messagebuttontext"));
		type = KcCoreService.rtNoNullString(intent
				.getStringExtra("messagelinktype"));
		push_id = KcCoreService.rtNoNullString(intent
				.getStringExtra("push_id"));

		// 设置内容给textview
		mNoticeContextView = (TextView) findViewById(R.id.favourableInfoView);
		// An empty body shows a placeholder text instead of a blank view.
		if ("".equals(content)) {
			mNoticeContextView.setText("无具体信息");
		} else {
			mNoticeContextView.setText(content);
		}

		// 返回button
		mBackButton = (Button) findViewById(R.id.back1);
		// Without button text the button is hidden, so the link cannot be followed from this
		// screen.
		if (buttonText!=null&&buttonText.length() > 0) {
			mBackButton.setText(buttonText);
		} else {
			mBackButton.setVisibility(View.GONE);
		}
		mBackButton.setOnClickListener(ButtonMethod);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 按钮点击：关闭当前页面并按链接类型打开链接
	 */
	private View.OnClickListener ButtonMethod = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The screen is finished first, and then type decides how link opens. "in" passes it
			// to KcUtil.showActivity_Start, "out" opens the parsed URI with ACTION_VIEW, and any
			// other value only closes the screen.
			finish();
			if (type.equals("in")) {
				KcUtil.showActivity_Start(link, mContext);
			} else if (type.equals("out")) {
				Uri uri = Uri.parse(link);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Resource.appendJsonAction(2112, System.currentTimeMillis()
				- startTime);
	}
}
