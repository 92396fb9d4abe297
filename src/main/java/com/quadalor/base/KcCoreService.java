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

	/** Whether the number is a mobile one (1[3-9] and 9 more digits, with or without +86); else a fixed line. */
	public static boolean isPhoneNumber(String number) {
		return number != null && number.replaceAll("[ -]", "").matches("(\\+?86)?1[3-9]\\d{9}");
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

	public static class NoticeItem {
		public String messagetype;
		public String messagetitle;
	}

	public static List<NoticeItem> noticeViewList = new ArrayList<NoticeItem>();

	public static void copyStaticNoticeToViewList() {
	}

	public static void delAllNotice(Context context) {
	}

	public static boolean isAppOnForeground(Context context) {
		return false;
	}
}
