package com.brasanix.view.adapter;


import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** The notice list (TODO issue 7). */
public class KcNoticeMsgAdapter extends BaseAdapter {
	public KcNoticeMsgAdapter(Context context, Handler handler) {
	}
	@Override public int getCount() { return 0; }
	@Override public Object getItem(int position) { return null; }
	@Override public long getItemId(int position) { return position; }
	@Override public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
