/*
 * Robolectric tests that drive the app's dialing, call screen, auto-answer, keypad tone, caller-ID
 * display, hotline and call-bill flows against the stub server and account helpers inherited from
 * KcTestBase. Three nested shadows change platform behaviour only for the tests that list them in
 * @Config: ShadowAnswer counts answered calls, ShadowTabs supplies a current tab view, and
 * ShadowNoRechargeTab rewrites the bundled config.properties as it is read. The helper started()
 * pops the next started intent, checks its target class and builds that activity from it.
 * callScreen() adds a wait, because the server's reply reaches the screen asynchronously. Tests
 * that assert on static fields reset those fields first, so that values left by earlier tests
 * cannot satisfy the checks.
 */
package com.brasanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.brasanix.commonlyused.KcCommStaticFunction;
import com.brasanix.phone.IncomingCallListener;
import com.brasanix.phone.KcCallScreenActivity;
import com.brasanix.service.KcCallDisplayActivity;
import com.brasanix.service.KcCustomerServiceActivity;
import com.brasanix.service.KcDefCallActivity;
import com.brasanix.service.KcSettingActivity;
import com.brasanix.view.KcDialActivity;
import com.brasanix.view.KcDialSettingActivity;
import com.quadalor.base.KcLocalNameFinder;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.xingchen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import stubserver.StubServer;

public class CallTest extends KcTestBase {

	/** Counts the calls the app answers through the telecom service. */
	@Implements(TelecomManager.class)
	public static class ShadowAnswer extends ShadowTelecomManager {
		/**
		 * Static, because the test cannot easily reach the shadow instance bound to the system
		 * TelecomManager. Its value outlives a single test, so autoAnswerTakesTheCallback sets it
		 * to zero before acting.
		 */
		static int answered;

		@Implementation
		@Override
		protected void acceptRingingCall() {
			// Only records the call and does nothing else, so after the ringing and off-hook
			// broadcasts the test can require exactly one answer.
			answered++;
		}
	}

	/** The indicator of the current tab, which Robolectric's TabHost does not give. */
	@Implements(TabHost.class)
	public static class ShadowTabs extends ShadowTabHost {
		@Implementation
		protected View getCurrentTabView() {
			// Returns the view registered as the current spec's indicator, so app code asking the
			// TabHost for its current tab view gets a real view.
			return shadowOf(getCurrentTabSpec()).getIndicatorAsView();
		}
	}

	/** The shipped config.properties with the recharge tab switched off. */
	@Implements(AssetManager.class)
	public static class ShadowNoRechargeTab extends ShadowArscAssetManager14 {
		/**
		 * The AssetManager being shadowed, which is needed to call through to the ordinary open()
		 * behaviour.
		 */
		@RealObject
		AssetManager real;

		@Implementation
		protected InputStream open(String fileName) throws IOException {
			// The @Direct reflector call runs the inherited implementation rather than this
			// override, which avoids recursing into this method.
			InputStream in = reflector(Assets.class, real).open(fileName);
			// Only config.properties is rewritten; every other file's stream is returned
			// untouched. The whole file is read and decoded as ISO-8859-1, which maps each byte to
			// one char, so all other bytes survive the round trip unchanged. For example, a line
			// "tab_charge=yes" becomes "tab_charge=no". If that text is absent, the same content
			// comes back as a new stream.
			return !"config.properties".equals(fileName) ? in : new ByteArrayInputStream(
					new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).replace("tab_charge=yes", "tab_charge=no")
							.getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	@ForType(AssetManager.class)
	interface Assets {
		@Direct
		InputStream open(String fileName);
	}

	/**
	 * Throws if the id is missing or the view is not a TextView, which makes a wrong layout fail
	 * loudly.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Throws if no dialog has been shown yet or it has no message view, so callers first await a
	 * CustomDialog.
	 */
	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	/**
	 * getNextStartedActivity removes the intent from the queue, so each call consumes one start.
	 * The activity is built from that same intent so its extras reach it, and setup() runs it
	 * through create, start and resume.
	 */
	private <T extends Activity> T started(Class<T> type) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * Under Robolectric the dial tab holds only a content intent, not a live activity, so the dial
	 * activity is built separately from that intent. It is not hosted inside main.
	 */
	private KcDialActivity dialTab(KC2011 main) {
		Intent content = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(KC2011.DIAL)).getContentAsIntent();
		return Robolectric.buildActivity(KcDialActivity.class, content).setup().get();
	}

