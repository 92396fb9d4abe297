package com.brasanix.commonlyused;


import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

/** Shared screen helpers (TODO issues 4 and 6). */
public class KcCommStaticFunction {
	public static void callNumber(String name, String number, String localName, Context context) {
	}

	public static void QueyAllCallLog(Context context) {
	}

	/** Sets a list's height to that of all its rows, for a list inside a ScrollView. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		android.widget.ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.View row = adapter.getView(i, null, listView);
			row.measure(0, 0);
			height += row.getMeasuredHeight() + (i > 0 ? listView.getDividerHeight() : 0);
		}
		android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);
	}

	/** Shows the offer text under its label, or hides both when there is none. */
	public static void setTextContent(TextView label, TextView content, String payInfo, Context context) {
		int visibility = payInfo == null || payInfo.length() == 0 ? android.view.View.GONE : android.view.View.VISIBLE;
		content.setText(payInfo);
		label.setVisibility(visibility);
		content.setVisibility(visibility);
	}
}
