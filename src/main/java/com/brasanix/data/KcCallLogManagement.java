package com.brasanix.data;


import android.content.Context;

import com.quadalor.base.KcCallLogListItem;

import java.util.ArrayList;
import java.util.List;

/** The app's call records grouped (TODO issue 5). */
public class KcCallLogManagement {
	public static List<KcCallLogListItem> getLastContact(Context context) {
		return new ArrayList<KcCallLogListItem>();
	}

	public static String[] getContacNumberByContactName(Context context, String name) {
		return new String[0];
	}
}