	/**
	 * Every test uses the same account number, which is why the expected callback messages name
	 * 13900000001. The balance is set on the stub server's record, which decides whether a call
	 * request succeeds.
	 */
	private StubServer.Account account(double balance) {
		StubServer.Account account = saveAccount("13900000001", "secret");
		account.basicBalance = balance;
		return account;
	}

	/** The call screen the app opened, once the server has answered its request. */
	private KcCallScreenActivity callScreen(String shown) throws Exception {
		// The app starts the screen before the server answers. Polling until calling_text equals
		// the expected message keeps assertions from reading a placeholder.
		KcCallScreenActivity screen = started(KcCallScreenActivity.class);
		await(() -> text(screen, R.id.calling_text).equals(shown));
		return screen;
	}

	@Test
	@Config(shadows = ShadowTabs.class)
	public void dialAndCall() throws Exception {
		// A balance of 10 lets the stub server accept the callback request, whereas
		// callingNeedsDigits… uses 0 to get a refusal.
		account(10);
		KC2011 main = Robolectric.buildActivity(KC2011.class).setup().get();
		KcDialActivity dial = dialTab(main);
		// The main activity's current activity is pointed at the separately built dial activity,
		// so that tab-touch handling in main reaches it.
		shadowOf(main).setCurrentActivity(dial);
		// Each ACTION_UP on the dial tab indicator toggles the keypad. The first touch hides it
		// and the second shows it again, so the keypad is visible before any digits are typed.
		KC2011.dialTabView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.GONE, dial.findViewById(R.id.dial_keypad).getVisibility());
		KC2011.dialTabView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.VISIBLE, dial.findViewById(R.id.dial_keypad).getVisibility());
		// Keypad buttons are found by a tag equal to their digit character.
		for (char c : "13800101234".toCharArray()) {
			dial.findViewById(R.id.dial_keypad).findViewWithTag(String.valueOf(c)).performClick();
		}
		main.findViewById(R.id.tab_call_image_button).performClick();
		// Runs the work posted by the call button, so that a started intent exists before
		// callScreen reads it.
		shadowOf(Looper.getMainLooper()).idle();
		KcCallScreenActivity screen = callScreen("回拨请求成功，请留意13900000001的来电");
		assertEquals("13800101234", text(screen, R.id.calling_number));
		// Expects the same area name that localNameFromNumberSegments expects for the 138001
		// prefix.
		assertEquals("北京", text(screen, R.id.calling_local));
		// The placed call must also appear as one row in the dial tab's call log, and that row
		// must contain the dialed number.
		ListView records = (ListView) dial.findViewById(R.id.dial_calllog_list);
		assertEquals(1, records.getAdapter().getCount());
		assertTrue(records.getAdapter().getItem(0).toString().contains("13800101234"));
	}

	@Test
	@Config(shadows = ShadowNoRechargeTab.class)
	public void addContactFromDialWithoutRechargeTab() {
		// The recharge tab is off through ShadowNoRechargeTab. Three placeholder views give the
		// empty TabWidget a child at index 2, which is the one this test watches.
		KC2011 main = Robolectric.buildActivity(KC2011.class).setup().get();
		for (int i = 0; i < 3; i++) {
			main.getTabWidget().addView(new View(main));
		}
		KcDialActivity dial = dialTab(main);
		// Typing a digit makes the tab view at index 2 INVISIBLE, and the add-contact button then
		// makes it visible again and switches to tab 1.
		dial.findViewById(R.id.dial_keypad).findViewWithTag("5").performClick();
		View more = main.getTabWidget().getChildTabViewAt(2);
		assertEquals(View.INVISIBLE, more.getVisibility());
		main.findViewById(R.id.tab_add_contact_laout).performClick();
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals(1, main.getTabHost().getCurrentTab());
	}

	@Test
	public void callingNeedsDigitsAndAFailedCallShowsTheReasonAndCloses() throws Exception {
		// A zero balance makes the server refuse the call, so the screen shows the server's
		// reason.
		account(0);
		KC2011 main = Robolectric.buildActivity(KC2011.class).setup().get();
		KcDialActivity dial = dialTab(main);
		// With no digits entered, pressing call starts nothing; the null check proves no intent
		// was queued.
		main.findViewById(R.id.tab_call_image_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		dial.findViewById(R.id.dial_keypad).findViewWithTag("5").performClick();
		dial.findViewById(R.id.dial_keypad).findViewWithTag("5").performClick();
		main.findViewById(R.id.tab_call_image_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		KcCallScreenActivity screen = callScreen("您的余额不足，请充值后再拨打！");
		// Advances the looper clock by five seconds, within which the failed call screen is
		// expected to finish on its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void telLinkOpensCallScreen() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:02112345678"));
		// A tel: VIEW link passed to SplashActivity is forwarded to the call screen with the
		// number from the link.
		Robolectric.buildActivity(SplashActivity.class, link).setup();
		ActivityController<KcCallScreenActivity> screen = Robolectric.buildActivity(KcCallScreenActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		assertEquals("02112345678", text(screen.get(), R.id.calling_number));
		// After the full teardown, no receiver for the dial broadcast action may remain
		// registered, which means the screen unregisters what it registered.
		screen.pause().stop().destroy();
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.noneMatch(r -> r.intentFilter.hasAction("com.xingchen.dial.call.BroadcastReceiver")));
	}

	@Test
	@Config(shadows = ShadowAnswer.class)
	public void autoAnswerTakesTheCallback() throws Exception {
		account(10);
		// Auto-answer is switched on, so an incoming ring during a pending callback should be
		// accepted without user action.
		KcUserConfig.setData(app, KcUserConfig.JKEY_SETTING_AUTO_ANSWER, true);
		ShadowAnswer.answered = 0;
		// These statics are asserted on afterwards; they are zeroed or cleared so that only this
		// run's events can set them.
		KcCallScreenActivity.staticstartRingTime = 0;
		IncomingCallListener.isCallingOk = false;
		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_CALL, Uri.parse("tel:075512345678"))).setup();
		KcCallScreenActivity screen = callScreen("回拨请求成功，请留意13900000001的来电");
		// Sends ringing and then off-hook from the same incoming number. Each broadcast is
		// followed by idling the looper, so receivers handle the states in that order before the
		// assertions run.
		for (int state : new int[] { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK }) {
			shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, "95013");
			app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, ShadowAnswer.answered);
		assertTrue(screen.isFinishing());
		assertTrue(KcCallScreenActivity.staticstartRingTime > 0);
		assertTrue(IncomingCallListener.isCallingOk);
		assertFalse(KcCallScreenActivity.isSoftDial);
		// Takes the statistics actions collected during the call; both codes must have been
		// recorded.
		String statistics = Resource.takeJsonActions();
		assertTrue(statistics.contains("\"code\":2129") && statistics.contains("\"code\":2126"));
	}

	@Test
	public void dialSettingSwitchesKeypadTone() {
		// Clears the tone record so that the counts below reflect only this test.
		ShadowToneGenerator.reset();
		KcDialActivity dial = Robolectric.buildActivity(KcDialActivity.class).setup().get();
		dial.findViewById(R.id.dial_keypad).findViewWithTag("1").performClick();
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		KcSettingActivity settings = Robolectric.buildActivity(KcSettingActivity.class).setup().get();
		settings.findViewById(R.id.set_dial_setting).performClick();
		// Clicking the tone setting turns the keypad tone preference off; it defaults to true when
		// unset.
		started(KcDialSettingActivity.class).findViewById(R.id.dial_tone_setting).performClick();
		assertFalse(KcUserConfig.getDataBoolean(app, KcUserConfig.JKEY_SETTING_KEYPAD_TONE, true));
		dial.findViewById(R.id.dial_keypad).findViewWithTag("2").performClick();
		// The count is still 1 after pressing "2", yet the digit is still entered, so turning the
		// tone off silences the keypad without blocking input.
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		assertEquals("12", text(dial, R.id.dial_number));
	}

	@Test
	public void defCallGuideClearsDefaults() {
		PackageManager pm = app.getPackageManager();
		IntentFilter filter = new IntentFilter(Intent.ACTION_CALL);
		// SplashActivity is registered as the preferred ACTION_CALL handler so the guide has a
		// default to clear.
		pm.addPreferredActivity(filter, 0, null, new ComponentName(app, SplashActivity.class));
		KcDefCallActivity guide = Robolectric.buildActivity(KcDefCallActivity.class).setup().get();
		guide.findViewById(R.id.def_call_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已清除默认拨打方式设置", ShadowToast.getTextOfLatestToast());
		// getPreferredActivities returns how many entries matched the package; 0 means the default
		// was removed.
		assertEquals(0, pm.getPreferredActivities(new ArrayList<>(), new ArrayList<>(), app.getPackageName()));
	}

	@Test
	public void callerIdDisplaySwitchesOnTheServer() throws Exception {
		account(0);
		KcCallDisplayActivity display = Robolectric.buildActivity(KcCallDisplayActivity.class).setup().get();
		RadioButton open = display.findViewById(R.id.open_show_num_rad);
		RadioButton close = display.findViewById(R.id.close_show_num_rad);
		// The initial radio state comes from the server, so the test waits for close to be checked
		// before acting.
		await(close::isChecked);
		open.performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		assertEquals("开启去电显示成功!", dialogText());
		assertTrue(KcUserConfig.getDataBoolean(app, "CallDispState", false));
		// The local flag is reset to false, yet a new activity still ends up with open checked,
		// which shows that the state is reloaded from the server.
		KcUserConfig.setData(app, "CallDispState", false);
		KcCallDisplayActivity again = Robolectric.buildActivity(KcCallDisplayActivity.class).setup().get();
		await(((RadioButton) again.findViewById(R.id.open_show_num_rad))::isChecked);
	}

	@Test
	public void callerIdFailureShowsTheReason() throws Exception {
		account(0);
		// A wrong stored password makes the server reject the request. The close option must stay
		// checked, so a failed request never flips the local choice.
		KcUserConfig.setData(app, KcUserConfig.JKey_Password, "wrong");
		KcUserConfig.setData(app, "CallDispState", false);
		KcCallDisplayActivity display = Robolectric.buildActivity(KcCallDisplayActivity.class).setup().get();
		RadioButton open = display.findViewById(R.id.open_show_num_rad);
		open.performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		assertEquals("帐号或密码错误，请重新登录！", dialogText());
		assertTrue(((RadioButton) display.findViewById(R.id.close_show_num_rad)).isChecked());
	}

	@Test
	public void hotlineCallsThroughTheApp() throws Exception {
		account(1);
		// A balance of "1.00" routes the hotline call through the app; the next test uses "0.10"
		// and gets the system dialer instead.
		KcUserConfig.setData(app, "BASICBALANCE", "1.00");
		KcUserConfig.setData(app, "service_phone", "4008001234");
		KC2011 main = Robolectric.buildActivity(KC2011.class).setup().get();
		dialTab(main);
		KcCustomerServiceActivity hotline = Robolectric.buildActivity(KcCustomerServiceActivity.class).setup().get();
		assertEquals("客服热线：4008001234", text(hotline, R.id.customertext));
		hotline.findViewById(R.id.customerbutton).performClick();
		// Confirms the dialog. The activity finishes at once, but the call screen is started
		// asynchronously, hence the await that peeks without consuming the intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(hotline.isFinishing());
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("4008001234", started(KcCallScreenActivity.class).getIntent().getStringExtra("called_num"));
	}

	@Test
	public void hotlineWithoutBalanceOpensThePhoneDialer() {
		account(0);
		KcUserConfig.setData(app, "BASICBALANCE", "0.10");
		KcUserConfig.setData(app, "service_phone", "4008001234");
		KcCustomerServiceActivity hotline = Robolectric.buildActivity(KcCustomerServiceActivity.class).setup().get();
		hotline.findViewById(R.id.customerbutton).performClick();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
	}

	@Test
	public void callBillListsTheAccountsCalls() throws Exception {
		account(10);
		// Places the call directly through the static helper rather than through the UI.
		KcCommStaticFunction.callNumber("", "01087654321", "", app);
		callScreen("回拨请求成功，请留意13900000001的来电");
		KcSettingActivity settings = Robolectric.buildActivity(KcSettingActivity.class).setup().get();
		settings.findViewById(R.id.set_check_bill_list_id).performClick();
		KcHtmlActivity bill = started(KcHtmlActivity.class);
		assertEquals("话单查询", text(bill, R.id.title_name));
		String url = shadowOf((WebView) bill.findViewById(R.id.webview)).getLastLoadedUrl();
		// The URL is passed as the message so a failure shows what was loaded.
		assertTrue(url, url.startsWith("http://127.0.0.1:8086/wap/index.php?autoLogin/"));
		// The app targets the fixed port, so the port is swapped for the stub server's real port
		// before the page is fetched.
		try (InputStream in = new URL(url.replace(":8086/", ":" + server.port() + "/")).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("01087654321"));
		}
	}

	@Test
	public void localNameFromNumberSegments() {
		// The "+86" prefix and the dashes do not stop the lookup. A number from an unrecognised
		// segment yields an empty string, not null.
		assertEquals("北京", KcLocalNameFinder.findLocalName("+86 138-0010-1234", false, app));
		assertEquals("深圳", KcLocalNameFinder.findLocalName("075512345678", false, app));
		assertEquals("上海", KcLocalNameFinder.findLocalName("02112345678", false, app));
		assertEquals("", KcLocalNameFinder.findLocalName("19912345678", false, app));
	}
}
