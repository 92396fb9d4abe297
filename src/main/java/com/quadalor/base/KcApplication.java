/*
 * Registers itself as a static singleton in onCreate. It keeps an ordered list of the activities
 * that call addActivity, so that exit() can finish them all together.
 */
package com.quadalor.base;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the screens the app opened so that exit() can close them all.
 */
public class KcApplication extends Application {

	private static KcApplication instance;
	private final List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static KcApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// Removing first means an activity added twice is listed once, moved to the end.
		activityList.remove(activity);
		activityList.add(activity);
	}

	/** Finishes every tracked screen; the process itself stays. */
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// The list is cleared afterwards, so finished activities are neither held nor finished a
		// second time.
		activityList.clear();
	}
}
