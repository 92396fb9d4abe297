package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The stub server's call, openservice and the call-bill page. */
class CallActions {

	static void register(StubServer server) {
		// kcid -> the callbacks placed for it ("time number"); kcids with caller ID on
		Map<String, List<String>> calls = new ConcurrentHashMap<>();
		Set<String> callerId = ConcurrentHashMap.newKeySet();

		// call: kcid, pwd (md5), called_number, sign = md5(kcid + key). The server rings the
		// account's own phone, then the called number; the callback needs a balance.
		server.action("call", q -> {
			String kcid = q.get("kcid");
			if (!StubServer.signed(q.get("sign"), kcid)) {
				return StubServer.fail("签名错误");
			}
			StubServer.Account a = server.authenticate(kcid, q.get("pwd"));
			if (a == null) {
				return StubServer.fail("帐号或密码错误，请重新登录！");
			}
			if (a.basicBalance + a.giftBalance <= 0) {
				return StubServer.fail("您的余额不足，请充值后再拨打！");
			}
			String number = q.get("called_number");
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			calls.computeIfAbsent(kcid, k -> Collections.synchronizedList(new ArrayList<>()))
					.add(time + " " + number);
			return StubServer.json("result", 0, "reason", "呼叫成功");
		});

		// openservice: uid, pwd (md5), operate search/open/stop, sign = md5(uid + pwd + operate + key).
		// search answers 0 (on) or 1 (off); failures use -1 so search never reads them as a state.
		server.action("openservice", q -> {
			String uid = q.get("uid");
			String operate = String.valueOf(q.get("operate"));
			if (!StubServer.signed(q.get("sign"), uid, q.get("pwd"), operate)) {
				return StubServer.json("result", -1, "reason", "签名错误");
			}
			if (server.authenticate(uid, q.get("pwd")) == null) {
				return StubServer.json("result", -1, "reason", "帐号或密码错误，请重新登录！");
			}
			switch (operate) {
			case "search":
				return StubServer.json("result", callerId.contains(uid) ? 0 : 1);
			case "open":
				callerId.add(uid);
				return StubServer.json("result", 0);
			case "stop":
				callerId.remove(uid);
				return StubServer.json("result", 0);
			default:
				return StubServer.json("result", -1, "reason", "未知操作");
			}
		});

		server.wapTarget("calllog", account -> {
			StringBuilder page = new StringBuilder("<html><body><h3>话单查询</h3>");
			List<String> list = calls.getOrDefault(account.kcid, new ArrayList<>());
			synchronized (list) {
				for (String call : list) {
					page.append("<p>").append(call).append("</p>");
				}
			}
			if (list.isEmpty()) {
				page.append("<p>暂无通话记录</p>");
			}
			return page.append("</body></html>").toString();
		});
	}
}
