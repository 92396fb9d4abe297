/*
 * Robolectric tests of the account screens against the StubServer held by KcTestBase. Each test
 * opens screens, types into fields and clicks, then awaits the asynchronous outcome in a dialog, a
 * toast, a started screen or the prefs. It also checks the stub server's accounts and texted
 * messages. The tests cover registration, login with retries, password recovery and change,
 * rebinding a phone with a texted code, exit and relaunch, checks that never reach the server, and
 * server refusals.
 */
package com.brasanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brasanix.service.KcFindPwdActivity;
import com.brasanix.service.KcLoginActivity;
import com.brasanix.service.KcRebindActivity;
import com.brasanix.service.KcRegisterActivity;
import com.brasanix.service.KcSettingActivity;
import com.brasanix.service.KcUpdatePwdActivity;
import com.brasanix.sildingscreen.KcWelcomeNewLoginActivity;
import com.brasanix.sildingscreen.KcWelcomeNewRegisterActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.xingchen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountActions;
import stubserver.MainActions;
import stubserver.StubServer;

public class AccountTest extends KcTestBase {

	private <T extends Activity> T open(Class<T> screen) {
		// setup takes the activity through create, start and resume, so its views and click
		// listeners exist before the test types.
		return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
	}

	/**
	 * Sets the field's text directly, with no key events. The id must name an EditText, or the
	 * cast throws.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void click(Activity screen, int id) {
		// performClick runs the listener at once on the test thread. Work the listener starts in
		// the background must be awaited.
		screen.findViewById(id).performClick();
	}

	/** The message of the app's dialog showing last, or "". */
	private static String dialogText() {
		// Only a CustomDialog that is still showing counts. A closed dialog or any other kind
		// reads as "", so await keeps polling.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof CustomDialog && dialog.isShowing()
				? ((TextView) dialog.findViewById(R.id.message)).getText().toString() : "";
	}

	private String pref(String key) {
		return KcUserConfig.getDataString(app, key);
	}

