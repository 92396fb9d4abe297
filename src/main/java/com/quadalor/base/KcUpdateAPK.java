package com.quadalor.base;


import android.content.Context;

/** Downloads and installs an update (TODO issue 7). */
public class KcUpdateAPK {
	public KcUpdateAPK(Context context) {
	}

	public void DowndloadThread(String url) {
	}
}
