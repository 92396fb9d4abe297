/*
 * Runs each test against its own stub server and wires the app to it. Before each test, the server
 * starts on a free loopback port, the app gets the phone, contacts, call log and SMS permissions,
 * and the app's URL prefix is pointed at the server. After each test, the server stops.
 * saveAccount stores login values so screens and services that read stored credentials can reach
 * the server. Service work runs only when runServices drains started KcCoreService intents, so
 * anything that depends on a server reply has to go through await, which alternates that draining
 * with idling the main looper.
 */
package com.brasanix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcUserConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against a fresh stub server on a free loopback port, with the
 * manifest's permissions granted as an install would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public abstract class KcTestBase {

	protected StubServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take any free port, and server.port() reports the one it got.
		server = new StubServer(0).start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
				Manifest.permission.READ_SMS, Manifest.permission.ANSWER_PHONE_CALLS);
		// This runs after start() so the real port is known; every request URL the app builds from
		// this prefix then reaches this test's server.
		KcUserConfig.setData(app, "DfineUri_prefix", "http://127.0.0.1:" + server.port() + "/kc/");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs in as a new account on the server, as a saved login would. */
	protected StubServer.Account saveAccount(String phone, String password) {
		// The server creates the account first, so its assigned kcid can be stored as the app's
		// login id.
		StubServer.Account account = server.createAccount(phone, password);
		KcUserConfig.setData(app, KcUserConfig.JKey_KcId, account.kcid);
		KcUserConfig.setData(app, KcUserConfig.JKey_Password, password);
		KcUserConfig.setData(app, KcUserConfig.JKey_PhoneNumber, phone);
		return account;
	}

	/** Runs the KcCoreService requests the app started, as the system would. */
	protected void runServices() {
		Intent intent;
		// The loop keeps pulling until the queue is empty, so services started while one of them
		// runs are also run in the same pass.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Started intents for any other service are pulled off the queue and dropped without
			// running.
			if (KcCoreService.class.getName().equals(intent.getComponent().getClassName())) {
				Robolectric.buildService(KcCoreService.class, intent).create().startCommand(0, 1);
			}
		}
	}

	/** Runs services and the main looper until the condition holds (10 s at most). */
	protected void await(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 10000 ms, and each round sleeps 20 ms, so there are roughly 500 polls at
		// most.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			runServices();
			// Idling runs main-looper tasks posted by the services, such as UI updates, before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		// fail throws an AssertionError, so a condition that never holds ends the test.
		fail("timed out");
	}
}