	private String startedScreen(Activity from) {
		// Takes the next started activity off the shadow's queue, so each call consumes one. It
		// returns null when none was started.
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void registerFromWelcomeAndFromSettings() throws Exception {
		KcWelcomeNewRegisterActivity welcome = open(KcWelcomeNewRegisterActivity.class);
		// The account is later found under 13800000001, so the spaces typed here must have been
		// stripped before sending.
		type(welcome, R.id.welcome_manual_number_etv, "138 0000 0001");
		click(welcome, R.id.welcome_manual_register_btn);
		String submitted = app.getString(R.string.register_successsumbitmsg);
		// Registration runs in the background; the success dialog's text shows that it has
		// finished.
		await(() -> dialogText().equals(submitted));
		welcome.findViewById(R.id.title_right_txt).performClick();
		assertEquals(KcWelcomeNewLoginActivity.class.getName(), startedScreen(welcome));
		StubServer.Account account = server.find("13800000001");
		// The texted message must carry the kcid and password that the stub server generated for
		// the new account.
		assertEquals("欢迎注册KC网络电话，您的帐号：" + account.kcid + "，密码：" + account.password,
				server.lastSms("13800000001"));

		KcSettingActivity settings = open(KcSettingActivity.class);
		click(settings, R.id.set_register_id);
		// Built from the intent the settings screen started, so the register screen receives that
		// intent's extras.
		KcRegisterActivity register = Robolectric
				.buildActivity(KcRegisterActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		type(register, R.id.e_acount, "13800000001");
		click(register, R.id.e_login);
		// Registering the same number again must be refused with the server's message, and no
		// second account may be created.
		await(() -> dialogText().equals("该手机号已注册，请直接登录或找回密码"));
		assertEquals(1, server.accounts.size());
	}

	private void welcomeLogin(KcWelcomeNewLoginActivity screen, String phone, String account, String pwd) {
		type(screen, R.id.welcome_logon, phone);
		type(screen, R.id.welcome_logon_acount, account);
		type(screen, R.id.welcome_logon_pwd, pwd);
		click(screen, R.id.welcome_manual_login_btn);
	}

	@Test
	public void welcomeLoginStoresAccountAndOpensMain() throws Exception {
		StubServer.Account account = server.createAccount("13800000002", "abc123");
		KcWelcomeNewLoginActivity screen = open(KcWelcomeNewLoginActivity.class);
		welcomeLogin(screen, "13800000002", account.kcid, "wrong");
		// A wrong password must show the refusal toast and store no kcid.
		await(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", pref("PREFS_ID_OF_KC"));

		// The reset makes the toast count below cover only the second login.
		ShadowToast.reset();
		welcomeLogin(screen, "13800000002", account.kcid, "abc123");
		await(screen::isFinishing);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(KC2011.class.getName(), startedScreen(screen));
		assertEquals(account.kcid, pref("PREFS_ID_OF_KC"));
		assertEquals("abc123", pref("PREFS_PASSWORD_OF_KC"));
		assertEquals("13800000002", pref("PREFS_PHONE_NUMBER"));
		// The read defaults to true, so the assertion proves login actively stored false.
		assertFalse(KcUserConfig.getDataBoolean(app, KcUserConfig.JKEY_ISLOGOUTBUTTON, true));
	}

	@Test
	public void loginRetriesWhileServerBusy() throws Exception {
		StubServer.Account account = server.createAccount("13800000003", "pw1234");
		// A basic balance of 1.5 lets the stored call time and balance text be checked below.
		account.basicBalance = 1.5;
		KcLoginActivity screen = open(KcLoginActivity.class);
		// login_tips opens password recovery. That started screen is consumed here, so the later
		// login starts with an empty queue.
		click(screen, R.id.login_tips);
		assertEquals(KcFindPwdActivity.class.getName(), startedScreen(screen));

		// After two busy replies the login must still succeed. The refusal test below shows that
		// three busy replies end it.
		AccountActions.busyLogins(server, 2);
		type(screen, R.id.e_acount, "13800000003");
		type(screen, R.id.e_pwd, "pw1234");
		click(screen, R.id.e_login);
		await(screen::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(account.kcid, pref("PREFS_ID_OF_KC"));
		assertEquals("pw1234", pref("PREFS_PASSWORD_OF_KC"));
		assertEquals("13800000003", pref("PREFS_PHONE_NUMBER"));
		// The call time is the stub server's figure for a balance of 1.50, and the balance text
		// keeps two decimals.
		assertEquals("150", pref("call_time"));
		assertEquals("余额1.50元", pref("balance_calltime"));
	}

	@Test
	public void findPasswordTextsIt() throws Exception {
		server.createAccount("13800000004", "findme");
		KcFindPwdActivity screen = open(KcFindPwdActivity.class);
		type(screen, R.id.e_acount, "13800000004");
		click(screen, R.id.e_login);
		await(() -> "请求成功，请稍后查看短信！".equals(ShadowToast.getTextOfLatestToast()));
		// Only the end of the message is checked, so the wording before the password can change.
		assertTrue(server.lastSms("13800000004").endsWith("密码：findme"));
	}

	@Test
	public void changePassword() throws Exception {
		// saveAccount prepares an account whose password the change screen checks. Both the stub
		// account and the pref must end up with the new password.
		StubServer.Account account = saveAccount("13800000005", "old123");
		KcUpdatePwdActivity screen = open(KcUpdatePwdActivity.class);
		type(screen, R.id.e_pwd, "old123");
		type(screen, R.id.new_pwd, "new456");
		type(screen, R.id.new_pwd2, "new456");
		click(screen, R.id.e_login);
		await(() -> "密码修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("new456", account.password);
		assertEquals("new456", pref("PREFS_PASSWORD_OF_KC"));
	}

	@Test
	public void rebindPhoneWithTextedCode() throws Exception {
		StubServer.Account account = saveAccount("13800000006", "pw6666");
		KC2011 main = open(KC2011.class);
		// Tab 1 is selected first so that the final assertion can show a successful rebind brings
		// the main screen back to tab 0.
		KC2011.changeTab(1);
		KcRebindActivity screen = open(KcRebindActivity.class);
		type(screen, R.id.e_acount, "13900000006");
		type(screen, R.id.e_pwd, "pw6666");
		click(screen, R.id.e_login);
		View codeLayout = screen.findViewById(R.id.validate_code_layout);
		// The code field appears only after the server has texted a code to the new number.
		await(() -> codeLayout.getVisibility() == View.VISIBLE);
		// The code is every digit in that text.
		String code = server.lastSms("13900000006").replaceAll("\\D", "");

		// A leading x keeps the digits but makes the code wrong.
		type(screen, R.id.validate_code_edit, "x" + code);
		click(screen, R.id.e_login);
		await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(screen, R.id.validate_code_edit, code);
		click(screen, R.id.e_login);
		await(screen::isFinishing);
		assertEquals("绑定成功，您现在可以拨打电话了！", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000006", account.phone);
		assertEquals("13900000006", pref("PREFS_PHONE_NUMBER"));
		assertEquals(0, main.getTabHost().getCurrentTab());
	}

	@Test
	public void exitThenNextLaunchLogsInAgain() throws Exception {
		StubServer.Account account = saveAccount("13800000007", "pw7777");
		KC2011 main = open(KC2011.class);
		KcSettingActivity settings = open(KcSettingActivity.class);
		// Queues statistics record 1073 so that its upload on exit can be seen at the stub server.
		Resource.appendJsonAction(1073, 1);
		click(settings, R.id.setting_exit_btn);
		// Exit first asks for confirmation. The dialog is already showing when the click returns,
		// so no await is needed.
		assertEquals(app.getString(R.string.setting_logoutsoft), dialogText());
		// Confirming must clear the stored password, set the logout flag and finish every screen,
		// the main screen included.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("", pref("PREFS_PASSWORD_OF_KC"));
		assertTrue(KcUserConfig.getDataBoolean(app, KcUserConfig.JKEY_ISLOGOUTBUTTON, false));
		assertTrue(settings.isFinishing() && main.isFinishing());
		// The records upload asynchronously, so the test waits until the stub's statistics contain
		// the code.
		await(() -> MainActions.of(server).statistics.stream().anyMatch(data -> data.contains("1073")));

		// With the password cleared and the logout flag set, the splash screen must route to the
		// welcome login rather than the main screen.
		SplashActivity splash = open(SplashActivity.class);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(KcWelcomeNewLoginActivity.class.getName(), next.getComponent().getClassName());
		KcWelcomeNewLoginActivity login = Robolectric.buildActivity(KcWelcomeNewLoginActivity.class, next).setup().get();
		welcomeLogin(login, "13800000007", account.kcid, "pw7777");
		await(login::isFinishing);
		assertEquals("pw7777", pref("PREFS_PASSWORD_OF_KC"));
		assertFalse(KcUserConfig.getDataBoolean(app, KcUserConfig.JKEY_ISLOGOUTBUTTON, true));
	}

	@Test
	public void screenChecksStopBeforeSending() {
		// Each check below must reject the input on the screen itself. The last assertion confirms
		// that no service was started at any point.
		KcWelcomeNewRegisterActivity register = open(KcWelcomeNewRegisterActivity.class);
		// Seven digits are too short to be accepted as a phone number.
		type(register, R.id.welcome_manual_number_etv, "1380000");
		click(register, R.id.welcome_manual_register_btn);
		assertEquals("请输入新手机号", ShadowToast.getTextOfLatestToast());

		KcWelcomeNewLoginActivity login = open(KcWelcomeNewLoginActivity.class);
		// An empty account field is refused even though the phone and password fields are filled.
		welcomeLogin(login, "13800000008", "", "pw");
		assertEquals("请输入帐号", ShadowToast.getTextOfLatestToast());

		saveAccount("13800000008", "old123");
		KcUpdatePwdActivity update = open(KcUpdatePwdActivity.class);
		// The old password is compared with the one saveAccount stored, without asking the server.
		type(update, R.id.e_pwd, "old12");
		click(update, R.id.e_login);
		assertEquals("旧密码输入错误! ", ShadowToast.getTextOfLatestToast());
		type(update, R.id.e_pwd, "old123");
		type(update, R.id.new_pwd, "new456");
		type(update, R.id.new_pwd2, "new457");
		click(update, R.id.e_login);
		assertEquals("两次输入的密码不一致，请重新输入! ", ShadowToast.getTextOfLatestToast());
		// The comparison is case-sensitive, so NEW456 does not match new456.
		type(update, R.id.new_pwd2, "NEW456");
		click(update, R.id.e_login);
		assertEquals("两次输入的密码不一致，请重新输入! ", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void serverRefusals() throws Exception {
		// Recovery for a number with no account must show the server's refusal.
		KcFindPwdActivity find = open(KcFindPwdActivity.class);
		type(find, R.id.e_acount, "13800000009");
		click(find, R.id.e_login);
		await(() -> "该手机号未绑定任何帐号".equals(ShadowToast.getTextOfLatestToast()));

		server.createAccount("13800000009", "pw9999");
		// Three busy replies use up the login's retries: the busy message shows, the screen stays
		// open and nothing is stored.
		AccountActions.busyLogins(server, 3);
		KcLoginActivity login = open(KcLoginActivity.class);
		type(login, R.id.e_acount, "13800000009");
		type(login, R.id.e_pwd, "pw9999");
		click(login, R.id.e_login);
		await(() -> "系统繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", pref("PREFS_ID_OF_KC"));
	}
}
