/*
 * Drives the main tab screen and the screens it reaches (More, Settings, notices, pushed messages,
 * HTML pages, upgrade, about) against the stub server's main actions. Each test first resets
 * static app state that would otherwise leak between tests: upgrade fields, notice list, More tips
 * and config keys. startMain launches KC2011 and waits for the sysmsg sync that fills
 * service_phone. open turns any started intent into a running activity through
 * ShadowLocalActivityManager.activityClass, and click taps a view and returns the next started
 * intent. Most tests chain these as click, then open, then assert on the new screen's views.
 */
package com.brasanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.recharge.KcRechargeMain;
import com.brasanix.recommend.KcMakeMoneyActivity;
import com.brasanix.service.*;
import com.brasanix.ui.KcDialogActivity;
import com.brasanix.ui.KcMoreActivity;
import com.brasanix.view.KcDialActivity;
import com.brasanix.view.KcDialSettingActivity;
import com.jzmob.appshop.views.JZADTabActivity;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.xingchen.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.MainActions;

public class MainTest extends KcTestBase {

	private MainActions main;

	@Before
	public void reset() {
		// A new server is started for every test, so the actions are bound afresh here.
		main = MainActions.of(server);
		// The chained assignment sets all three upgrade fields to the empty string, so no upgrade
		// prompt shows unless a test sets them.
		KcUserConfig.UpgradeUrl = KcUserConfig.UpgradeInfo = KcUserConfig.UpgradeMandatory = "";
		KcCoreService.noticeViewList.clear();
		Resource.tips_moreList.clear();
		Resource.takeJsonActions();
		// The positive button of a pushed dialog sends an intent with this action, and the push
		// test checks for it.
		KcUserConfig.setData(app, "DfineGoMainAction", app.getString(R.string.goMainAction));
	}

	/** Opens the main screen and waits for its sysmsg sync (and the notices' 500 ms popup delay). */
	private KC2011 startMain() throws InterruptedException {
		// Clearing service_phone first means the await below becomes true only after this launch's
		// sync writes it again; otherwise a second startMain would return at once.
		KcUserConfig.setData(app, "service_phone", "");
		KC2011 kc = Robolectric.buildActivity(KC2011.class).setup().get();
		await(() -> KcUserConfig.getDataString(app, "service_phone").length() > 0);
		// Advancing the clock 600 ms gets past the 500 ms notice popup delay, so the popup intent
		// is queued before the caller checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return kc;
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Intent intent) {
		// activityClass maps the intent to an activity class, so tab content, click results and
		// hand-built intents can all be run the same way.
		return (T) Robolectric.buildActivity(ShadowLocalActivityManager.activityClass(intent), intent).setup().get();
	}

