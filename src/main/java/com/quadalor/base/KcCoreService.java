/*
 * Central server client and holder of process-wide state. Requests travel as Bundles.
 * onStartCommand or requestInBackground starts a thread, and request builds a GET URL from
 * DfineUri_prefix, the action's last dot segment and the URL-encoded extras. The reply text is
 * then either broadcast under the action's own name or parsed and handed to a KcReplyHandler,
 * which writes prefs through KcUserConfig and sends refresh broadcasts. Notices are saved as JSON
 * text in the prefs and reloaded into noticeViewList, which the notice adapter reads. Call records
 * go into a SQLite table through KcDatabaseHelper.
 */
package com.quadalor.base;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.brasanix.DfineAction;
import com.brasanix.data.KcbaseContentActivity;
import com.brasanix.tools.KcDatabaseHelper;
import com.xingchen.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one door to the server. Started with a Bundle whose "action" names the request (e.g.
 * com.kc.logic.login), it sends the other extras off the main thread and broadcasts
 * new Intent(action) with extra "msg" = the reply's JSON, or DfineDefaultResult when the server
 * can't be reached.
 */
public class KcCoreService extends Service {

	private static final String TAG = "KcCoreService";

	/**
	 * Binder for same-process clients: getService hands back this very service instance so they
	 * can call it directly.
	 */
	public class MyBinder extends Binder {
		public KcCoreService getService() {
			return KcCoreService.this;
		}
	}

