/*
 * Replaces the base class's server hooks so nothing is started or stopped here, then follows the
 * app from the launcher screen for five rounds: run pending services, advance the main looper one
 * second, and build whichever screen the current one started.
 */
package com.brasanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Not a test: the README's command that starts the app under Robolectric, from SplashActivity as
 * the launcher starts it, against the stub server the app's settings name (127.0.0.1:8086), and
 * prints the screen it reached. Run: mvn -B test -Dtest=StartApp
 */
public class StartApp extends KcTestBase {

	@Override
	public void startServer() {
		app = RuntimeEnvironment.getApplication();
	}

	@Override
	public void stopServer() {
	}

	@Test
	public void start() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		for (int i = 0; i < 5; i++) {
			runServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent next = shadowOf(screen).getNextStartedActivity();
			// A started intent with no component leaves the current screen in place, and only one
			// started intent is taken per round.
			if (next != null && next.getComponent() != null) {
				screen = Robolectric.buildActivity(ShadowLocalActivityManager.activityClass(next), next)
						.setup().get();
			}
		}
		System.out.println("Reached screen: " + screen.getClass().getName());
	}
}
