/*
 * Feeds a ListView straight from the static KcCoreService.noticeViewList and keeps no copy of its
 * own. Each row uses the platform's one-line layout to show a notice's title. Tapping a row starts
 * KcNoticeContentActivity with that notice's title, body and push id as extras.
 */
package com.brasanix.view.adapter;


import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasanix.service.KcNoticeContentActivity;
import com.quadalor.base.KcCoreService;

/** The notice list's rows (KcCoreService.noticeViewList); a row opens the notice. */
public class KcNoticeMsgAdapter extends BaseAdapter {
	private final Context mContext;

	public KcNoticeMsgAdapter(Context context, Handler handler) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// This reads the shared list live. The ListView only calls it again after
		// notifyDataSetChanged, so the list must keep its size between that call and the getView
		// calls that follow.
		return KcCoreService.noticeViewList.size();
	}

	@Override
	public Object getItem(int position) {
		return KcCoreService.noticeViewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids name slots in the list, not particular notices,
		// once the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the ListView offers no recycled one. A recycled row
			// still carries the listener of the notice it showed before.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		final KcCoreService.NoticeItem item = KcCoreService.noticeViewList.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.messagetitle);
		// The listener is set again on every bind, so a recycled row opens the notice it now
		// shows, captured as item, and not its previous one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, KcNoticeContentActivity.class);
				intent.putExtra("messagetitle", item.messagetitle);
				intent.putExtra("messagebody", item.messagebody);
				intent.putExtra("push_id", item.push_id);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