	private final MyBinder binder = new MyBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or extras without "action", is ignored, and no reply is broadcast.
		final Bundle data = intent == null ? null : intent.getExtras();
		if (data != null && data.getString("action") != null) {
			final Context context = getApplicationContext();
			// The network call must stay off the main thread. Each start gets its own thread, so
			// replies can arrive in any order.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String action = data.getString("action");
					// Receivers match on the request's action string, so several requests made
					// with one action cannot be told apart by their replies.
					Intent reply = new Intent(action);
					reply.putExtra("msg", request(context, data));
					context.sendBroadcast(reply);
				}
			}).start();
		}
		// Not sticky: if the process dies mid-request, the request is dropped rather than
		// redelivered.
		return START_NOT_STICKY;
	}

	/**
	 * Sends one request: GET <DfineUri_prefix><last segment of action>?<the other extras,
	 * URL-encoded>. Returns the reply's text, or DfineDefaultResult when it fails.
	 */
	public static String request(Context context, Bundle data) {
		// Example: action com.kc.logic.search_balance with kcid "5" gives
		// <prefix>search_balance?kcid=5&. The trailing & stays in the URL.
		String action = data.getString("action");
		StringBuilder url = new StringBuilder(KcUserConfig.getDataString(context, "DfineUri_prefix"));
		// When action has no dot, lastIndexOf gives -1, the start becomes 0, and the whole action
		// is the path.
		url.append(action.substring(action.lastIndexOf('.') + 1)).append('?');
		try {
			// Bundle keys come in no fixed order, so parameter order can differ between calls.
			// Values are sent through toString, so ints and booleans go as their text.
			for (String key : data.keySet()) {
				Object value = data.get(key);
				if (!"action".equals(key) && value != null) {
					url.append(URLEncoder.encode(key, "UTF-8")).append('=')
							.append(URLEncoder.encode(value.toString(), "UTF-8")).append('&');
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			// The limits are 10 s to connect and 20 s per read. A timeout throws into the catch
			// and yields the fallback result.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// getInputStream throws on an HTTP error status, which also ends in the fallback
			// result rather than the error body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies in 4 KB chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 only once it is fully buffered, so a multi-byte
			// character split across two chunks stays whole.
			return out.toString("UTF-8");
		} catch (Exception e) {
			CustomLog.e(TAG, "request failed: " + url, e);
			// A fallback text stored in the prefs takes precedence. When that pref is empty, the
			// compiled DfineAction.defaultResult is returned instead.
			String result = KcUserConfig.getDataString(context, "DfineDefaultResult");
			return result.length() > 0 ? result : DfineAction.defaultResult;
		}
	}

	/**
	 * Maps null to the empty string and returns any other value unchanged.
	 */
	public static String rtNoNullString(String s) {
		return s == null ? "" : s;
	}

	// ---- contacts ----

	/** The phone's contacts, in list order. */
	public static List<KcContactItem> CONTACTLIST = new ArrayList<KcContactItem>();

	/** Whether the number is a mobile one (1[3-9] and 9 more digits, with or without +86); else a fixed line. */
	public static boolean isPhoneNumber(String number) {
		// Spaces and dashes are removed first. For example, "+86 138-0000-0001" becomes
		// +8613800000001, which matches, while "010-12345678" does not. A null number gives false.
		return number != null && number.replaceAll("[ -]", "").matches("(\\+?86)?1[3-9]\\d{9}");
	}

	// ---- calls ----

	/**
	 * Stores one of the app's call records in kccallrecord and tells the dial tab to reload.
	 */
	public static void addCallLog(Context context, KcCallLogItem item) {
		try {
			// A fresh helper and database are opened for each insert and closed afterwards, so no
			// connection is held between calls.
			SQLiteDatabase db = new KcDatabaseHelper(context,
					KcbaseContentActivity.CREAT_TABLE,
					KcbaseContentActivity.TABLE_NAME).getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(KcbaseContentActivity.CALLTIMESTAMP, item.calltimestamp);
			cv.put(KcbaseContentActivity.CALLNAME, item.callName);
			cv.put(KcbaseContentActivity.CALLNUMBER, item.callNumber);
			cv.put(KcbaseContentActivity.CALLTIMELLENGTH, item.calltimelength);
			cv.put(KcbaseContentActivity.CALLTYPE, item.ctype);
			cv.put(KcbaseContentActivity.PHONECALLHISTORY_DIRECTCALL, item.directCall);
			// Every call adds a row, with no duplicate check, so calling twice for one call stores
			// it twice.
			db.insert(KcbaseContentActivity.TABLE_NAME, null, cv);
			db.close();
		} catch (Exception e) {
			CustomLog.e(TAG, "addCallLog", e);
		}
		// This is outside the try, so the reload broadcast goes out even when the insert threw.
		context.sendBroadcast(new Intent(DfineAction.ACTION_SHOW_CALLLOG));
	}

	// ---- balance and configs ----

	/** Handles a reply whose result is 0, off the main thread. */
	private interface KcReplyHandler {
		/**
		 * The handler may throw. requestInBackground catches and logs the exception, so a missing
		 * field stops handling at that point while earlier writes stay.
		 */
		void handle(Context context, JSONObject reply) throws Exception;
	}

	/** Sends the request in the background and hands its reply to handler when result is 0. */
	private static void requestInBackground(Context context, final Bundle data, final KcReplyHandler handler) {
		// The application context keeps the thread from holding an activity that may finish before
		// the reply arrives.
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A reply that does not parse as a JSON object throws here and is only logged.
					JSONObject reply = new JSONObject(request(appContext, data));
					// optString gives "" for a missing result and "0" for the number 0. The
					// handler therefore runs only when result is the string or number zero.
					if ("0".equals(reply.optString("result"))) {
						handler.handle(appContext, reply);
					}
				} catch (Exception e) {
					CustomLog.e(TAG, data.getString("action") + " failed", e);
				}
			}
		}).start();
	}

	/** Asks the balance and stores it as KcSearchBalanceActivity does. */
	public static void searchBalanceMethod(Context context) {
		// kcid is read once and used both as a parameter and in the sign, which is md5(kcid + the
		// app's key string). The password is sent only as its MD5.
		String kcid = KcUserConfig.getDataString(context, KcUserConfig.JKey_KcId);
		Bundle bundle = new Bundle();
		bundle.putString("action", "com.kc.logic.search_balance");
		bundle.putString("kcid", kcid);
		bundle.putString("pwd", KcMd5.md5(KcUserConfig.getDataString(context, KcUserConfig.JKey_Password)));
		bundle.putString("sign", KcMd5.md5(kcid + context.getString(R.string.key)));
		requestInBackground(context, bundle, (ctx, reply) -> {
			// getString throws on a missing field, which leaves all later fields unwritten. This
			// order therefore decides which fields get stored when a reply is partial.
			KcUserConfig.setData(ctx, KcUserConfig.JKey_Balance, reply.getString("balance"));
			KcUserConfig.setData(ctx, KcUserConfig.JKey_BasicBalance, reply.getString("basicbalance"));
			KcUserConfig.setData(ctx, KcUserConfig.JKey_GiftBalance, reply.getString("giftbalance"));
			KcUserConfig.setData(ctx, KcUserConfig.JKey_CallTime, reply.getString("calltime"));
			String vip = reply.getString("vip_validtime");
			// An empty vip_validtime leaves the stored value alone. A non-empty one that is not an
			// integer clears it to "".
			if (vip.length() > 0) {
				KcUserConfig.setData(ctx, KcUserConfig.JKey_VipValidtime, KcUserConfig.isInteger(vip) ? vip : "");
			}
			KcUserConfig.setData(ctx, KcUserConfig.JKey_BalanceCallTime, reply.getString("balance_info"));
		});
	}

	/** Fetches a config list (goods_cfg: the recharge packages), stores it, then broadcasts action. */
	public static void loadCofigInfo(final String name, String group, final String action, Context context) {
		Bundle bundle = new Bundle();
		bundle.putString("action", "com.kc.logic.load_config");
		bundle.putString("group", group);
		bundle.putString("name", name);
		// The sign is md5 of group, name and the key joined in that order. For example, group "g"
		// and name "goods_cfg" sign "ggoods_cfg" followed by the key.
		bundle.putString("sign", KcMd5.md5(group + name + context.getString(R.string.key)));
		requestInBackground(context, bundle, (ctx, reply) -> {
			// The array is read from the reply field named by name itself. Whatever name was asked
			// for, it is stored whole as JSON text under JKey_NewGoodsInfo.
			KcUserConfig.setData(ctx, KcUserConfig.JKey_NewGoodsInfo, reply.getJSONArray(name).toString());
			// Both broadcasts follow the prefs write, so receivers read the new list: first the
			// fixed recharge-package action, then the caller's own action.
			ctx.sendBroadcast(new Intent(KcUserConfig.ACTION_RECHARGE_PACKAGE));
			ctx.sendBroadcast(new Intent(action));
		});
	}

	/** Reply fields of the service configs and the prefs they are kept in. */
	private static final String[][] SERVICE_CONFIG_KEYS = { { "recharge_tips", KcUserConfig.JKEY_RECHARGETIPS },
			{ "pay_onshow", KcUserConfig.JKey_PAY_ONSHOW }, { "pay_log", KcUserConfig.JKey_PAY_LOG },
			{ "account_details", KcUserConfig.JKey_ACCOUNT_DETAILS }, { "sign_header", KcUserConfig.JKey_sign_header },
			{ "sign_explain", KcUserConfig.JKey_sign_explain }, { "sign_mode", KcUserConfig.JKey_sign_mode } };

	/**
	 * Fetches template_config (tips), service_config (pay-log pages, upgrade) or checkin_config
	 * (sign-in texts and mode) and keeps what it holds.
	 */
	public static void loadServiceConfigInfo(String name, Context context) {
		String kcid = KcUserConfig.getDataString(context, KcUserConfig.JKey_KcId);
		Bundle bundle = new Bundle();
		bundle.putString("action", "com.kc.logic.load_service_config");
		bundle.putString("name", name);
		bundle.putString("v", DfineAction.v);
		bundle.putString("kcid", kcid);
		bundle.putString("pwd", KcMd5.md5(KcUserConfig.getDataString(context, KcUserConfig.JKey_Password)));
		// Unlike loadCofigInfo, this sign covers only name plus the key.
		bundle.putString("sign", KcMd5.md5(name + context.getString(R.string.key)));
		requestInBackground(context, bundle, (ctx, reply) -> {
			// Each pair maps a reply field to a pref key. Fields absent from this reply keep their
			// stored values, so one config's reply touches only its own keys.
			for (String[] key : SERVICE_CONFIG_KEYS) {
				if (reply.has(key[0])) {
					KcUserConfig.setData(ctx, key[1], reply.getString(key[0]));
				}
			}
			// If update_addr is present, update_info and update_mandatory are read too. If either
			// is missing, getString throws and UpgradeUrl keeps its old value, because it is
			// written last.
			if (reply.has("update_addr")) {
				KcUserConfig.UpgradeInfo = reply.getString("update_info");
				KcUserConfig.UpgradeMandatory = reply.getString("update_mandatory");
				KcUserConfig.UpgradeUrl = reply.getString("update_addr");
			}
			// A new list is built and then assigned whole, so a screen still holding the old list
			// never sees it change mid-iteration.
			JSONArray tips = reply.optJSONArray("more_tips");
			if (tips != null) {
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < tips.length(); i++) {
					list.add(tips.getString(i));
				}
				Resource.tips_moreList = list;
				// Broadcast only when more_tips was present, after the new list is in place.
				ctx.sendBroadcast(new Intent(DfineAction.ACTION_UPDATEMORETIPSCONTENT));
			}
		});
	}

	// ---- notices ----

	/** A notice; messagetype "0" is a system notice (the sysmsg reply's syslist). */
	public static class NoticeItem {
		public String messagetype;
		public String messagetitle;
		public String messagebody;
		public String push_id;
	}

	/** The notices, newest first, as saved under "SysNoticeList" across starts. */
	private static List<NoticeItem> noticeList = new ArrayList<NoticeItem>();
	/** What the notice screens show: copyStaticNoticeToViewList copies the static list here. */
	public static List<NoticeItem> noticeViewList = new ArrayList<NoticeItem>();

	/**
	 * Keeps the syslist notices not received before (ids saved under "SysNoticeIds"), newest first,
	 * and tells the screens when the list changed.
	 */
	public static void addSysNotice(Context context, JSONArray syslist) {
		// ids has the form ",a,b,c,", so each id is matched as ",id,". With ",12," stored, for
		// example, a new id 2 is not mistaken for one already seen.
		String ids = KcUserConfig.getDataString(context, "SysNoticeIds");
		JSONArray notices = new JSONArray();
		// Walks syslist from its end, so the last element comes first. For unseen [A, B], notices
		// becomes [B, A], and the saved notices follow.
		for (int i = syslist.length() - 1; i >= 0; i--) {
			JSONObject notice = syslist.optJSONObject(i);
			// Because ids grows inside the loop, an id repeated in one syslist is kept once. A
			// notice with no id checks ",,", so after one such notice, later ones are skipped.
			if (notice != null && !ids.contains("," + notice.optString("id") + ",")) {
				// A leading comma is added when ids is empty, to keep the ",id," form. For
				// example, "" plus id 7 gives ",7,", and then 9 gives ",7,9,".
				ids = (ids.length() > 0 ? ids : ",") + notice.optString("id") + ",";
				notices.put(notice);
			}
		}
		// The saved list is read before it is overwritten. An empty or corrupt saved value counts
		// as no saved notices.
		JSONArray saved = savedNotices(context);
		for (int i = 0; i < saved.length(); i++) {
			notices.put(saved.opt(i));
		}
		KcUserConfig.setData(context, "SysNoticeIds", ids);
		KcUserConfig.setData(context, "SysNoticeList", notices.toString());
		// noticeList still holds the previous load here. So changed must be computed before
		// copyStaticNoticeToViewList replaces noticeList, or the counts would always match.
		boolean changed = notices.length() != noticeList.size();
		copyStaticNoticeToViewList();
		if (changed) {
			tellNoticeScreens(context);
		}
	}

	private static JSONArray savedNotices(Context context) {
		try {
			// An empty value, such as the one delAllNotice writes, or a malformed one yields an
			// empty array instead of an exception.
			return new JSONArray(KcUserConfig.getDataString(context, "SysNoticeList"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private static void tellNoticeScreens(Context context) {
		context.sendBroadcast(new Intent(DfineAction.ACTION_LOAD_NOTICE));
		context.sendBroadcast(new Intent(DfineAction.ACTION_UPDATENOTICENUM));
	}

	/** Reloads the static list from its saved copy, then copies it to noticeViewList. */
	public static void copyStaticNoticeToViewList() {
		// Uses the application singleton, so KcApplication.onCreate must have run first.
		JSONArray saved = savedNotices(KcApplication.getInstance());
		// A new list object is built, so code holding the previous noticeList keeps its old
		// contents.
		noticeList = new ArrayList<NoticeItem>();
		for (int i = 0; i < saved.length(); i++) {
			JSONObject notice = saved.optJSONObject(i);
			NoticeItem item = new NoticeItem();
			item.messagetype = "0";
			// Every entry is labelled type "0". A notice without a title shows its content as the
			// title.
			item.messagetitle = notice.optString("title", notice.optString("content"));
			item.messagebody = notice.optString("content");
			item.push_id = notice.optString("id");
			noticeList.add(item);
		}
		// noticeViewList is refilled in place rather than replaced, so the adapter, which reads
		// this same static object, sees the new rows.
		noticeViewList.clear();
		noticeViewList.addAll(noticeList);
	}

	/** Clears the notices and their saved copy (not the received ids), then tells the screens. */
	public static void delAllNotice(Context context) {
		// Because SysNoticeIds keeps every received id, deleted notices are not added back when
		// the server sends them again.
		KcUserConfig.setData(context, "SysNoticeList", "");
		noticeList.clear();
		noticeViewList.clear();
		tellNoticeScreens(context);
	}

	/** Whether the app's process is in the foreground. */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses may return null, which the loop condition treats as not in the
		// foreground.
		for (int i = 0; processes != null && i < processes.size(); i++) {
			if (context.getPackageName().equals(processes.get(i).processName)) {
				// Returns at the first process whose name equals the package name. Processes of
				// the app with other names are never looked at.
				return processes.get(i).importance
						== ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
