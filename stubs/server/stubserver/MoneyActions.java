package stubserver;

import static stubserver.StubServer.array;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.json;
import static stubserver.StubServer.md5;
import static stubserver.StubServer.signed;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The stub server's search_balance, configs, sign_in, recharge and billing. */
class MoneyActions {

	/** The goods on sale: sort_id, goods_id, recommend_flag, name, des, price, goods_type, minutes a month. */
	static final String[][] GOODS = {
		{ "60", "m30", "y", "30元包月(每月600分钟)", "每月600分钟,拨打全国", "30", "month", "600" },
		{ "50", "c10", "n", "充10元", "10元话费", "10", "balance", "0" },
		{ "40", "c30", "y", "充30元送10元", "30元话费,另送10元", "30", "balance", "0" },
		{ "30", "c50", "n", "充50元送20元", "50元话费,另送20元", "50", "balance", "0" },
		{ "20", "c100", "n", "充100元送50元", "100元话费,另送50元", "100", "balance", "0" },
		{ "10", "c200", "n", "充200元送120元", "200元话费,另送120元", "200", "balance", "0" },
	};
	/** The day's sign-in gift, in yuan. */
	static final double GIFT = 0.1;

	/** What an online order buys, and when it was placed. */
	static class Bought {
		final String[] goods;
		final LocalDate date = LocalDate.now();

		Bought(String[] goods) {
			this.goods = goods;
		}
	}

	/** An account's sign-ins. */
	static class SignIns {
		LocalDate last;
		int count;
		double total;
	}

	static void register(StubServer server) {
		Map<String, Bought> bought = new ConcurrentHashMap<>();
		Map<String, SignIns> signIns = new ConcurrentHashMap<>();

		server.action("search_balance", q -> {
			if (!signed(q.get("sign"), q.get("kcid"))) {
				return fail("签名错误");
			}
			StubServer.Account a = server.authenticate(q.get("kcid"), q.get("pwd"));
			if (a == null) {
				return fail("帐号或密码错误");
			}
			double basic = a.basicBalance;
			int minutes = 0;
			String vip = "";
			List<Object> packages = new ArrayList<>();
			for (StubServer.Order o : orders(server, a)) {
				Bought b = bought.get(o.orderid);
				if (b == null || !o.paid) {
					continue;
				}
				if ("month".equals(b.goods[6])) {
					vip = b.date.plusMonths(1).minusDays(1).toString();
					minutes += Integer.parseInt(b.goods[7]);
					packages.add(new StubServer.Raw(json("packagename", b.goods[3], "call_time", b.goods[7],
							"eff_time", b.date.toString(), "exp_time", vip)));
				} else {
					basic += Double.parseDouble(b.goods[5]);
				}
			}
			double balance = basic + a.giftBalance;
			return json("result", 0, "basicbalance", money(basic), "giftbalance", money(a.giftBalance),
					"balance", money(balance), "valid_date", "长期有效", "vip_validtime", vip.replace("-", ""),
					"calltime", String.valueOf(minutes), "balance_info", "余额" + money(balance) + "元",
					"packagelist", array(packages));
		});

		server.action("load_config", q -> {
			if (!signed(q.get("sign"), q.get("group"), q.get("name"))) {
				return fail("签名错误");
			}
			if (!"goods_cfg".equals(q.get("name"))) {
				return fail("没有该配置");
			}
			List<Object> goods = new ArrayList<>();
			for (String[] g : GOODS) {
				goods.add(new StubServer.Raw(json("sort_id", Integer.parseInt(g[0]), "bid", "kc", "goods_id", g[1],
						"recommend_flag", g[2], "name", g[3], "des", g[4], "price", g[5], "buy_limit", "0",
						"goods_type", g[6], "total_flag", "0")));
			}
			return json("result", 0, "goods_cfg", array(goods));
		});

		server.action("load_service_config", q -> {
			String name = String.valueOf(q.get("name"));
			if (!signed(q.get("sign"), name)) {
				return fail("签名错误");
			}
			switch (name) {
			case "template_config":
				return json("result", 0, "recharge_tips", "充值卡充值提交后,充值结果将在下次启动时通知您",
						"more_tips", array(List.of("每日签到,天天送话费", "充值享优惠,详见最新优惠")));
			case "checkin_config":
				return json("result", 0, "sign_header", "今天你签到了吗?", "sign_explain",
						"每天签到一次,即送" + money(GIFT) + "元话费", "sign_mode", "normal");
			case "service_config":
				StubServer.Account a = server.authenticate(q.get("kcid"), q.get("pwd"));
				List<Object> kv = new ArrayList<>(List.of("result", 0, "pay_onshow", a == null ? "no" : "yes",
						"pay_log", a == null ? "" : autoLogin(server, a, "index.php?paylog"),
						"account_details", a == null ? "" : autoLogin(server, a, "index.php?account_details")));
				String app = String.valueOf(q.get("v"));
				if (MainActions.newer(server.newestVersion, app)) {
					// A new major version must be installed.
					kv.addAll(List.of("update_addr", "http://127.0.0.1:" + server.port() + "/wap/kc.apk",
							"update_info", "发现新版本" + server.newestVersion + ",是否现在升级?", "update_mandatory",
							server.newestVersion.split("\\.")[0].equals(app.split("\\.")[0]) ? "optional" : "force"));
				}
				return json(kv.toArray());
			default:
				return fail("没有该配置");
			}
		});

		server.action("sign_in", q -> {
			if (!signed(q.get("sign"), q.get("uid"), q.get("pwd"))) {
				return json("result", 2, "reason", "签名错误");
			}
			StubServer.Account a = server.authenticate(q.get("uid"), q.get("pwd"));
			if (a == null) {
				return json("result", 2, "reason", "帐号或密码错误,签到失败");
			}
			SignIns s = signIns.computeIfAbsent(a.kcid, k -> new SignIns());
			synchronized (s) {
				LocalDate today = LocalDate.now();
				String text = "您今天已经签到过了,明天再来吧!";
				int result = 1;
				if (!today.equals(s.last)) {
					s.last = today;
					s.count++;
					s.total += GIFT;
					a.giftBalance += GIFT;
					text = "签到成功,获赠" + money(GIFT) + "元话费!";
					result = 0;
				}
				return json("result", result, "sign_result", text, "sign_count", "您已累计签到" + s.count + "天",
						"sign_count_info", "签到累计获赠" + money(s.total) + "元");
			}
		});

		server.action("recharge", q -> {
			if (!signed(q.get("sign"), q.get("kcid"), q.get("cardno"))) {
				return fail("签名错误");
			}
			StubServer.Account a = server.authenticate(q.get("kcid"), q.get("pwd"));
			if (a == null) {
				return fail("帐号或密码错误");
			}
			if (!"708".equals(q.get("paytype"))) {
				return fail("不支持该充值方式");
			}
			StubServer.Order o = server.addOrder(a.kcid, q.get("cardno"), q.get("cardpwd"));
			return json("result", 0, "orderid", o.orderid, "reason",
					"充值卡已提交,订单号" + o.orderid + ",充值结果将在下次启动时通知您。");
		});

		// Stand-in for the online billing: it takes no payment, so every order it records stays unpaid.
		server.action("pay", q -> {
			if (!signed(q.get("sign"), q.get("kcid"), q.get("goodsid"))) {
				return fail("签名错误");
			}
			StubServer.Account a = server.authenticate(q.get("kcid"), q.get("pwd"));
			if (a == null) {
				return fail("帐号或密码错误");
			}
			for (String[] g : GOODS) {
				if (g[1].equals(q.get("goodsid"))) {
					StubServer.Order o = server.addOrder(a.kcid, null, null);
					bought.put(o.orderid, new Bought(g));
					return json("result", 1, "orderid", o.orderid, "reason",
							"订单" + o.orderid + "(" + g[3] + "," + g[5] + "元)尚未支付,请完成付款后再查询余额。");
				}
			}
			return fail("该套餐已下架");
		});

		server.wapTarget("paylog", a -> {
			StringBuilder html = new StringBuilder("<html><body><h3>充值记录</h3>");
			for (StubServer.Order o : orders(server, a)) {
				Bought b = bought.get(o.orderid);
				html.append("<p>").append(o.orderid).append(' ')
						.append(b != null ? b.goods[3] : "充值卡" + o.card)
						.append(o.paid ? " 充值成功" : " 未到账").append("</p>");
			}
			return html.append("</body></html>").toString();
		});
		server.wapTarget("account_details", a -> "<html><body><h3>收支明细</h3><p>基本账户" + money(a.basicBalance)
				+ "元</p><p>赠送账户" + money(a.giftBalance) + "元</p></body></html>");
	}

