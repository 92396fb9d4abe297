/*
 * Robolectric tests for the contacts tab, keypad search, contact details, frequent-contact list,
 * contact backup and restore, and invite-SMS counting. Before each test phoneStores registers real
 * contacts and SMS providers, so the app's queries and observers run against them, and it clears
 * the static contact cache and SMS counters. addContact writes raw-contact and data rows the way a
 * phone's contact store holds them. sendSms inserts a sent message, which the app's SMS observer
 * picks up. The UI lookup helpers return an empty string or null rather than throwing, so await
 * loops can poll before a dialog or view exists.
 */
package com.brasanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;
import com.android.providers.telephony.SmsProvider;
import com.brasanix.contacts.KcContactDetailsActivity;
import com.brasanix.contacts.KcContactsCollectionActivity;
import com.brasanix.contacts.KcContactsListActivity;
import com.brasanix.data.KcCallLogManagement;
import com.brasanix.data.KcbaseContentActivity;
import com.brasanix.phone.SendSmsObserver;
import com.brasanix.recommend.KcMakeMoneyActivity;
import com.brasanix.service.KcBakContactActivity;
import com.brasanix.tools.KcDatabaseHelper;
import com.brasanix.ui.KcMoreActivity;
import com.quadalor.base.KcContactItem;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcUserConfig;
import com.xingchen.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class ContactsTest extends KcTestBase {

	@Before
	public void phoneStores() {
		// Registered per test, so every content query the app makes reaches these providers
		// instead of failing.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		// The static contact cache is replaced, so contacts loaded in an earlier test are not
		// shown again.
		KcCoreService.CONTACTLIST = new ArrayList<KcContactItem>();
		// Counters that SendSmsObserver keeps between tests; the invite assertions depend on them
		// starting at zero and false.
		SendSmsObserver.sendSmsNumber = 0;
		SendSmsObserver.isSendSuc = false;
	}

	private long addContact(String name, String... numbers) {
		// Inserts an empty raw contact and takes its id from the returned Uri, so the data rows
		// can point to it.
		long id = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
		// The index starts at -1: the first pass writes the name row, and each later pass writes
		// one phone row. For example, "李四" with two numbers yields three data rows.
		for (int i = -1; i < numbers.length; i++) {
			ContentValues values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, id);
			values.put(Data.MIMETYPE, i < 0 ? StructuredName.CONTENT_ITEM_TYPE : Phone.CONTENT_ITEM_TYPE);
			values.put(Data.DATA1, i < 0 ? name : numbers[i]);
			app.getContentResolver().insert(Data.CONTENT_URI, values);
		}
		return id;
	}

	/** What the messaging app does when it has sent a message. */
	private void sendSms(String to) {
		ContentValues values = new ContentValues();
		values.put("address", to);
		// Type 2 marks the message as sent, which is the kind the app counts as an invite.
		values.put("type", 2);
		app.getContentResolver().insert(Uri.parse("content://sms"), values);
		// Idling delivers the provider's change notification to the app's observer before the test
		// continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Object parent, int id) {
		// Picks findViewById by parent kind; anything that is neither an Activity nor a Dialog is
		// cast to View.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id)
				: parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns "" when no dialog has been shown or it has no message view, so the await
		// conditions can compare safely before a dialog exists.
		return dialog == null || dialog.findViewById(R.id.message) == null ? "" : text(dialog, R.id.message);
	}

	/**
	 * Depth-first search in child order that returns the first view whose whole text equals the
	 * label, or null if none matches.
	 */
	private static View withText(View view, String label) {
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void contactsTabListsFiltersByKeypadAndOpensDetails() {
		addContact("张三", "13800100001");
		addContact("李四", "13900000002", "010-88886666");
		KC2011 main = Robolectric.buildActivity(KC2011.class).setup().get();
		// Robolectric's TabHost leaves the TabWidget empty: give it the four tab views the real one has.
		for (int i = 0; i < 4; i++) {
			main.getTabWidget().addView(new View(main));
		}
		// The contacts tab is built from its spec's content intent, as with the dial tab in
		// CallTest.
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(KC2011.CONTACT)).getContentAsIntent();
		KcContactsCollectionActivity group = Robolectric.buildActivity(KcContactsCollectionActivity.class, tab).setup().get();
		// "Module1" is the local-activity id under which the group hosts the contact list.
		Activity list = group.getLocalActivityManager().getActivity("Module1");
		ListView listView = list.findViewById(R.id.contacts_list);
		// One row per phone number: one for 张三 and two for 李四, giving 3.
		assertEquals(3, listView.getAdapter().getCount());
		assertEquals("北京", text(listView.getAdapter().getView(2, null, listView), R.id.contact_item_local));
		// A touch-down on the keyword field shows the app's keypad and hides the tab view at index
		// 1.
		list.findViewById(R.id.ctsKeywordEdt).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		View keypad = list.findViewById(R.id.input_keyboard);
		assertEquals(View.VISIBLE, keypad.getVisibility());
		assertEquals(View.GONE, main.getTabWidget().getChildTabViewAt(1).getVisibility());
		// Keys are matched by button text. Typing 1, 3, 9 leaves two rows.
		for (String key : new String[] { "1", "3", "9" }) {
			withText(keypad, key).performClick();
		}
		assertEquals(2, listView.getAdapter().getCount());
		// A volume key must not be consumed by the list.
		assertFalse(list.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Position 1 opens details for 李四. All of that contact's numbers are passed in NUMS, in
		// insertion order.
		listView.performItemClick(null, 1, 1);
		Intent details = nextStarted();
		assertEquals(KcContactDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("李四", details.getStringExtra("NAME"));
		assertEquals(Arrays.asList("13900000002", "010-88886666"), details.getStringArrayListExtra("NUMS"));
		// Expects the system dialer for the service number, not an in-app call.
		list.findViewById(R.id.kefumobile).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		KcMoreActivity more = Robolectric.buildActivity(KcMoreActivity.class).setup().get();
		// The More screen counts the 2 contacts that have not been backed up.
		assertEquals("有 2 联系人尚未备份", text(more, R.id.contact_text));
	}

	@Test
	public void keypadMatchesPinyinInitialsOfNamesSortedByLetter() {
		addContact("王五", "13700000003");
		addContact("Bob", "15000000004");
		addContact("阿强", "18600000005");
		KcContactsListActivity list = Robolectric.buildActivity(KcContactsListActivity.class).setup().get();
		ListView listView = list.findViewById(R.id.contacts_list);
		// Contacts are sorted by the initial letter of the name or its pinyin: 阿 (A), then Bob,
		// then 王 (W).
		assertEquals("阿强", ((KcContactItem) listView.getAdapter().getItem(1)).mContactName);
		assertEquals("王五", ((KcContactItem) listView.getAdapter().getItem(3)).mContactName);
		((TextView) list.findViewById(R.id.ctsKeywordEdt)).setText("99");
		assertEquals(2, listView.getAdapter().getCount());
		assertEquals("王五", ((KcContactItem) listView.getAdapter().getItem(1)).mContactName);
		((TextView) list.findViewById(R.id.ctsKeywordEdt)).setText("262");
		assertEquals("Bob", ((KcContactItem) listView.getAdapter().getItem(1)).mContactName);
	}

	@Test
	public void contactDetailsShowsNumberKindsAndInvitesSent() {
		Intent intent = new Intent(app, KcContactDetailsActivity.class).putExtra("NAME", "李四")
				.putStringArrayListExtra("NUMS", new ArrayList<String>(Arrays.asList("13900000002", "010-88886666")));
		ActivityController<KcContactDetailsActivity> details = Robolectric.buildActivity(KcContactDetailsActivity.class, intent).setup();
		ListView numbers = details.get().findViewById(R.id.contact_number);
		View mobile = numbers.getAdapter().getView(0, null, numbers);
		View fixed = numbers.getAdapter().getView(1, null, numbers);
		assertEquals("010-88886666", text(fixed, R.id.num_textview));
		// A mobile number gets the phone icon and a fixed-line number gets the fixed-line icon.
		assertEquals(R.drawable.contact_details_phone,
				shadowOf(((ImageView) mobile.findViewById(R.id.phone_imageview)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.contact_details_fixed_line,
				shadowOf(((ImageView) fixed.findViewById(R.id.phone_imageview)).getDrawable()).getCreatedFromResId());
		fixed.findViewById(R.id.numbers).performClick();
		assertEquals("010-88886666", nextStarted().getStringExtra("called_num"));
		// Two sent messages, followed by a restart of the details screen, produce a dialog
		// reporting 2 invites.
		sendSms("13800000001");
		sendSms("13800000002");
		details.pause().stop().restart().start().resume();
		assertTrue(dialogMessage().startsWith("您已给2个好友发送了邀请短信"));
		details.pause().stop().destroy();
		// After destroy no observer may remain on the SMS Uri, so the screen unregisters the
		// observer it added.
		assertTrue(shadowOf(app.getContentResolver()).getContentObservers(Uri.parse("content://sms")).isEmpty());
		// Without NUMS the screen still shows the name, with an empty number list.
		KcContactDetailsActivity nameOnly = Robolectric.buildActivity(KcContactDetailsActivity.class,
				new Intent(app, KcContactDetailsActivity.class).putExtra("NAME", "李四")).setup().get();
		assertEquals("李四", text(nameOnly, R.id.contact_name));
		assertEquals(0, ((ListView) nameOnly.findViewById(R.id.contact_number)).getAdapter().getCount());
	}

	@Test
	public void frequentContactsShowCalledNumbersNewestFirst() {
		addContact("张三", "13800000001", "010-12345678");
		// Writes directly into the app's call-record table, bypassing the UI.
		SQLiteDatabase db = new KcDatabaseHelper(app, KcbaseContentActivity.CREAT_TABLE, KcbaseContentActivity.TABLE_NAME).getWritableDatabase();
		// 张三 is called twice. The list is expected to merge these into one row and order rows by
		// the latest call, so 张三 (3000) comes before 王五 (2000).
		Object[][] calls = { { "张三", "13800000001", 1000L }, { "王五", "13700000003", 2000L }, { "张三", "13800000001", 3000L } };
		for (Object[] call : calls) {
			ContentValues values = new ContentValues();
			values.put(KcbaseContentActivity.CALLNAME, (String) call[0]);
			values.put(KcbaseContentActivity.CALLNUMBER, (String) call[1]);
			values.put(KcbaseContentActivity.CALLTIMESTAMP, (Long) call[2]);
			db.insert(KcbaseContentActivity.TABLE_NAME, null, values);
		}
		db.close();
		KcContactsCollectionActivity group = Robolectric.buildActivity(KcContactsCollectionActivity.class).setup().get();
		// Switching to the latest tab creates "Module3", which holds the call-record list.
		group.findViewById(R.id.contacts_coll_latesttab).performClick();
		ListView often = group.getLocalActivityManager().getActivity("Module3").findViewById(R.id.callslog_lstView);
		assertEquals(2, often.getAdapter().getCount());
		View first = often.getAdapter().getView(0, null, often);
		assertEquals("张三", text(first, R.id.callslog_contactnametv));
		assertEquals("王五", text(often.getAdapter().getView(1, null, often), R.id.callslog_contactnametv));
		first.findViewById(R.id.callslog_call).performClick();
		assertEquals("13800000001", nextStarted().getStringExtra("called_num"));
		first.findViewById(R.id.callslog_often).performClick();
		Intent details = nextStarted();
		assertEquals("张三", details.getStringExtra("NAME"));
		assertEquals(Arrays.asList("13800000001", "010-12345678"), details.getStringArrayListExtra("NUMS"));
		ListView numbers = Robolectric.buildActivity(KcContactDetailsActivity.class, details).setup().get()
				.findViewById(R.id.contact_number);
		numbers.performItemClick(null, 1, 1);
		assertEquals("010-12345678", nextStarted().getStringExtra("called_num"));
		// Passing the first row as convertView checks that a reused view is rebound, so its
		// buttons act for 王五 and not for 张三.
		View reused = often.getAdapter().getView(1, first, often);
		reused.findViewById(R.id.callslog_call).performClick();
		assertEquals("13700000003", nextStarted().getStringExtra("called_num"));
		reused.findViewById(R.id.callslog_often).performClick();
		assertEquals("王五", nextStarted().getStringExtra("NAME"));
	}

	@Test
	public void addContactOpensContactEditor() {
		KcContactsCollectionActivity group = Robolectric.buildActivity(KcContactsCollectionActivity.class).setup().get();
		group.findViewById(R.id.add_contact).performClick();
		Intent editor = nextStarted();
		assertEquals(Intent.ACTION_INSERT, editor.getAction());
		assertEquals(RawContacts.CONTENT_TYPE, editor.getType());
	}

	@Test
	public void backupThenRestoreBringsBackDeletedContact() throws Exception {
		saveAccount("13800000009", "secret");
		addContact("张三", "13800000001");
		long lisi = addContact("李四", "13900000002", "010-88886666");
		addContact("王五", "13700000003");
		KcMoreActivity more = Robolectric.buildActivity(KcMoreActivity.class).setup().get();
		more.findViewById(R.id.more_backup_contact_id).performClick();
		// The More screen's backup entry starts the backup activity, which is built from that
		// started intent.
		ActivityController<KcBakContactActivity> bak = Robolectric.buildActivity(KcBakContactActivity.class, nextStarted()).setup();
		bak.get().findViewById(R.id.bak_backup_btn).performClick();
		await(() -> dialogMessage().equals("成功备份3个联系人"));
		// Deleting 李四 after the backup sets up a one-contact restore.
		app.getContentResolver().delete(RawContacts.CONTENT_URI, "_id=?", new String[] { String.valueOf(lisi) });
		// Pausing and resuming makes the screen recount the local contacts.
		bak.pause().resume();
		assertEquals("手机联系人：2个", text(bak.get(), R.id.bak_local_num));
		bak.get().findViewById(R.id.bak_renew_btn).performClick();
		await(() -> dialogMessage().equals("成功恢复1个联系人"));
		assertEquals("手机联系人：3个", text(bak.get(), R.id.bak_local_num));
		assertEquals("已备份联系人：3个", text(bak.get(), R.id.bak_server_num));
		// The restored contact comes back with both of its numbers.
		assertEquals(2, KcCallLogManagement.getContacNumberByContactName(app, "李四").length);
		more = Robolectric.buildActivity(KcMoreActivity.class).setup().get();
		assertEquals("已成功备份3个联系人", text(more, R.id.contact_text));
	}

	@Test
	public void backupNeedsNetworkAndRestoreNeedsABackup() throws Exception {
		saveAccount("13800000009", "secret");
		KcBakContactActivity bak = Robolectric.buildActivity(KcBakContactActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the backup shows the no-network toast. The original network is
		// restored so the following restore request can reach the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		bak.findViewById(R.id.bak_backup_btn).performClick();
		assertEquals(app.getString(R.string.not_network_connon_msg), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		bak.findViewById(R.id.bak_renew_btn).performClick();
		// A fresh account has no backup on the server, so the restore reports that and changes
		// nothing.
		await(() -> dialogMessage().equals("服务器上还没有您备份的联系人"));
	}

	@Test
	public void inviteFriendsOpensSmsWithInviteTextAndCountsSent() {
		saveAccount("13800000009", "secret");
		// The invite text is stored beforehand; the SMS intent must carry it as sms_body.
		KcUserConfig.setData(app, KcUserConfig.JKEY_FRIENDCONTENT, "快来用KC网络电话");
		KcMoreActivity more = Robolectric.buildActivity(KcMoreActivity.class).setup().get();
		more.findViewById(R.id.more_makemoeny_id).performClick();
		ActivityController<KcMakeMoneyActivity> invite = Robolectric.buildActivity(KcMakeMoneyActivity.class, nextStarted()).setup();
		invite.get().findViewById(R.id.make_money_sms_btn).performClick();
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("快来用KC网络电话", sms.getStringExtra("sms_body"));
		sendSms("13800000001");
		// A restart after one sent message makes the invite screen show the count 1.
		invite.pause().stop().restart().start().resume();
		assertTrue(text(invite.get(), R.id.make_money_sent).startsWith("您已给1个好友发送了邀请短信"));
	}
}
