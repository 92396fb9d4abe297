package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stub server's sysmsg (texts, offers, update, system notices), the push feedback, the
 * statistics upload, the WAP pages tariff/charge/help and the update file.
 */
public class MainActions {

	/**
	 * The app's versionName (its manifest). The sysmsg request carries no version, so the server
	 * knows it as the build it shipped, and offers the update when newestVersion is newer.
	 */
	static final String APP_VERSION = "1.0";
	public static final String SERVICE_PHONE = "4000000000";

	private static final Map<StubServer, MainActions> ALL = Collections.synchronizedMap(new WeakHashMap<>());

	/** The system notices the server sends, oldest first: {id, title, content}. */
	public final List<String[]> notices = new CopyOnWriteArrayList<>();
	/** The push_id of each message the app reported opened. */
	public final List<String> opened = new CopyOnWriteArrayList<>();
	/** Each statistics upload's data, as received. */
	public final List<String> statistics = new CopyOnWriteArrayList<>();
	/** The current offer, sent as favourable_info; with none (null) the key is left out. */
	public volatile String offers = "充值50元送10元，充值100元送30元";

	/** The client texts KC2011 reads: key, title, content (a *.html content is a page here). */
	private static final String[][] CLIENT = {
		{ "Promotions", "最新优惠", "充值送话费，多充多送" },
		{ "msg_center", "消息中心", "系统公告和活动消息" },
		{ "signin", "每日签到", "每天签到，天天领话费" },
		{ "invite_bottom", "推荐给好友", "推荐好友使用，赚取话费" },
		{ "contacts_bak", "备份联系人", "把通讯录备份到服务器，换机不丢失" },
		{ "serach_balance", "查询余额", "查询帐户余额和有效期" },
		{ "serach_calllog", "话单查询", "查询最近的通话记录" },
		{ "find_pw", "找回密码", "输入绑定的手机号，密码将以短信发送到该手机" },
		{ "change_pw", "修改密码", "修改您的帐号密码" },
		{ "tariff_desc", "资费说明", "tariff.html" },
		{ "charge_desc", "充值说明", "charge.html" },
		{ "setting_call", "拨号设置", "" },
		{ "dial_back", "回拨", "通过回拨方式通话，接听即可" },
		{ "smart_dial", "智能拨号", "自动选择最省钱的拨打方式" },
		{ "reg_account", "注册帐号", "输入手机号，帐号和密码将以短信发送到该手机" },
		{ "switch_accnt", "切换帐号", "用其他帐号登录" },
		{ "bind_phone", "绑定手机", "绑定后来电显示您的手机号" },
		{ "display_num", "去电显示", "开通后对方看到您的手机号" },
		{ "setting_dial_mode", "设置默认拨打方式", "设置后拨打电话默认使用本软件" },
		{ "services_line", "客服热线", SERVICE_PHONE },
		{ "update_online", "在线升级", "检查并下载新版本" },
		{ "wapsite", "访问官网", "手机官网" },
		{ "about_content", "关于我们", "KC网络电话，用网络打电话，长途市话一样便宜。" },
		{ "help_content", "帮助说明", "help.html" },
	};

	public static MainActions of(StubServer server) {
		return ALL.get(server);
	}

	/** Adds a system notice; returns its id. */
	public synchronized String notice(String title, String content) {
		String id = String.valueOf(notices.size() + 1);
		notices.add(new String[] { id, title, content });
		return id;
	}

	static void register(StubServer server) {
		MainActions main = new MainActions();
		ALL.put(server, main);
		server.action("sysmsg", q -> main.sysmsg(server, q));
		server.action("feedback", q -> main.keep(main.opened, q, "push_id"));
		server.action("statistics", q -> main.keep(main.statistics, q, "data"));
		server.page("tariff.html", q -> page("资费说明", "国内长途、市话均为每分钟0.1元，不分漫游。"));
		server.page("charge.html", q -> page("充值说明", "可用充值卡或在线支付充值，充值即时到帐。"));
		server.page("help.html", q -> page("帮助说明", "拨打电话前请先登录。<a href=\"tariff.html\">资费说明</a>"
				+ " <a href=\"charge.html\">充值说明</a>"));
		server.page("kc.apk", q -> "KC网络电话 V" + server.newestVersion);
	}

	private String sysmsg(StubServer server, Map<String, String> q) {
		String wap = "http://127.0.0.1:" + server.port() + "/wap/";
		Object[] client = new Object[CLIENT.length * 2];
		for (int i = 0; i < CLIENT.length; i++) {
			String content = CLIENT[i][2].endsWith(".html") ? wap + CLIENT[i][2] : CLIENT[i][2];
			client[2 * i] = CLIENT[i][0];
			client[2 * i + 1] = new StubServer.Raw(StubServer.json("title", CLIENT[i][1], "content", content));
		}
		List<Object> syslist = new ArrayList<>();
		for (String[] n : notices) {
			syslist.add(new StubServer.Raw(StubServer.json("id", n[0], "title", n[1], "content", n[2])));
		}
		String version = server.newestVersion;
		boolean update = newer(version, APP_VERSION);
		return StubServer.json("result", 0, "client", new StubServer.Raw(StubServer.json(client)),
				"favourable_info", offers, "pay_info", "充100送30",
				"service_phone", SERVICE_PHONE,
				"update_addr", update ? wap + "kc.apk" : "",
				"update_info", update ? "KC网络电话 V" + version + " 已发布，是否现在升级？" : "",
				"sip_addr", StubServer.array(List.of("127.0.0.1")), "sip_port", StubServer.array(List.of("5060")),
				"vip_validtime", "", "syslist", StubServer.array(syslist),
				"order_list", MoneyActions.orderList(server, q.get("order_list")));
	}

	/** Keeps the request's field, signed md5(kcid + KEY). */
	private String keep(List<String> into, Map<String, String> q, String field) {
		String kcid = q.getOrDefault("kcid", "");
		if (!StubServer.signed(q.get("sign"), kcid) || q.get(field) == null) {
			return StubServer.fail("请求无效");
		}
		into.add(q.get(field));
		return StubServer.json("result", 0);
	}

	private static String page(String title, String body) {
		return "<html><body><h3>" + title + "</h3><p>" + body + "</p></body></html>";
	}

	/** Whether dotted version a is newer than b. */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int u = i < x.length ? Integer.parseInt(x[i]) : 0, v = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (u != v) {
				return u > v;
			}
		}
		return false;
	}
}
