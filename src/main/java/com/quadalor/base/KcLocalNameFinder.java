package com.quadalor.base;


import android.content.Context;

/** Where a number belongs (TODO issue 4). */
public class KcLocalNameFinder {
	public static String findLocalName(String number, boolean full, Context context) {
		return "";
	}
}
