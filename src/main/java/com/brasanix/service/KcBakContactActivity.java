/*
 * Backs up the phone's contacts to the server and restores them from it, using the shared core
 * service request and reply broadcast. onResume reloads mContacts. That list is the one a backup
 * sends and the one a restore checks names against. A backup sends one line per contact: the name,
 * then its numbers, separated by tabs. A successful reply stores the server count and the time.
 * For a restore, it also inserts the contacts the phone lacks.
 */
package com.brasanix.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.KcBaseActivity;
import com.brasanix.KcBaseListActivity;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcContactItem;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.xingchen.R;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通讯录备份: the phone's contact count, the count on the server and the last backup and restore
 * times; backup sends every contact (name and numbers) to the server, restore adds the server's
 * contacts the phone lacks (by name).
 */
public class KcBakContactActivity extends KcBaseActivity {
	/**
	 * The request action names, also compared against the reply's action to tell a restore reply
	 * from a backup reply.
	 */
	private static final String BACKUP = "com.kc.logic.contact_backup";
	private static final String RENEW = "com.kc.logic.contact_renew";
	private TextView mLocalNumText;
	private TextView mServerNumText;
	private TextView mBakTimeText;
	/**
	 * Refreshed by showNums on every resume and after every successful reply.
	 */
	private List<KcContactItem> mContacts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_bak_contact);
		initTitleNavBar();
		mTitleTextView.setText("通讯录备份");
		showLeftNavaBtn();
		mLocalNumText = (TextView) findViewById(R.id.bak_local_num);
		mServerNumText = (TextView) findViewById(R.id.bak_server_num);
		mBakTimeText = (TextView) findViewById(R.id.bak_time);
		findViewById(R.id.bak_backup_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StringBuilder contacts = new StringBuilder();
				for (KcContactItem item : mContacts) {
					// Tabs and newlines in a name become spaces so they cannot split fields or
					// lines. For example, "Li\tLei" with numbers 1 and 2 becomes "Li Lei\t1\t2\n".
					// Numbers are appended as they are.
					contacts.append(item.mContactName.replaceAll("[\t\n]", " "));
					for (String num : item.phoneNumList) {
						contacts.append('\t').append(num);
					}
					contacts.append('\n');
				}
				// With no contacts, an empty string is still sent as the contacts field.
				request(BACKUP, contacts.toString(), "正在备份联系人，请稍候...");
			}
		});
		findViewById(R.id.bak_renew_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A restore sends no contacts field; the server's list arrives in the reply.
				request(RENEW, null, "正在恢复联系人，请稍候...");
			}
		});
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showNums();
	}

	/** Counts the phone's contacts again and shows the counts and times. */
	private void showNums() {
		mContacts = KcBaseListActivity.loadContacts(mContext);
		mLocalNumText.setText("手机联系人：" + mContacts.size() + "个");
		mServerNumText.setText("已备份联系人：" + KcUserConfig.getDataInt(mContext, KcUserConfig.JKey_ContactServerNum) + "个");
		String bakTime = KcUserConfig.getDataString(mContext, KcUserConfig.JKey_ContactBakTime);
		String renewTime = KcUserConfig.getDataString(mContext, KcUserConfig.JKey_ContactRenewBakTime);
		mBakTimeText.setText("上次备份：" + (bakTime.length() > 0 ? bakTime : "暂无")
				+ "\n上次恢复：" + (renewTime.length() > 0 ? renewTime : "暂无"));
	}

	private void request(String action, String contacts, String progress) {
		// Without a network only a toast is shown. When isLogin returns false the method also
		// returns before any dialog or request.
		if (!KcNetWorkTools.isNetworkAvailable(mContext)) {
			mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
			return;
		}
		if (!isLogin(R.string.bak_contact_login_prompt)) {
			return;
		}
		loadProgressDialog(progress);
		String kcid = KcUserConfig.getDataString(mContext, KcUserConfig.JKey_KcId);
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		bundle.putString("kcid", kcid);
		bundle.putString("pwd", KcMd5.md5(KcUserConfig.getDataString(mContext, KcUserConfig.JKey_Password)));
		// This signature covers only kcid and the key resource, not the contacts.
		bundle.putString("sign", KcMd5.md5(kcid + getResources().getString(R.string.key)));
		if (contacts != null) {
			bundle.putString("contacts", contacts);
		}
		requestCoreService(bundle);
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		dismissProgressDialog();
		String message;
		try {
			JSONObject json = new JSONObject(intent.getStringExtra("msg"));
			// A non-"0" result shows the reason and leaves the stored count and times unchanged.
			if (!"0".equals(json.getString("result"))) {
				message = json.getString("reason");
			} else {
				// Minute precision, in the device's default time zone.
				String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
				// The server's count is stored after both backup and restore.
				KcUserConfig.setData(mContext, KcUserConfig.JKey_ContactServerNum, json.getInt("num"));
				// Any reply action other than RENEW, including BACKUP, is handled as a backup.
				if (RENEW.equals(intent.getAction())) {
					message = "成功恢复" + renewContacts(json.getString("contacts")) + "个联系人";
					KcUserConfig.setData(mContext, KcUserConfig.JKey_ContactRenewBakTime, now);
				} else {
					// The message uses the server's count, not the local one.
					message = "成功备份" + json.getInt("num") + "个联系人";
					KcUserConfig.setData(mContext, KcUserConfig.JKey_ContactBakTime, now);
				}
				// Recounts the phone, which now includes any restored contacts, and shows the new
				// times.
				showNums();
			}
		} catch (Exception e) {
			message = "服务器错误!";
		}
		// Any failure (null msg, bad JSON, a missing field, or a contact insert throwing) shows
		// the generic error. Times already stored stay stored.
		showMessageDialog(getString(R.string.lb_alter), message, true);
	}

	/** Adds to the phone the backed-up contacts (a line each: name, tab, numbers) it lacks; gives how many. */
	private int renewContacts(String text) {
		// The set starts with the phone's names. add returns false for a name already present, so
		// a name repeated in the server text is inserted only once. With "A" on the phone and the
		// text "A\t1\nB\t2\nB\t3", only B with number 2 is added, and the method returns 1.
		Set<String> names = new HashSet<String>();
		for (KcContactItem item : mContacts) {
			names.add(item.mContactName);
		}
		ContentResolver resolver = getContentResolver();
		int added = 0;
		for (String line : text.split("\n")) {
			String[] fields = line.split("\t");
			if (names.add(fields[0])) {
				ContentValues values = new ContentValues();
				// A null account type and name create a raw contact that belongs to no sync
				// account.
				values.putNull(RawContacts.ACCOUNT_TYPE);
				values.putNull(RawContacts.ACCOUNT_NAME);
				// The new raw contact's id is read from the URI the insert returns. The data rows
				// below are attached to that id.
				long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
				for (int i = 0; i < fields.length; i++) {
					values = new ContentValues();
					values.put(Data.RAW_CONTACT_ID, id);
					// Field 0 becomes the structured display name. Every later field becomes a
					// phone number row, with no phone type set.
					values.put(Data.MIMETYPE, i == 0 ? StructuredName.CONTENT_ITEM_TYPE : Phone.CONTENT_ITEM_TYPE);
					values.put(i == 0 ? StructuredName.DISPLAY_NAME : Phone.NUMBER, fields[i]);
					resolver.insert(Data.CONTENT_URI, values);
				}
				added++;
			}
		}
		return added;
	}
}
