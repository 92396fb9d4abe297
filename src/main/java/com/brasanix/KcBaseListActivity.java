/*
 * onCreate builds the list, the search field's watcher and the index column, and watches the
 * contacts provider; subclasses call initContact to fill the list. All contacts live in the static
 * KcCoreService.CONTACTLIST, shared with other screens and reloaded on provider changes. Each edit
 * of the search field recomputes Resource.SEARCH_LIST, and the adapter shows that list while the
 * field is non-empty, AllContacts otherwise. Because of the header, list position p shows row p -
 * 1 of the adapter's list.
 */
package com.brasanix;


import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalor.base.KcContactItem;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcLocalNameFinder;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.xingchen.R;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the contacts list: the search field with the in-app keypad, the phone's contacts (the
 * hotline row is the list's header at position 0) and the A-Z index. The keypad filters by the
 * digits of a number or by the keys of the name's initials.
 */
public class KcBaseListActivity extends KcBaseActivity {
	/** The keypad digit of each letter A-Z. */
	private static final String T9 = "22233344455566677778889999";
	protected ListView mContactListView;
	protected View mCurrentLetterView;
	protected int oldid = -100;
	protected String mCurrentLetter;
	/**
	 * The lookahead splits before every character but the first, giving 27 one-letter strings, "#"
	 * then A to Z.
	 */
	protected String[] mAzStr = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".split("(?!^)");
	/**
	 * View ids of the index letters, filled in onCreate in the same order as mAzStr.
	 */
	protected int[] mAzId = new int[mAzStr.length];
	protected EditText ctsKeywordEdt;
	protected boolean searchInput;
	protected List<KcContactItem> AllContacts = new ArrayList<KcContactItem>();
	private ContactsAdapter mAdapter = new ContactsAdapter();
	private ContentObserver mContactsObserver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_contacts_list);
		mContactListView = (ListView) findViewById(R.id.contacts_list);
		// The header is not selectable and takes list position 0, so adapter rows start at
		// position 1.
		mContactListView.addHeaderView(getLayoutInflater().inflate(R.layout.kc_contacts_list_header, null), null, false);
		mContactListView.setAdapter(mAdapter);
		mCurrentLetterView = findViewById(R.id.contacts_current_letter);
		ctsKeywordEdt = (EditText) findViewById(R.id.ctsKeywordEdt);
		ctsKeywordEdt.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Runs after every change, typed or from the keypad buttons, so the list is
				// refiltered per keystroke.
				searchContact(s.toString());
			}
		});
		LinearLayout index = (LinearLayout) findViewById(R.id.contacts_az_index);
		for (int i = 0; i < mAzStr.length; i++) {
			TextView letter = new TextView(this);
			// Fresh ids avoid clashing with ids from the layout; generateViewId needs API 17.
			mAzId[i] = View.generateViewId();
			letter.setId(mAzId[i]);
			letter.setText(mAzStr[i]);
			letter.setGravity(Gravity.CENTER);
			letter.setOnClickListener(mLetterListener);
			// Height 0 with weight 1 shares the column's height equally among the 27 letters.
			index.addView(letter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		}
		// Contacts added or removed elsewhere (the editor, a restore) show up soon after, read once
		// for a burst of changes.
		mContactsObserver = new ContentObserver(mBaseHandler) {
			@Override
			public void onChange(boolean selfChange) {
				// Each change cancels the pending reload and restarts the wait: five changes 100
				// ms apart give a single reload 500 ms after the last one.
				mBaseHandler.removeCallbacks(mReload);
				mBaseHandler.postDelayed(mReload, 500);
			}
		};
		getContentResolver().registerContentObserver(ContactsContract.AUTHORITY_URI, true, mContactsObserver);
	}

	private Runnable mReload = new Runnable() {
		public void run() {
			initContact(true);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mContactsObserver);
	}

	/** Fills the list from the phone's contacts; reload reads them again even if loaded before. */
	protected void initContact(boolean reload) {
		// The cache may already be filled by another screen; it is read from the provider only
		// when asked or while empty, so a phone with no contacts is read again on every call.
		if (reload || KcCoreService.CONTACTLIST.isEmpty()) {
			KcCoreService.CONTACTLIST = loadContacts(this);
		}
		// AllContacts is the same list object as the cache, not a copy.
		AllContacts = KcCoreService.CONTACTLIST;
		// Reapplies the current search text, so a reload keeps the filter already typed.
		searchContact(ctsKeywordEdt.getText().toString());
	}

	/** Keeps in Resource.SEARCH_LIST the contacts a number or the initials' keys start with key. */
	private void searchContact(String key) {
		// An empty key turns searching off, leaving found empty and the adapter on AllContacts.
		searchInput = key.length() > 0;
		List<KcContactItem> found = new ArrayList<KcContactItem>();
		for (int i = 0; searchInput && i < AllContacts.size(); i++) {
			KcContactItem item = AllContacts.get(i);
			// Initials match as a prefix of their key digits: initials "ZS" give "97", so keys "9"
			// and "97" match but "7" does not.
			boolean match = t9(item.mContactFirstLetter).startsWith(key);
			for (String num : item.phoneNumList) {
				// Numbers match anywhere after every non-digit is dropped: "12-34" becomes "1234",
				// which contains "23".
				match |= num.replaceAll("[^0-9]", "").contains(key);
			}
			if (match) {
				found.add(item);
			}
		}
		// Published through the static Resource.SEARCH_LIST, which ContactsAdapter reads while
		// searchInput is true.
		Resource.SEARCH_LIST = found;
		mAdapter.notifyDataSetChanged();
	}

	private static String t9(String letters) {
		StringBuilder keys = new StringBuilder();
		for (char c : letters.toCharArray()) {
			if (c >= 'A' && c <= 'Z') {
				// Index c - 'A' picks the key digit, e.g. 'S' is 18 and gives '7'; characters
				// outside A-Z such as "#" add nothing.
				keys.append(T9.charAt(c - 'A'));
			}
		}
		return keys.toString();
	}

	/** A key of the in-app keypad (android:onClick of its digits). */
	public void onKeypadClick(View v) {
		// Appending fires the text watcher, which refilters the list.
		ctsKeywordEdt.append(((Button) v).getText());
	}

	public void onKeypadDelete(View v) {
		Editable text = ctsKeywordEdt.getText();
		// Nothing to delete on an empty field; a deletion also fires the watcher.
		if (text.length() > 0) {
			text.delete(text.length() - 1, text.length());
		}
	}

	/** An index letter: jumps to the first contact under it and shows the letter a moment. */
	private View.OnClickListener mLetterListener = new View.OnClickListener() {
		public void onClick(View v) {
			String letter = ((TextView) v).getText().toString();
			for (int i = 0; i < AllContacts.size(); i++) {
				if (AllContacts.get(i).mContactFirstLetter.startsWith(letter)) {
					// The first contact whose initials start with the letter is looked up in
					// AllContacts, and i + 1 skips the header; with no match the list does not
					// move.
					mContactListView.setSelection(i + 1);
					break;
				}
			}
			((TextView) mCurrentLetterView).setText(letter);
			mCurrentLetterView.setVisibility(View.VISIBLE);
			// Hides the letter again one second after the click.
			mBaseHandler.postDelayed(new Runnable() {
				public void run() {
					mCurrentLetterView.setVisibility(View.INVISIBLE);
				}
			}, 1000);
		}
	};

	/**
	 * The phone's contacts that have numbers, each with its numbers, their places and the initials
	 * of its name (pinyin for Chinese; "#" when it has none), sorted by initials. Their count is kept
	 * for the More tab's backup line.
	 */
	public static List<KcContactItem> loadContacts(Context context) {
		// Keyed by contact id and kept in first-seen order, so a contact with several numbers
		// becomes one item.
		Map<Long, KcContactItem> items = new LinkedHashMap<Long, KcContactItem>();
		Cursor cur = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		// A null cursor yields an empty list and a saved count of 0.
		while (cur != null && cur.moveToNext()) {
			KcContactItem item = items.get(cur.getLong(0));
			String number = cur.getString(2);
			String local = KcLocalNameFinder.findLocalName(number, false, context);
			// A contact's first row sets the number and place shown in the list; every row, the
			// first included, adds to its phoneNumList and localNameList.
			if (item == null) {
				item = new KcContactItem();
				item.mContactName = KcCoreService.rtNoNullString(cur.getString(1));
				item.mContactPhoneNumber = number;
				item.mContactBelongTo = local;
				item.mContactFirstLetter = initials(item.mContactName);
				items.put(cur.getLong(0), item);
			}
			item.phoneNumList.add(number);
			item.localNameList.add(local);
		}
		if (cur != null) {
			cur.close();
		}
		List<KcContactItem> list = new ArrayList<KcContactItem>(items.values());
		// Orders by initials, then by name; "#" sorts before the letters, matching its first place
		// in the index.
		Collections.sort(list, new Comparator<KcContactItem>() {
			public int compare(KcContactItem a, KcContactItem b) {
				int c = a.mContactFirstLetter.compareTo(b.mContactFirstLetter);
				return c != 0 ? c : a.mContactName.compareTo(b.mContactName);
			}
		});
		// Saved on every load, so the count follows the latest read.
		KcUserConfig.setData(context, KcUserConfig.JKey_ContactLocalNum, list.size());
		return list;
	}

	private static String initials(String name) {
		StringBuilder s = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyin != null && pinyin.length > 0) {
				// A Chinese character gives the first letter of its first pinyin reading, e.g. 东
				// (dong) gives D.
				s.append(Character.toUpperCase(pinyin[0].charAt(0)));
			} else if (c < 128 && Character.isLetter(c)) {
				// Other ASCII letters are upper-cased; digits, spaces and other characters add
				// nothing.
				s.append(Character.toUpperCase(c));
			}
		}
		// A name of only digits or symbols, such as "123", gets "#".
		return s.length() > 0 ? s.toString() : "#";
	}

	private class ContactsAdapter extends BaseAdapter {
		private List<KcContactItem> list() {
			// Chosen on each call, so a change of searchInput takes effect with the next
			// notifyDataSetChanged.
			return searchInput ? Resource.SEARCH_LIST : AllContacts;
		}

		public int getCount() {
			return list().size();
		}

		public Object getItem(int position) {
			return list().get(position);
		}

		public long getItemId(int position) {
			// Positions serve as ids, so they change whenever the shown list changes.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows have all three texts set again below, so nothing from an earlier
			// contact remains.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.kc_contacts_list_item, parent, false);
			}
			KcContactItem item = list().get(position);
			((TextView) convertView.findViewById(R.id.contact_item_name)).setText(item.mContactName);
			((TextView) convertView.findViewById(R.id.contact_item_number)).setText(item.mContactPhoneNumber);
			((TextView) convertView.findViewById(R.id.contact_item_local)).setText(item.mContactBelongTo);
			return convertView;
		}
	}
}
