package com.gl.softphone;

import android.content.Context;

/**
 * Stand-in for the VoIP engine, a native device library that can't be had here: it only keeps
 * whether the app started it.
 */
public class SoftManager {

	private static SoftManager instance;
	private boolean started;

	public static synchronized SoftManager getInstance() {
		if (instance == null) {
			instance = new SoftManager();
		}
		return instance;
	}

	public void sm_spInit(Context context) {
		started = true;
	}

	public void sm_spDestroy() {
		started = false;
	}
}
