/*
 * Launches SplashActivity as the launcher does and checks each next screen by reading the intent
 * it started and building that screen directly, since Robolectric records started activities
 * instead of launching them. The first two tests save no account and go through the intro and
 * welcome screens; the last saves one first and builds each main tab's screen.
 */
package com.brasanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brasanix.sildingscreen.KcWelcomeNewLoginActivity;
import com.brasanix.sildingscreen.KcWelcomeNewMainActivity;
import com.brasanix.sildingscreen.KcWelcomeNewRegisterActivity;
import com.brasanix.view.KcSlidePageViewGroup;
import com.quadalor.base.KcUserConfig;
import com.xingchen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StartTest extends KcTestBase {

	/**
	 * setup() drives the splash through create, start, resume and visible, so its first-start work
	 * is done before the test reads any state.
	 */
	private ActivityController<SplashActivity> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(SplashActivity.class, intent).setup();
	}

	@Test
	public void firstStartShowsIntroThenWelcome() {
		SplashActivity splash = launch().get();
		assertEquals(10, KcUserConfig.getDataString(app, "InstallTime").length());
		assertEquals("com.xingchen.action.gomain", KcUserConfig.getDataString(app, "DfineGoMainAction"));
		// Index 0 means the shortcut install must be the first broadcast the app sent.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
				shadowOf(app).getBroadcastIntents().get(0).getAction());
		// Passes only if the app stored false, since the default asked for here is true.
		assertFalse(KcUserConfig.getDataBoolean(app, "ShortCut", true));
		splash.findViewById(R.id.goMainImg).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(KcWelcomeNewMainActivity.class.getName(), next.getComponent().getClassName());

		KcWelcomeNewMainActivity welcome = Robolectric.buildActivity(KcWelcomeNewMainActivity.class, next)
				.setup().get();
		assertEquals("KC网络电话", ((TextView) welcome.findViewById(R.id.title_name)).getText().toString());
		welcome.findViewById(R.id.welcome_manual_register_btn).performClick();
		assertStarted(welcome, KcWelcomeNewRegisterActivity.class);
		welcome.findViewById(R.id.welcome_onekey_register_btn).performClick();
		assertStarted(welcome, KcWelcomeNewLoginActivity.class);
		welcome.findViewById(R.id.title_right_txt).performClick();
		assertStarted(welcome, KcWelcomeNewLoginActivity.class);
	}

	@Test
	public void pagingPastTheLastIntroPageOpensWelcome() {
		SplashActivity splash = launch().get();
		KcSlidePageViewGroup pages = (KcSlidePageViewGroup) splash.findViewById(R.id.SplashActivity);
		// Runs one snap more than there are pages, so the last one goes past the final page; with
		// 3 pages, that is 4 snaps from page 0.
		for (int i = 0; i <= pages.getChildCount(); i++) {
			pages.snapToScreen(pages.getCurrentScreen() + 1);
		}
		// Runs work the last snap posted to the main looper before the started screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertStarted(splash, KcWelcomeNewMainActivity.class);
	}

	private static void assertStarted(android.app.Activity from, Class<?> screen) {
		// getNextStartedActivity removes the intent it returns, so successive checks on one screen
		// each see the next start, in click order.
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedAccountOpensMainTabs() {
		saveAccount("13800000001", "secret");
		SplashActivity splash = launch().get();
		// Advancing the main looper a second lets work the splash posted run before the started
		// screen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(KC2011.class.getName(), next.getComponent().getClassName());
		KC2011 main = Robolectric.buildActivity(KC2011.class, next).setup().get();
		for (String tag : new String[] { KC2011.DIAL, KC2011.CONTACT, KC2011.RECHARGE, KC2011.MORE }) {
			Intent content = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
			assertNotNull(Robolectric.buildActivity(ShadowLocalActivityManager.activityClass(content), content).setup().get());
		}
	}

}