	/**
	 * The sysmsg reply's order_list for the "|"-joined card numbers the app names: each order of
	 * those cards as {orderid, res}, res 0 once paid and 2 (failed) while unpaid.
	 */
	static StubServer.Raw orderList(StubServer server, String cards) {
		List<Object> list = new ArrayList<>();
		if (cards != null) {
			// The app URL-encodes the list once more before sending it.
			List<String> wanted = Arrays.asList(URLDecoder.decode(cards, StandardCharsets.UTF_8).split("\\|"));
			List<StubServer.Order> all = new ArrayList<>(server.orders.values());
			all.sort(ORDER);
			for (StubServer.Order o : all) {
				if (o.card != null && wanted.contains(o.card)) {
					list.add(new StubServer.Raw(json("orderid", o.orderid, "res", o.paid ? 0 : 2)));
				}
			}
		}
		return array(list);
	}

	private static final Comparator<StubServer.Order> ORDER = Comparator
			.comparing((StubServer.Order o) -> o.orderid.length()).thenComparing(o -> o.orderid);

	/** The account's orders, oldest first. */
	private static List<StubServer.Order> orders(StubServer server, StubServer.Account a) {
		List<StubServer.Order> list = new ArrayList<>();
		for (StubServer.Order o : server.orders.values()) {
			if (o.kcid.equals(a.kcid)) {
				list.add(o);
			}
		}
		list.sort(ORDER);
		return list;
	}

	/** The WAP site's autoLogin address of the account's page target, as the app builds it. */
	private static String autoLogin(StubServer server, StubServer.Account a, String target) {
		String pwd = md5(a.password);
		String encoded = Base64.getEncoder().encodeToString(target.getBytes(StandardCharsets.UTF_8));
		return "http://127.0.0.1:" + server.port() + "/wap/index.php?autoLogin/index/userId/" + a.kcid + "/pwd/"
				+ pwd + "/targetUrl/" + encoded + "/key/" + md5(a.kcid + pwd + encoded);
	}

	private static String money(double yuan) {
		return String.format("%.2f", yuan);
	}
}
