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

	public static void setListViewHeightBasedOnChildren(ListView listView) {
	}

	public static void setTextContent(TextView label, TextView content, String payInfo, Context context) {
	}
}
