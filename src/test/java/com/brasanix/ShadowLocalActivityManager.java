/*
 * Embedded screens are started once per id and kept: a later call with the same id reuses that
 * screen and ignores the new intent, and getActivity and getCurrentActivity only read what
 * startActivity stored. Each new screen is resumed before its window is returned.
 */
package com.brasanix;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric cannot launch an ActivityGroup's embedded screens (the contacts tab's lists): this
 * starts each one as Robolectric starts a screen, with the group as its parent, and hands back its
 * window for the group to show.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	@RealObject
	private LocalActivityManager real;
	private final Map<String, Activity> activities = new HashMap<>();
	/**
	 * The screen startActivity last returned; null before the first call.
	 */
	private Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		Activity activity = activities.get(id);
		if (activity == null) {
			ActivityController<? extends Activity> controller = Robolectric
					.buildActivity(activityClass(intent), intent);
			// mParent is read from the real manager so the embedded screen's getParent() gives the
			// group; it is set before create, so onCreate already sees it.
			Shadows.shadowOf(controller.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
			activity = controller.create().start().postCreate(null).resume().get();
			activities.put(id, activity);
		}
		current = activity;
		return activity.getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return activities.get(id);
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current;
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// An intent with no explicit component makes getComponent() return null, and this line
			// then throws NullPointerException.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
