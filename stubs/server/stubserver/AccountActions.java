package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** The stub server's register, login, findpassword, updatepwd, change_phone, bind_new_phone, bindlogin. */
public class AccountActions {

	private static final SecureRandom RANDOM = new SecureRandom();
	/** Per server: how many more logins it answers -10 (busy, try again); only tests set it. */
	private static final Map<StubServer, AtomicInteger> BUSY = Collections.synchronizedMap(new WeakHashMap<>());

	/** Makes the server answer the next count logins with -10. */
	public static void busyLogins(StubServer server, int count) {
		BUSY.get(server).set(count);
	}

	static void register(StubServer server) {
		AtomicInteger busy = new AtomicInteger();
		BUSY.put(server, busy);
		/** kcid -> {new phone, code} of a rebind waiting for its code. */
		Map<String, String[]> rebinds = new ConcurrentHashMap<>();

		server.action("register", q -> {
			String phone = q.get("phone");
			if (!StubServer.signed(q.get("sign"), phone)) {
				return StubServer.fail("签名错误");
			}
			if (byPhone(server, phone) != null) {
				return StubServer.fail("该手机号已注册，请直接登录或找回密码");
			}
			StubServer.Account a = server.createAccount(phone, digits(6));
			server.sms(phone, "欢迎注册KC网络电话，您的帐号：" + a.kcid + "，密码：" + a.password);
			return StubServer.json("result", 0, "reason", "注册成功");
		});

		server.action("login", q -> {
			String account = q.get("account");
			if (!StubServer.signed(q.get("sign"), account)) {
				return StubServer.fail("签名错误");
			}
			if (busy.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
				return StubServer.json("result", -10, "reason", "系统繁忙，请稍后再试");
			}
			StubServer.Account a = server.find(account);
			if (a == null || !StubServer.md5(a.password).equals(q.get("pwd"))) {
				return StubServer.fail("帐号或密码错误");
			}
			return loggedIn(a, "kcid", "登录成功");
		});

		server.action("bindlogin", q -> {
			String caller = q.get("caller");
			if (!StubServer.signed(q.get("sign"), q.get("kcid"))) {
				return StubServer.fail("签名错误");
			}
			StubServer.Account a = server.find(q.get("kcid"));
			if (a == null || !StubServer.md5(a.password).equals(q.get("pwd"))) {
				return StubServer.fail("帐号或密码错误");
			}
			if (takenByOther(server, caller, a)) {
				return StubServer.fail("该手机号已绑定其他帐号");
			}
			a.phone = caller;
			return loggedIn(a, "uid", "登录成功");
		});

		server.action("findpassword", q -> {
			String phone = q.get("phone");
			if (!StubServer.signed(q.get("sign"), phone)) {
				return StubServer.fail("签名错误");
			}
			StubServer.Account a = byPhone(server, phone);
			if (a == null) {
				return StubServer.fail("该手机号未绑定任何帐号");
			}
			server.sms(phone, "您的KC帐号：" + a.kcid + "，密码：" + a.password);
			return StubServer.json("result", 0, "reason", "密码已发送");
		});

		server.action("updatepwd", q -> {
			String uid = q.get("uid");
			if (!StubServer.signed(q.get("sign"), uid)) {
				return StubServer.fail("签名错误");
			}
			StubServer.Account a = server.accounts.get(uid);
			if (a == null || !a.password.equals(rc4(q.get("oldpwd")))) {
				return StubServer.fail("旧密码错误");
			}
			a.password = rc4(q.get("newpwd"));
			return StubServer.json("result", 0, "reason", "密码修改成功");
		});

		server.action("change_phone", q -> {
			String kcid = q.get("kcid");
			String phone = q.get("new_phone");
			if (!StubServer.signed(q.get("sign"), kcid)) {
				return StubServer.fail("签名错误");
			}
			StubServer.Account a = server.authenticate(kcid, q.get("pwd"));
			if (a == null) {
				return StubServer.fail("密码错误");
			}
			if (takenByOther(server, phone, a)) {
				return StubServer.fail("该手机号已绑定其他帐号");
			}
			String code = digits(6);
			rebinds.put(kcid, new String[] { phone, code });
			server.sms(phone, "您的绑定验证码：" + code);
			return StubServer.json("result", 0, "reason", "验证码已发送");
		});

		server.action("bind_new_phone", q -> {
			String kcid = q.get("kcid");
			if (!StubServer.signed(q.get("sign"), kcid)) {
				return StubServer.fail("签名错误");
			}
			StubServer.Account a = server.authenticate(kcid, q.get("pwd"));
			String[] rebind = rebinds.get(kcid);
			if (a == null || rebind == null || !rebind[1].equals(q.get("code"))) {
				return StubServer.fail("验证码错误");
			}
			rebinds.remove(kcid);
			a.phone = rebind[0];
			return StubServer.json("result", 0, "reason", "绑定成功");
		});
	}

	/** A successful login's reply: the account under idKey, its phone and call time. */
	private static String loggedIn(StubServer.Account a, String idKey, String reason) {
		double balance = a.basicBalance + a.giftBalance;
		return StubServer.json("result", 0, "reason", reason, idKey, a.kcid, "mobile", a.phone,
				"calltime", String.valueOf((int) (balance * 100)),
				"balance_info", String.format("余额%.2f元", balance));
	}

	private static StubServer.Account byPhone(StubServer server, String phone) {
		for (StubServer.Account a : server.accounts.values()) {
			if (a.phone.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	private static boolean takenByOther(StubServer server, String phone, StubServer.Account self) {
		StubServer.Account other = byPhone(server, phone);
		return other != null && other != self;
	}

	private static String digits(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(RANDOM.nextInt(10));
		}
		return s.toString();
	}

	/** Decodes the app's KcRc4.rc4HexOut: RC4 with RC4_KEY over the hex bytes. */
	static String rc4(String hex) {
		byte[] key = StubServer.RC4_KEY.getBytes(StandardCharsets.UTF_8);
		byte[] data = new byte[hex.length() / 2];
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			data[n] = (byte) (Integer.parseInt(hex.substring(2 * n, 2 * n + 2), 16) ^ s[(s[i] + s[j]) & 0xff]);
		}
		return new String(data, StandardCharsets.UTF_8);
	}
}
