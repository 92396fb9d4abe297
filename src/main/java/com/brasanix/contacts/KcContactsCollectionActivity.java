/*
 * Hosts two embedded child activities, the full contact list and the often-used contacts, in two
 * stacked frame layouts, and switches between them with two tab buttons. At startup the full list
 * is started inside the group and shown. The often-used activity is started only on the first tap
 * of its tab; after that, and for the full list whenever its frame already has content, a tab tap
 * only swaps the visibility of the two frames. Every tab tap also restyles both tabs and notifies
 * KcContactsListActivity through a static call. The activity also supplies an options menu with
 * two entries, consumes the back key to exit the app, and logs an action on every resume.
 */
package com.brasanix.contacts;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brasanix.KcUtil;
import com.brasanix.recommend.KcMakeMoneyActivity;
import com.brasanix.service.KcBakContactActivity;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.Resource;
import com.umeng.analytics.MobclickAgent;
import com.xingchen.R;

/**
 * 通讯录界面
 */

public class KcContactsCollectionActivity extends ActivityGroup {
	/**
	 * The two menu item ids are Menu.FIRST and the next value, and onOptionsItemSelected matches
	 * on them.
	 */
	public static final int MENU_BACKUP = Menu.FIRST;
	public static final int MENU_TJHY = Menu.FIRST + 1;
	private Button mAllContactButton;
	private Button mOftenContactButton;
	private ImageView mAllImageView;
	private ImageView mOftenImageView;
	private Context mContext = this;
	private String TAG = "KcContactsCollectionActivity";
	private FrameLayout mContactsFramlayout = null;
	private FrameLayout mOftenContactsFramlayout = null;
	private Button addcontact = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kc_contacts_collection_tabhost);
		mContactsFramlayout = (FrameLayout)findViewById(R.id.contacts_body_framlayout);
		mOftenContactsFramlayout = (FrameLayout)findViewById(R.id.often_contacts_body_framlayout);
		mAllContactButton = (Button) findViewById(R.id.contacts_coll_alltab);
		mOftenContactButton = (Button) findViewById(R.id.contacts_coll_latesttab);
		mAllImageView = (ImageView) findViewById(R.id.allimageView);
		mOftenImageView = (ImageView) findViewById(R.id.oftenimageView);
		addcontact = (Button)findViewById(R.id.add_contact);
		addcontact.setOnClickListener(new AddContactListener());
		// The views must already be looked up, because the listeners and defaultTabSelected use
		// them directly.
		setupAllContactsTab();
		setupLatestContactsTab();
		// After this call the contacts frame has a child, so a later tap on the full-list tab
		// normally takes the branch that only toggles visibility.
		defaultTabSelected();
		KcApplication.getInstance().addActivity(this);
	}
	/**
	 * 设置全部通讯录
	 */
	private void setupAllContactsTab() {
		mAllContactButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "egAllContactClick");//添加友盟自定义事件
				KcContactsListActivity.onCotactsTabsListener(true);
				onContactsTabSelected(0);
				CustomLog.i(TAG, "container.getChildCount()=" + mContactsFramlayout.getChildCount());
				// The full list is started here only if its frame is empty; otherwise the existing
				// embedded activity is simply shown again.
				if (mContactsFramlayout.getChildCount() > 0) {
					mContactsFramlayout.setVisibility(View.VISIBLE);
					mOftenContactsFramlayout.setVisibility(View.GONE);
				} else {
					mContactsFramlayout.setVisibility(View.VISIBLE);
					mOftenContactsFramlayout.setVisibility(View.GONE);
					mContactsFramlayout.removeAllViews();
					mContactsFramlayout.addView(getLocalActivityManager().startActivity("Module3",
									new Intent(KcContactsCollectionActivity.this, KcContactsListActivity.class)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
				}
			}
		});
	}

	/**
	 * 默认选中全部通讯录tab
	 */
	public void defaultTabSelected() {
		// The full list is started under the id "Module1", and its decor view becomes the only
		// child of the contacts frame.
		onContactsTabSelected(0);
		mContactsFramlayout.removeAllViews();
		mContactsFramlayout.addView(getLocalActivityManager().startActivity("Module1",
						new Intent(this, KcContactsListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());

	}

	/**
	 * 设置点中tab的样式
	 */
	public void onContactsTabSelected(int position) {
		// Position 0 marks the full-list tab and 1 marks the often-used tab: the selected tab gets
		// its indicator image and 20 text size, the other tab 17; any other value changes nothing.
		switch (position) {
		case 0:
			mAllImageView.setVisibility(View.VISIBLE);
			mOftenImageView.setVisibility(View.GONE);
			mAllContactButton.setTextSize(20);
			mOftenContactButton.setTextSize(17);
			break;
		case 1:
			mAllImageView.setVisibility(View.GONE);
			mOftenImageView.setVisibility(View.VISIBLE);
			mAllContactButton.setTextSize(17);
			mOftenContactButton.setTextSize(20);
			break;
		}
	}

	/**
	 * 设置最近联系人tab
	 */
	private void setupLatestContactsTab() {
		mOftenContactButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MobclickAgent.onEvent(mContext, "ehUsedContactClick");//添加友盟自定义事件
							KcContactsListActivity.onCotactsTabsListener(false);
							onContactsTabSelected(1);
							CustomLog.i(TAG,"container1.getChildCount()="+ mOftenContactsFramlayout.getChildCount());
							// The often-used activity is created the first time this frame is
							// empty and kept afterwards, so later taps only toggle visibility.
							if (mOftenContactsFramlayout.getChildCount() > 0) {
								mOftenContactsFramlayout.setVisibility(View.VISIBLE);
								mContactsFramlayout.setVisibility(View.GONE);
							} else {
								mOftenContactsFramlayout.setVisibility(View.VISIBLE);
								mContactsFramlayout.setVisibility(View.GONE);
								mOftenContactsFramlayout.removeAllViews();
								mOftenContactsFramlayout.addView(getLocalActivityManager().startActivity("Module3",
										new Intent(KcContactsCollectionActivity.this, KcOftenContactsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
							}
					}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This method runs each time the menu is shown, so the menu is cleared first to avoid
		// adding both items again.
		menu.clear();
		menu.add(Menu.NONE, MENU_BACKUP, Menu.NONE, "通讯录备份").setIcon(R.drawable.menu_backup);
		menu.add(Menu.NONE, MENU_TJHY, Menu.NONE, "推荐给好友").setIcon(R.drawable.menu_tjhy);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_BACKUP:
			Intent intent = new Intent();
			intent.setClass(this, KcBakContactActivity.class);
			startActivity(intent);
			break;
		case MENU_TJHY:
			Intent makeMoneyIntent = new Intent();
			makeMoneyIntent.setClass(this, KcMakeMoneyActivity.class);
			startActivity(makeMoneyIntent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back is consumed (true is returned) after posting counts and exiting the application;
		// every other key goes to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			KcUtil.PostCountAction(mContext);
			KcApplication.getInstance().exit();
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The timestamp is in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
		Resource.appendJsonAction(1051, System.currentTimeMillis() / 1000);
	}
	
	 class AddContactListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Each setType call replaces the previous one, so the insert intent carries the
			// raw_contact directory type.
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setType("vnd.android.cursor.dir/person");
			intent.setType("vnd.android.cursor.dir/contact");
			intent.setType("vnd.android.cursor.dir/raw_contact");
			startActivity(intent);
		}
		 
	 }
}
