/*
 * Tests the money flows against the stub server: balance, packages, online pay, recharge cards,
 * sign-in and start-up config. Server accounts hold balances, and server orders hold a paid flag
 * that tests set to stand for a finished payment. payOnlineForMonthly loads the goods config, taps
 * the first package and pays online, then waits for the order dialog. next builds whatever
 * activity a given screen started, and dialogMessage reads only a CustomDialog's message. fetch
 * rewrites the default port in resource URLs so pages come from this test's server.
 */
package com.brasanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.recharge.KcRechargeAll;
import com.brasanix.recharge.KcRechargeMain;
import com.brasanix.service.KcSigninFirstActivity;
import com.brasanix.service.KcSigninSecondActivity;
import com.brasanix.ui.KcMoreActivity;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.xingchen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

public class MoneyTest extends KcTestBase {

	/**
	 * The first package in the server's goods config, which the tests tap and expect in lists.
	 */
	private static final String MONTHLY = "30元包月(每月600分钟)";

	@Test
	public void balanceFromRechargeTabShowsAccountPackageAndPayLog() throws Exception {
		StubServer.Account a = saveAccount("13800000061", "pw123");
		// A basic balance of 5 plus a gift of 0.5 shows as 5.50元 and 550 minutes, one minute per
		// 0.01.
		a.basicBalance = 5;
		a.giftBalance = 0.5;
		payOnlineForMonthly(Robolectric.buildActivity(KcRechargeMain.class).setup().get());
		// KC1 is the order just created; marking it paid gives the account the monthly package
		// seen in the balance below.
		server.orders.get("KC1").paid = true;

		KcRechargeMain tab = Robolectric.buildActivity(KcRechargeMain.class).setup().get();
		tab.findViewById(R.id.title_right_btn).performClick();
		Activity balance = next(tab);
		await(() -> text(balance, R.id.balance).length() > 0);
		assertEquals(a.kcid, text(balance, R.id.account));
		assertEquals("5.50元", text(balance, R.id.balance));
		assertEquals("550分钟", text(balance, R.id.call_time));
		// Validity runs one month from today minus one day, printed as digits only, with the
		// dashes removed.
		assertEquals(LocalDate.now().plusMonths(1).minusDays(1).toString().replace("-", ""), text(balance, R.id.vip_validity));
		assertEquals("剩余:600分钟", text(balance, R.id.bytc_info));

		balance.findViewById(R.id.bytc).performClick();
		Activity meal = next(balance);
		ListView packages = meal.findViewById(R.id.meal_list);
		View row = packages.getAdapter().getView(0, null, packages);
		assertEquals(MONTHLY, ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

		balance.findViewById(R.id.recharge).performClick();
		Activity page = next(balance);
		// The recharge page's URL is fetched directly so its HTML can be checked for the paid
		// order.
		String html = fetch(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(html, html.contains("<h3>充值记录</h3><p>KC1 " + MONTHLY + " 充值成功</p>"));
	}

	@Test
	public void balanceFailureShowsServerReason() throws Exception {
		saveAccount("13800000062", "pw123");
		// The account is saved with the right password and then the stored one is changed, so the
		// server rejects the query, and its reason appears as a toast.
		KcUserConfig.setData(app, KcUserConfig.JKey_Password, "wrong");
		Robolectric.buildActivity(com.brasanix.service.KcSearchBalanceActivity.class).setup();
		await(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void rechargeTabListsPackagesAndOnlinePayStaysUnpaid() throws Exception {
		saveAccount("13800000063", "pw123");
		KcUtil.savePayInfo(app, "充值100元送50元");
		// Loading template_config fills the recharge tips shown on the tab below.
		KcCoreService.loadServiceConfigInfo("template_config", app);
		await(() -> KcUserConfig.getDataString(app, KcUserConfig.JKEY_RECHARGETIPS).length() > 0);
		KcRechargeMain tab = Robolectric.buildActivity(KcRechargeMain.class).setup().get();
		ListView list = tab.findViewById(R.id.charge_package_listview);
		// The package list stays empty until the goods config is loaded.
		assertEquals(0, list.getAdapter().getCount());
		KcCoreService.loadCofigInfo("goods_cfg", "term_conf", "com.eliao.action.term_conf_goods_cfg", app);
		// The list shows 5 packages until up_down expands it to all 6.
		await(() -> list.getAdapter().getCount() == 5);
		TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.charge_package_name);
		TextView second = list.getAdapter().getView(1, null, list).findViewById(R.id.charge_package_name);
		assertEquals(MONTHLY, first.getText().toString());
		// The first row uses chargeTextColor2 and the next uses chargeTextColor1.
		assertEquals(app.getColor(R.color.chargeTextColor2), first.getCurrentTextColor());
		assertEquals(app.getColor(R.color.chargeTextColor1), second.getCurrentTextColor());
		tab.findViewById(R.id.up_down).performClick();
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("充值100元送50元", text(tab, R.id.chargeInfoText));
		assertEquals("充值卡充值提交后,充值结果将在下次启动时通知您", text(tab, R.id.ChargetipsContent));

		// The order is not marked paid, so the dialog asks the user to pay first.
		payOnlineForMonthly(tab);
		assertEquals("订单KC1(" + MONTHLY + ",30元)尚未支付,请完成付款后再查询余额。", dialogMessage());
		assertFalse(server.orders.get("KC1").paid);
	}

	/** The sysmsg reply at the next start carries MoneyActions.orderList. */
	@Test
	public void cardRechargeResultAtNextStart() throws Exception {
		saveAccount("13800000064", "pw123");
		KcRechargeMain tab = Robolectric.buildActivity(KcRechargeMain.class).setup().get();
		// The card screen rejects an empty submit with a toast before anything is stored.
		tab.findViewById(R.id.charge_card_layout).performClick();
		KcRechargeAll card = next(tab);
		card.findViewById(R.id.card_submit).performClick();
		assertEquals("请输入充值卡卡号和密码", ShadowToast.getTextOfLatestToast());
		submitCard(card, "1000000001", "111");
		submitCard(card, "1000000002", "222");
		submitCard(card, "1000000003", "333");
		// Submitted card numbers are kept joined by '|' in submit order.
		assertEquals("1000000001|1000000002|1000000003", KcUserConfig.getDataString(app, KcUserConfig.JKey_ORDERCARD));
		// The orders for the second and third cards are marked paid, and the first stays unpaid.
		server.orders.get("KC2").paid = server.orders.get("KC3").paid = true;

		Robolectric.buildActivity(KC2011.class).setup();
		await(() -> dialogMessage().startsWith("尊敬的用户"));
		// The report lists successful cards first and failed ones after a blank line.
		assertEquals("尊敬的用户,你刚提交的充值卡号为:卡号为:1000000002充值密码:222\n已经充值成功！\n"
				+ "卡号为:1000000003充值密码:333\n已经充值成功！\n\n卡号为:1000000001\n充值密码:111\n充值失败！", dialogMessage());
		// Both stored order lists are cleared once reported, so the next start does not report
		// them again.
		assertEquals("", KcUserConfig.getDataString(app, KcUserConfig.JKey_ORDERID));
		assertEquals("", KcUserConfig.getDataString(app, KcUserConfig.JKey_ORDERCARD));
	}

	@Test
	public void signInFromMoreTabAddsTheGiftOncePerDay() throws Exception {
		StubServer.Account a = saveAccount("13800000065", "pw123");
		KcMoreActivity more = Robolectric.buildActivity(KcMoreActivity.class).setup().get();
		more.findViewById(R.id.more_signin_id).performClick();
		// The same intent opens the screen twice: the first tap grants the gift, the second is
		// refused, and the total stays at one day and 0.10元.
		Intent intent = shadowOf(more).getNextStartedActivity();
		for (String answer : new String[] { "签到成功,获赠0.10元话费!", "您今天已经签到过了,明天再来吧!" }) {
			KcSigninFirstActivity sign = Robolectric.buildActivity(KcSigninFirstActivity.class, intent).setup().get();
			sign.findViewById(R.id.SignInButton_now_first).performClick();
			await(() -> text(sign, R.id.SigninNoticeViewFirst).startsWith(answer));
			assertEquals(answer + "\n您已累计签到1天", text(sign, R.id.SigninNoticeViewFirst));
			assertEquals("签到累计获赠0.10元\n\n", text(sign, R.id.TotalGive_First));
		}
		// The gift balance rose only once.
		assertEquals(0.1, a.giftBalance, 1e-9);
	}

	@Test
	public void signModeRiskOpensAdventureScreenAndWrongPasswordGetsReason() throws Exception {
		saveAccount("13800000066", "pw123");
		// Sign mode "risk" makes the sign-in entry open the second sign-in screen instead of the
		// first.
		KcUserConfig.setData(app, KcUserConfig.JKey_sign_mode, "risk");
		KcMoreActivity more = Robolectric.buildActivity(KcMoreActivity.class).setup().get();
		more.findViewById(R.id.more_signin_id).performClick();
		KcSigninSecondActivity sign = next(more);
		KcUserConfig.setData(app, KcUserConfig.JKey_Password, "wrong");
		sign.findViewById(R.id.SignInButton_Adventure).performClick();
		await(() -> "帐号或密码错误,签到失败".equals(text(sign, R.id.SigninNoticeViewSecond)));
	}

	@Test
	public void startConfigsKeepWhatScreensReadAndUpgradeOnlyWhenNewer() throws Exception {
		KcUserConfig.UpgradeUrl = "";
		// A new list means the await below only sees tips written during this start.
		Resource.tips_moreList = new ArrayList<String>();
		saveAccount("13800000067", "pw123");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Launching through the splash screen runs the start-up config loads that the await below
		// depends on.
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		await(() -> KcUserConfig.getDataString(app, KcUserConfig.JKey_PAY_LOG).length() > 0
				&& KcUserConfig.getDataString(app, KcUserConfig.JKey_sign_mode).length() > 0
				&& KcUserConfig.getDataString(app, KcUserConfig.JKey_NewGoodsInfo).length() > 0
				&& Resource.tips_moreList.size() > 0);
		assertEquals("yes", KcUserConfig.getDataString(app, KcUserConfig.JKey_PAY_ONSHOW));
		assertTrue(fetch(KcUserConfig.getDataString(app, KcUserConfig.JKey_PAY_LOG)).contains("充值记录"));
		assertEquals("normal", KcUserConfig.getDataString(app, KcUserConfig.JKey_sign_mode));
		assertEquals("今天你签到了吗?", KcUserConfig.getDataString(app, KcUserConfig.JKey_sign_header));
		assertEquals(List.of("每日签到,天天送话费", "充值享优惠,详见最新优惠"), Resource.tips_moreList);
		assertEquals("", KcUserConfig.UpgradeUrl);

		server.newestVersion = "2.0";
		// Reloading service_config after the version bump fills the upgrade fields with a forced
		// upgrade.
		KcCoreService.loadServiceConfigInfo("service_config", app);
		await(() -> KcUserConfig.UpgradeUrl.length() > 0);
		assertEquals("force", KcUserConfig.UpgradeMandatory);
		assertEquals("发现新版本2.0,是否现在升级?", KcUserConfig.UpgradeInfo);
	}

	@Test
	public void offersFromMoreTabThenRechargeOpensRechargeTab() throws Exception {
		KcUtil.saveFavourableInfo(app, "充100元送50元,本月有效");
		KC2011 main = Robolectric.buildActivity(KC2011.class).setup().get();
		// The More screen is built from the main screen's tab intent, so its actions act on the
		// main screen's tabs.
		Intent content = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(KC2011.MORE)).getContentAsIntent();
		KcMoreActivity more = Robolectric.buildActivity(KcMoreActivity.class, content).setup().get();
		more.findViewById(R.id.more_favourate_id).performClick();
		Activity offers = next(more);
		assertEquals("充100元送50元,本月有效", text(offers, R.id.favourableInfoView));
		offers.findViewById(R.id.back1).performClick();
		assertTrue(offers.isFinishing());
		// Leaving the offers screen switches the main screen to tab index 2.
		assertEquals(2, main.getTabHost().getCurrentTab());
	}

	/** Taps the monthly package on the recharge tab and pays online; the billing answers. */
	private void payOnlineForMonthly(KcRechargeMain tab) throws Exception {
		// The goods config must load before the list has rows to tap.
		KcCoreService.loadCofigInfo("goods_cfg", "term_conf", "com.eliao.action.term_conf_goods_cfg", app);
		ListView list = tab.findViewById(R.id.charge_package_listview);
		await(() -> list.getAdapter().getCount() > 0);
		list.getAdapter().getView(0, null, list).performClick();
		Activity pay = next(tab);
		pay.findViewById(R.id.pay_online).performClick();
		// Polls until the order dialog appears.
		await(() -> dialogMessage().startsWith("订单"));
	}

	private void submitCard(KcRechargeAll card, String number, String password) throws Exception {
		((TextView) card.findViewById(R.id.card_number)).setText(number);
		((TextView) card.findViewById(R.id.card_password)).setText(password);
		card.findViewById(R.id.card_submit).performClick();
		// Polls until the stored card list ends with this number, which shows the submit was
		// recorded.
		await(() -> KcUserConfig.getDataString(app, KcUserConfig.JKey_ORDERCARD).endsWith(number));
		assertTrue(dialogMessage().startsWith("充值卡已提交"));
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity(ShadowLocalActivityManager.activityClass(intent), intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String dialogMessage() {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// Any other dialog, or none at all, gives "", so startsWith checks keep polling instead of
		// failing on a missing view.
		return dialog instanceof CustomDialog ? ((TextView) dialog.findViewById(R.id.message)).getText().toString() : "";
	}

	/** Fetches a page from the test's server (R.string.WAPURI names the default port). */
	private String fetch(String url) throws Exception {
		// Resource URLs name port 8086, which is swapped for the running server's port.
		try (InputStream in = new URL(url.replace(":8086/", ":" + server.port() + "/")).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
