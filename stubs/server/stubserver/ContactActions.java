package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stub server's contact backup and restore: contact_backup keeps the account's
 * contacts (field contacts: one contact a line, its name and numbers split by tabs), replacing the
 * copy before; contact_renew gives that copy back. Both carry kcid, pwd (md5) and sign = md5(kcid + KEY).
 */
class ContactActions {

	static void register(StubServer server) {
		Map<String, List<String>> backups = new ConcurrentHashMap<>();
		server.action("contact_backup", q -> {
			StubServer.Account account = account(server, q);
			if (account == null) {
				return StubServer.fail("帐号或密码错误");
			}
			List<String> contacts = new ArrayList<>();
			for (String line : q.getOrDefault("contacts", "").split("\n")) {
				if (!line.trim().isEmpty()) {
					contacts.add(line);
				}
			}
			backups.put(account.kcid, contacts);
			return StubServer.json("result", 0, "num", contacts.size());
		});
		server.action("contact_renew", q -> {
			StubServer.Account account = account(server, q);
			if (account == null) {
				return StubServer.fail("帐号或密码错误");
			}
			List<String> contacts = backups.get(account.kcid);
			if (contacts == null || contacts.isEmpty()) {
				return StubServer.fail("服务器上还没有您备份的联系人");
			}
			return StubServer.json("result", 0, "num", contacts.size(), "contacts", String.join("\n", contacts));
		});
	}

	/** The signed request's account, or null. */
	private static StubServer.Account account(StubServer server, Map<String, String> q) {
		return StubServer.signed(q.get("sign"), q.get("kcid")) ? server.authenticate(q.get("kcid"), q.get("pwd")) : null;
	}
}