	private <T extends Activity> T tab(KC2011 kc, String tag) {
		// The tab's content intent is built as a separate activity rather than hosted in the
		// TabHost, so each call makes a new instance.
		return open(shadowOf(shadowOf(kc.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
	}

	private Intent next() {
		// Returns null when nothing was started; tests use that to prove a tap only showed a
		// dialog or a toast.
		return shadowOf(app).getNextStartedActivity();
	}

	private Intent click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return next();
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	private static View dialogView(int id) {
		// Reads from the most recent dialog shown anywhere in the app.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void mainSyncStoresServerTextsAndShowsNewNoticesOnce() throws Exception {
		saveAccount("13800000001", "secret");
		// With two new notices, the popup text joins their bodies with a newline, in the order
		// they were added.
		main.notice("春节活动", "春节期间充值送双倍话费");
		main.notice("系统维护", "今晚零点系统维护一小时");
		KC2011 kc = startMain();
		Intent popup = next();
		assertEquals("春节期间充值送双倍话费\n今晚零点系统维护一小时", popup.getStringExtra("Str"));
		KcDialogActivity dialog = open(popup);
		assertEquals("KC网络电话系统公告", text(dialog.findViewById(R.id.dialog_title)));
		assertEquals(MainActions.SERVICE_PHONE, KcUserConfig.getDataString(app, "service_phone"));
		assertEquals("127.0.0.1:5060", KcUserConfig.getDataString(app, "sipAddr"));
		// The server's newest version is not newer here, so the sync leaves the upgrade URL empty.
		assertEquals("", KcUserConfig.UpgradeUrl);
		assertEquals("充值50元送10元，充值100元送30元", KcUtil.getFavourableInfo(app));
		KcRechargeMain recharge = tab(kc, KC2011.RECHARGE);
		assertEquals("充100送30", text(recharge.findViewById(R.id.chargeInfoText)));
		KcMoreActivity more = tab(kc, KC2011.MORE);
		assertEquals("最新优惠", text(more.findViewById(R.id.text_favourate)));
		assertEquals("备份联系人", text(more.findViewById(R.id.text_backup)));
		KcSettingActivity setting = open(click(more, R.id.title_right_btn));
		assertEquals("切换帐号", text(setting.findViewById(R.id.accounttext)));

		// A second start with the same notices queues no popup, because they were already shown.
		startMain();
		assertNull(next());
		main.offers = null;
		main.notice("新功能", "拨号盘支持拼音搜索");
		startMain();
		// After a new notice is added, only its body appears in the popup.
		assertEquals("拨号盘支持拼音搜索", next().getStringExtra("Str"));
	}

	@Test
	public void mandatoryUpgradeRefusedAtStartExits() throws Exception {
		// These upgrade fields are preset as a sync would leave them; "force" makes refusing the
		// prompt close the main screen.
		server.newestVersion = "2.0";
		KcUserConfig.UpgradeUrl = "http://127.0.0.1:" + server.port() + "/wap/kc.apk";
		KcUserConfig.UpgradeInfo = "KC网络电话 V2.0 已发布";
		KcUserConfig.UpgradeMandatory = "force";
		KC2011 kc = startMain();
		assertEquals("KC网络电话 V2.0 已发布", text(dialogView(R.id.message)));
		dialogView(R.id.negativeButton).performClick();
		assertTrue(kc.isFinishing());
	}

	@Test
	public void noticesListOpenAndClearAll() throws Exception {
		main.notice("春节活动", "春节期间充值送双倍话费");
		main.notice("系统维护通知：今晚零点起系统维护一小时", "维护期间暂停服务");
		KC2011 kc = startMain();
		next();
		KcMoreActivity more = tab(kc, KC2011.MORE);
		// The badge shows the unread notice count.
		assertEquals("2", text(more.findViewById(R.id.notice_prompt_id)));
		// The shown title is cut to its first 14 characters: the 19-character title keeps only the
		// text before the second "维护".
		assertEquals("系统维护通知：今晚零点起系统", text(more.findViewById(R.id.more_notice_title)));
		KcNoticeMsgActivity list = open(click(more, R.id.more_notice_id));
		ListView rows = (ListView) list.findViewById(R.id.message_listView);
		// Row 1 holds the first notice added, so the list shows the newest notice first.
		rows.getAdapter().getView(1, null, rows).performClick();
		KcNoticeContentActivity content = open(next());
		assertEquals("春节期间充值送双倍话费", text(content.findViewById(R.id.favourableInfoView)));

		// Menu item 2 asks for confirmation before clearing all notices, and the positive button
		// confirms.
		shadowOf(list).clickMenuItem(2);
		dialogView(R.id.positiveButton).performClick();
		// Idling lets the posted clear and badge update reach both the list and the More screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(View.GONE, more.findViewById(R.id.notice_prompt_id).getVisibility());
	}

	@Test
	public void noticesAreSavedAndClearedOnesDoNotReturn() throws Exception {
		main.notice("春节活动", "春节期间充值送双倍话费");
		startMain();
		// The in-memory list is emptied and then refilled from the stored notices, which proves
		// the notice was saved and not only kept in memory.
		KcCoreService.noticeViewList.clear();
		KcCoreService.copyStaticNoticeToViewList();
		assertEquals("春节活动", KcCoreService.noticeViewList.get(0).messagetitle);
		// After delAllNotice, the next sync adds only the new notice, and the cleared one does not
		// come back.
		KcCoreService.delAllNotice(app);
		main.notice("系统维护", "今晚零点系统维护一小时");
		startMain();
		assertEquals(1, KcCoreService.noticeViewList.size());
		assertEquals("系统维护", KcCoreService.noticeViewList.get(0).messagetitle);
	}

	@Test
	public void pushedMessageReportsAndOpensLink() throws Exception {
		saveAccount("13800000001", "secret");
		// Link type "in" means the link names an activity class; "out", used below, means the link
		// is a URL opened in a browser.
		Intent push = new Intent(app, KcDialogActivity.class).putExtra("messagetitle", "新活动")
				.putExtra("messagebody", "充值送话费活动开始了").putExtra("messagebuttontext", "去看看")
				.putExtra("messagelink", KcFavourableActivity.class.getName())
				.putExtra("messagelinktype", "in").putExtra("push_id", "p1");
		KcDialogActivity dialog = open(push);
		assertEquals("新活动", text(dialog.findViewById(R.id.dialog_title)));
		assertEquals("充值送话费活动开始了", text(dialog.findViewById(R.id.message)));
		// For an "in" link, the button sends the main action carrying the link instead of starting
		// the linked class directly.
		Intent in = click(dialog, R.id.positiveButton);
		assertEquals(app.getString(R.string.goMainAction), in.getAction());
		assertEquals(KcFavourableActivity.class.getName(), in.getStringExtra("messagelink"));

		String page = "http://127.0.0.1:" + server.port() + "/wap/help.html";
		KcShowMsg show = open(new Intent(app, KcShowMsg.class).putExtra("messagebody", "帮助说明已更新")
				.putExtra("messagebuttontext", "查看").putExtra("messagelink", page)
				.putExtra("messagelinktype", "out").putExtra("push_id", "p2"));
		assertEquals("帮助说明已更新", text(show.findViewById(R.id.notice_content)));
		Intent out = click(show, R.id.notice_buttontext);
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals(page, out.getDataString());
		assertTrue(dialog.isFinishing() && show.isFinishing());
		// Opened push ids are reported through services, so the test polls until the server has
		// both.
		await(() -> main.opened.containsAll(Arrays.asList("p1", "p2")));
	}

	@Test
	public void linkOpenedInBackgroundStartsAppAtLinkedScreen() throws Exception {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// An empty process list makes the app look not running, so the notice's link starts KC2011
		// first.
		shadowOf(am).setProcesses(new ArrayList<>());
		KcNoticeContentActivity notice = open(new Intent(app, KcNoticeContentActivity.class)
				.putExtra("messagebody", "充值送话费").putExtra("messagebuttontext", "去看看")
				.putExtra("messagelink", KcFavourableActivity.class.getName()).putExtra("messagelinktype", "in"));
		Intent start = click(notice, R.id.back1);
		assertEquals(KC2011.class.getName(), start.getComponent().getClassName());
		open(start);
		// KC2011 then reads the forwarded link and starts the linked screen itself.
		assertEquals(KcFavourableActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void moreTabEntries() {
		KcMoreActivity more = Robolectric.buildActivity(KcMoreActivity.class).setup().get();
		// Each pair is a view id and the activity class its tap must start.
		Object[][] entries = { { R.id.more_favourate_id, KcFavourableActivity.class },
				{ R.id.more_notice_id, KcNoticeMsgActivity.class },
				{ R.id.more_backup_contact_id, KcBakContactActivity.class },
				{ R.id.more_jizhi_id, JZADTabActivity.class }, { R.id.title_right_btn, KcSettingActivity.class } };
		for (Object[] entry : entries) {
			assertEquals(((Class<?>) entry[1]).getName(), click(more, (Integer) entry[0]).getComponent().getClassName());
		}
		// No account is saved in this test, so the make-money entry shows a prompt instead of a
		// screen, and confirming it leads to login.
		assertNull(click(more, R.id.more_makemoeny_id));
		assertEquals(app.getString(R.string.recommend_friends_prompt), text(dialogView(R.id.message)));
		dialogView(R.id.positiveButton).performClick();
		assertEquals(KcLoginActivity.class.getName(), next().getComponent().getClassName());

		// Tips show one per tap: the first after the broadcast, the second after one tap, and the
		// layout hides after the last.
		Resource.tips_moreList.addAll(Arrays.asList("签到送话费", "充值有优惠"));
		app.sendBroadcast(new Intent(DfineAction.ACTION_UPDATEMORETIPSCONTENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("签到送话费", text(more.findViewById(R.id.tipsMoreContent)));
		more.findViewById(R.id.tipsMoreLayout).performClick();
		assertEquals("充值有优惠", text(more.findViewById(R.id.tipsMoreContent)));
		more.findViewById(R.id.tipsMoreLayout).performClick();
		assertEquals(View.GONE, more.findViewById(R.id.tipsMoreLayout).getVisibility());

		// With no active network, the notice entry shows a toast and starts nothing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(click(more, R.id.more_notice_id));
		assertEquals(app.getString(R.string.not_network_connon_msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsRowsTipAnswerAndClose() throws Exception {
		saveAccount("13800000001", "secret");
		startMain();
		KcSettingActivity setting = Robolectric.buildActivity(KcSettingActivity.class).setup().get();
		// With a saved account, opening settings first shows a dialog with the stored password;
		// confirming it starts the password update screen with isUpdatePwdTip set.
		assertTrue(text(dialogView(R.id.message)).contains("您的密码：secret"));
		dialogView(R.id.positiveButton).performClick();
		assertTrue(next().getBooleanExtra("isUpdatePwdTip", false));
		// Each pair is a row id and the activity class its tap must start; three rows share
		// KcHtmlActivity and differ only in their extras.
		Object[][] rows = { { R.id.set_check_money_id, KcSearchBalanceActivity.class },
				{ R.id.set_find_pwd_id, KcFindPwdActivity.class }, { R.id.set_update_pwd_id, KcUpdatePwdActivity.class },
				{ R.id.set_dial_setting, KcDialSettingActivity.class }, { R.id.set_register_id, KcRegisterActivity.class },
				{ R.id.set_login_id, KcLoginActivity.class }, { R.id.set_bind_phone_id, KcRebindActivity.class },
				{ R.id.set_call_disp_id, KcCallDisplayActivity.class }, { R.id.set_def_call_id, KcDefCallActivity.class },
				{ R.id.set_customerservice_id, KcCustomerServiceActivity.class },
				{ R.id.set_upgrade_id, KcUpgradeActivity.class }, { R.id.set_about_id, KcAboutActivity.class },
				{ R.id.set_backup_contacts, KcBakContactActivity.class }, { R.id.more_jizhi_id, JZADTabActivity.class },
				{ R.id.set_Invite_id, KcMakeMoneyActivity.class }, { R.id.set_cost_info_id, KcHtmlActivity.class },
				{ R.id.set_recharge_info_id, KcHtmlActivity.class }, { R.id.set_help_id, KcHtmlActivity.class } };
		StringBuilder titles = new StringBuilder();
		for (Object[] row : rows) {
			Intent intent = click(setting, (Integer) row[0]);
			assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
			// Only the HTML rows carry a title, so the collected titles are those three, in row
			// order.
			if (intent.hasExtra("title")) {
				titles.append(intent.getStringExtra("title")).append(' ');
			}
		}
		assertEquals("资费说明 充值说明 帮助说明 ", titles.toString());
		assertEquals(app.getString(R.string.WAPURI), click(setting, R.id.set_guanwang_id).getDataString());

		ImageView answer = (ImageView) setting.findViewById(R.id.set_answer_image_id);
		// Tapping the answer row turns auto-answer off from its default of true and swaps the icon
		// to answer_no.
		setting.findViewById(R.id.set_dial_answer_id).performClick();
		assertFalse(KcUserConfig.getDataBoolean(app, KcUserConfig.JKEY_SETTING_AUTO_ANSWER, true));
		assertEquals(R.drawable.answer_no, shadowOf(answer.getDrawable()).getCreatedFromResId());

		// The close broadcast finishes the settings screen once the looper delivers it.
		app.sendBroadcast(new Intent("com.sangcall.action.closesettingview"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(setting.isFinishing());
	}

	@Test
	public void pagesButtonsAndHistory() throws Exception {
		KcSettingActivity setting = Robolectric.buildActivity(KcSettingActivity.class).setup().get();
		// Before any sync, the three HTML rows point at bundled asset pages.
		int[] rows = { R.id.set_cost_info_id, R.id.set_recharge_info_id, R.id.set_help_id };
		String[] bundled = { "price", "recharge", "help" };
		for (int i = 0; i < rows.length; i++) {
			assertEquals("file:///android_asset/" + bundled[i] + ".html", click(setting, rows[i]).getStringExtra("url"));
		}
		// After the sync, the same cost row loads the server's tariff.html instead of the bundled
		// page.
		KC2011 kc = startMain();
		String wap = "http://127.0.0.1:" + server.port() + "/wap/";
		KcHtmlActivity tariff = open(click(setting, R.id.set_cost_info_id));
		WebView web = (WebView) tariff.findViewById(R.id.webview);
		assertEquals(wap + "tariff.html", shadowOf(web).getLastLoadedUrl());
		// Fetching the page directly checks that the server really serves the loaded URL.
		assertTrue(new String(new java.net.URL(wap + "tariff.html").openStream().readAllBytes(), "UTF-8")
				.contains("资费说明"));
		// The page button gets its label only after the page-load callbacks run.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		assertEquals("查看优惠", text(tariff.findViewById(R.id.webbiewbutton)));
		assertEquals(KcFavourableActivity.class.getName(),
				click(tariff, R.id.webbiewbutton).getComponent().getClassName());
		assertTrue(tariff.isFinishing());

		KcHtmlActivity charge = open(click(setting, R.id.set_recharge_info_id));
		shadowOf((WebView) charge.findViewById(R.id.webview)).performSuccessfulPageLoadClientCallbacks();
		// The recharge page's button switches the main screen to tab index 2 and finishes the
		// settings screen, as the asserts below check.
		charge.findViewById(R.id.webbiewbutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, kc.getTabHost().getCurrentTab());
		assertTrue(setting.isFinishing());

		KcHtmlActivity help = open(click(setting, R.id.set_help_id));
		web = (WebView) help.findViewById(R.id.webview);
		shadowOf(web).pushEntryToHistory(wap + "help.html"); // the fake WebView keeps no history itself
		// The client is asked to load a link inside the page; the next line records the page that
		// loads.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, wap + "tariff.html");
		shadowOf(web).pushEntryToHistory(wap + "tariff.html");
		assertEquals(wap + "tariff.html", web.getUrl());
		// Back returns true and steps the WebView back to help.html instead of leaving the screen.
		assertTrue(help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(wap + "help.html", web.getUrl());
	}

	@Test
	public void upgradeScreenChecksAndDownloads() throws Exception {
		// The stored version and install time are what the upgrade screen prints.
		KcUserConfig.setData(app, "DfineV", "1.0");
		KcUserConfig.setData(app, "InstallTime", "2026-08-01");
		startMain();
		KcUpgradeActivity upgrade = Robolectric.buildActivity(KcUpgradeActivity.class).setup().get();
		assertEquals("当前版本：V 1.0", text(upgrade.findViewById(R.id.version_textview)));
		assertEquals("安装时间：2026-08-01", text(upgrade.findViewById(R.id.install_date_textview)));
		upgrade.findViewById(R.id.check_upgrade).performClick();
		// Advancing the clock two seconds lets delayed work from the check run before the toast is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("您的KC网络版本已是最新版本，无需升级！", ShadowToast.getTextOfLatestToast());

		// With a newer version on the server, the next sync fills the upgrade fields, so the same
		// check now shows a prompt.
		server.newestVersion = "2.0";
		startMain();
		upgrade.findViewById(R.id.check_upgrade).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("KC网络电话 V2.0 已发布，是否现在升级？", text(dialogView(R.id.message)));
		dialogView(R.id.positiveButton).performClick();
		Intent[] install = new Intent[1];
		// A one-element array lets the lambda keep the intent; polling runs until the download
		// finishes and the install intent is started.
		await(() -> (install[0] = next()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The installed file's content matches what the server serves for the apk.
		assertEquals("KC网络电话 V2.0", Files.readString(new File(install[0].getData().getPath()).toPath()));
	}

	@Test
	public void aboutShowsProductVersionAndServerText() throws Exception {
		startMain();
		KcSettingActivity setting = Robolectric.buildActivity(KcSettingActivity.class).setup().get();
		KcAboutActivity about = open(click(setting, R.id.set_about_id));
		assertEquals("关于我们", text(about.findViewById(R.id.title_name)));
		assertEquals("KC网络", text(about.findViewById(R.id.about_product)));
		// The version line comes from DfineAction.v, not from the stored DfineV.
		assertEquals("版本：V " + DfineAction.v, text(about.findViewById(R.id.about_version)));
		assertTrue(text(about.findViewById(R.id.about_content)).startsWith("KC网络电话，用网络打电话"));
	}

	@Test
	public void backFromTabRootUploadsStatisticsAndExits() throws Exception {
		saveAccount("13800000001", "secret");
		KC2011 kc = startMain();
		KcRechargeMain recharge = tab(kc, KC2011.RECHARGE);
		KcMoreActivity more = tab(kc, KC2011.MORE);
		KcDialActivity dial = tab(kc, KC2011.DIAL);
		// Back on the dial tab root is consumed and finishes the main screen and its tabs.
		assertTrue(dial.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(kc.isFinishing() && recharge.isFinishing() && more.isFinishing());
		// Statistics upload once, through services, carrying code 1061.
		await(() -> main.statistics.size() == 1);
		assertTrue(main.statistics.get(0).contains("\"code\":1061"));
		// A later PostCountAction starts no service, so statistics are not sent again.
		KcUtil.PostCountAction(app);
		assertNull(shadowOf(app).getNextStartedService());
	}
}
