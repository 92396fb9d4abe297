/*
 * Lists stored notices and refreshes the list whenever a load or show broadcast arrives. The
 * receiver only posts MSG_PROGRESS_QUERY_NOTICE to mBaseHandler. handleBaseMessage then has
 * KcCoreService copy its notice data into the view list before resetting and notifying the
 * adapter. The receiver registered in onCreate is unregistered in onDestroy. The options menu
 * deletes every notice after the user confirms.
 */
package com.brasanix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.CustomDialog;
import com.brasanix.KcBaseActivity;
import com.brasanix.view.adapter.KcNoticeMsgAdapter;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcUserConfig;
import com.xingchen.R;

public class KcNoticeMsgActivity extends KcBaseActivity {
	// 信息列表
	ListView message_listView;
	// 信息列表适配器
	private KcNoticeMsgAdapter mListAdapter;	
	private TextView message_content;

	private final static char MSG_PROGRESS_QUERY_NOTICE = 0;
	private final static char MSG_PROGRESS_LOAD_NOTICE = 1;

	/**
	 * Both actions lead to the same refresh; nothing carried by the broadcast is read here.
	 */
	private BroadcastReceiver LoadOrShowNoticeBr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals("com.xingchen.loadnotice")) {
				mBaseHandler.sendEmptyMessage(MSG_PROGRESS_QUERY_NOTICE);
			} else if (action != null && action.equals("com.xingchen.shownotice")) {
				mBaseHandler.sendEmptyMessage(MSG_PROGRESS_QUERY_NOTICE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_message_list);
		initTitleNavBar();
		String title = KcUserConfig.getDataString(mContext, "jkey_messagetitle");
		if(title.length()>0){
			mTitleTextView.setText(KcUserConfig.getDataString(mContext, "jkey_messagetitle"));
		}else{
			mTitleTextView.setText("消息中心");
		}
		showLeftNavaBtn();

		IntentFilter ift = new IntentFilter();
		ift.addAction("com.xingchen.loadnotice");
		ift.addAction("com.xingchen.shownotice");
		// Paired with unregisterReceiver in onDestroy; a receiver left registered after the
		// activity is destroyed would leak it.
		registerReceiver(LoadOrShowNoticeBr, ift);
		init();

		KcApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(LoadOrShowNoticeBr);
	}

	public void init() {
		message_listView = (ListView) findViewById(R.id.message_listView);
		
		message_content = (TextView)findViewById(R.id.message_content);		
		// When the adapter reports no rows, message_content is shown in place of the list.
		message_listView.setEmptyView(message_content);
		
		// Copies the current notices before the adapter is built, so the first display already has
		// data; the adapter also receives mBaseHandler.
		KcCoreService.copyStaticNoticeToViewList();
		mListAdapter = new KcNoticeMsgAdapter(mContext, mBaseHandler);
		message_listView.setAdapter(mListAdapter);
		message_listView.setDivider(getResources().getDrawable(R.drawable.ic_list_dividing_line));
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case MSG_PROGRESS_QUERY_NOTICE:
			// The copy must run before notifyDataSetChanged so the adapter sees the updated list.
			KcCoreService.copyStaticNoticeToViewList();
			message_listView.setAdapter(mListAdapter);
			mListAdapter.notifyDataSetChanged();
			message_listView.setDivider(getResources().getDrawable(R.drawable.ic_list_dividing_line));	
			break;
		case MSG_PROGRESS_LOAD_NOTICE:
			// Reuses the empty-view text to show a loading message, which is visible only while
			// the list has no rows.
			message_content.setText(getResources().getString(R.string.loadingnotice));
			break;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt each time it opens, so the delete item is never added
		// twice. Its id 2 must match the case in onOptionsItemSelected.
		menu.clear();
		menu.add(Menu.NONE, 2, Menu.NONE, "清除所有记录").setIcon(R.drawable.menu_delete);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case 2:
			// Deleting all notices requires confirmation: only the positive button calls
			// KcCoreService.delAllNotice, and the negative one does nothing.
			new CustomDialog.Builder(mContext)
	    	.setTitle(R.string.lb_alter)
	    	.setMessage("您确定要所有的记录吗？")
	    	.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					KcCoreService.delAllNotice(mContext);
				}
	    	})
	    	.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					
				}
	    	}).create().show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
