package com.jzmob.common.bean;

import android.content.Context;

/**
 * Stand-in for the ad service's SDK, which can't be had here: it keeps the settings the app
 * gives it and starts no push service.
 */
public class JZADBase {

	private String username;
	private String m;
	private String appid;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setM(String m) {
		this.m = m;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void initPush(Context context) {
	}
}
