package com.brasanix;


import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quadalor.base.KcContactItem;

import java.util.ArrayList;
import java.util.List;

/** Base of the contacts list (TODO issue 5). */
public class KcBaseListActivity extends KcBaseActivity {
	protected ListView mContactListView;
	protected View mCurrentLetterView;
	protected int oldid = -100;
	protected String mCurrentLetter;
	protected String[] mAzStr = new String[0];
	protected int[] mAzId = new int[0];
	protected EditText ctsKeywordEdt;
	protected boolean searchInput;
	protected List<KcContactItem> AllContacts = new ArrayList<KcContactItem>();

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.xingchen.R.layout.kc_contacts_list);
		mContactListView = (ListView) findViewById(com.xingchen.R.id.contacts_list);
		mContactListView.addHeaderView(getLayoutInflater().inflate(com.xingchen.R.layout.kc_contacts_list_header, null));
		ctsKeywordEdt = (EditText) findViewById(com.xingchen.R.id.ctsKeywordEdt);
	}

	protected void initContact(boolean reload) {
	}
}
