package com.quadalor.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.brasanix.DfineAction;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The one door to the server. Started with a Bundle whose "action" names the request (e.g.
 * com.kc.logic.login), it sends the other extras off the main thread and broadcasts
 * new Intent(action) with extra "msg" = the reply's JSON, or DfineDefaultResult when the server
 * can't be reached.
 */
public class KcCoreService extends Service {

	private static final String TAG = "KcCoreService";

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
		final Bundle data = intent == null ? null : intent.getExtras();
		if (data != null && data.getString("action") != null) {
			final Context context = getApplicationContext();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String action = data.getString("action");
					Intent reply = new Intent(action);
					reply.putExtra("msg", request(context, data));
					context.sendBroadcast(reply);
				}
			}).start();
		}
		return START_NOT_STICKY;
	}

	/**
	 * Sends one request: GET <DfineUri_prefix><last segment of action>?<the other extras,
	 * URL-encoded>. Returns the reply's text, or DfineDefaultResult when it fails.
	 */
	public static String request(Context context, Bundle data) {
		String action = data.getString("action");
		StringBuilder url = new StringBuilder(KcUserConfig.getDataString(context, "DfineUri_prefix"));
		url.append(action.substring(action.lastIndexOf('.') + 1)).append('?');
		try {
			for (String key : data.keySet()) {
				Object value = data.get(key);
				if (!"action".equals(key) && value != null) {
					url.append(URLEncoder.encode(key, "UTF-8")).append('=')
							.append(URLEncoder.encode(value.toString(), "UTF-8")).append('&');
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			CustomLog.e(TAG, "request failed: " + url, e);
			String result = KcUserConfig.getDataString(context, "DfineDefaultResult");
			return result.length() > 0 ? result : DfineAction.defaultResult;
		}
	}

	public static String rtNoNullString(String s) {
		return s == null ? "" : s;
	}

	// ---- contacts (issue 5) ----

	/** The phone's contacts, in list order. */
	public static List<KcContactItem> CONTACTLIST = new ArrayList<KcContactItem>();

	public static boolean isPhoneNumber(String number) {
		return false;
	}

	// ---- calls (issue 4) ----

	public static void addCallLog(Context context, KcCallLogItem item) {
	}

	// ---- balance and configs (issue 6) ----

	public static void searchBalanceMethod(Context context) {
	}

	public static void loadCofigInfo(String name, String group, String action, Context context) {
	}

	public static void loadServiceConfigInfo(String name, Context context) {
	}

	// ---- notices (issue 7) ----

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
	public static void addSysNotice(Context context, org.json.JSONArray syslist) {
		String ids = KcUserConfig.getDataString(context, "SysNoticeIds");
		org.json.JSONArray notices = new org.json.JSONArray();
		for (int i = syslist.length() - 1; i >= 0; i--) {
			org.json.JSONObject notice = syslist.optJSONObject(i);
			if (notice != null && !ids.contains("," + notice.optString("id") + ",")) {
				ids = (ids.length() > 0 ? ids : ",") + notice.optString("id") + ",";
				notices.put(notice);
			}
		}
		org.json.JSONArray saved = savedNotices(context);
		for (int i = 0; i < saved.length(); i++) {
			notices.put(saved.opt(i));
		}
		KcUserConfig.setData(context, "SysNoticeIds", ids);
		KcUserConfig.setData(context, "SysNoticeList", notices.toString());
		boolean changed = notices.length() != noticeList.size();
		copyStaticNoticeToViewList();
		if (changed) {
			tellNoticeScreens(context);
		}
	}

	private static org.json.JSONArray savedNotices(Context context) {
		try {
			return new org.json.JSONArray(KcUserConfig.getDataString(context, "SysNoticeList"));
		} catch (org.json.JSONException e) {
			return new org.json.JSONArray();
		}
	}

	private static void tellNoticeScreens(Context context) {
		context.sendBroadcast(new Intent(DfineAction.ACTION_LOAD_NOTICE));
		context.sendBroadcast(new Intent(DfineAction.ACTION_UPDATENOTICENUM));
	}

	/** Reloads the static list from its saved copy, then copies it to noticeViewList. */
	public static void copyStaticNoticeToViewList() {
		org.json.JSONArray saved = savedNotices(KcApplication.getInstance());
		noticeList = new ArrayList<NoticeItem>();
		for (int i = 0; i < saved.length(); i++) {
			org.json.JSONObject notice = saved.optJSONObject(i);
			NoticeItem item = new NoticeItem();
			item.messagetype = "0";
			item.messagetitle = notice.optString("title", notice.optString("content"));
			item.messagebody = notice.optString("content");
			item.push_id = notice.optString("id");
			noticeList.add(item);
		}
		noticeViewList.clear();
		noticeViewList.addAll(noticeList);
	}

	/** Clears the notices and their saved copy (not the received ids), then tells the screens. */
	public static void delAllNotice(Context context) {
		KcUserConfig.setData(context, "SysNoticeList", "");
		noticeList.clear();
		noticeViewList.clear();
		tellNoticeScreens(context);
	}

	/** Whether the app's process is in the foreground. */
	public static boolean isAppOnForeground(Context context) {
		android.app.ActivityManager am = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<android.app.ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		for (int i = 0; processes != null && i < processes.size(); i++) {
			if (context.getPackageName().equals(processes.get(i).processName)) {
				return processes.get(i).importance
						== android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
