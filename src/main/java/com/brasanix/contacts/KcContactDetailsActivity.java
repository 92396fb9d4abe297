/*
 * Shows one contact's name and phone numbers in a list, and dials a number when its row or its
 * inner layout is tapped. onCreate reads the numbers, area names and name from the launching
 * intent into fields that the inner adapter and both click paths read later. It also registers an
 * SMS content observer that onDestroy removes. When the activity restarts, onRestart reads the
 * observer's static counters, may show an invitation dialog, and then resets those counters.
 */
package com.brasanix.contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.KcBaseActivity;
import com.brasanix.commonlyused.KcCommStaticFunction;
import com.brasanix.phone.SendSmsObserver;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.Resource;
import com.xingchen.R;

import java.util.ArrayList;

public class KcContactDetailsActivity extends KcBaseActivity {
	private final String TAG = "KcContactDetailsActivity";
	private ListView callslogLstView;
	private TextView nametv;
	private ArrayList<String> nums;
	private ArrayList<String> locals;
	private String name;
	private String num;
	private String local;
	private String recNumber;
	private SendSmsObserver smsObserver;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_contact_details_list);
		initTitleNavBar();
		mTitleTextView.setText("联系人详情");
		smsObserver = new SendSmsObserver(mBaseHandler,mContext);
		getContentResolver().registerContentObserver(Uri.parse("content://sms"),true,smsObserver);
		
		callslogLstView = (ListView)findViewById(R.id.contact_number);
		Intent mIntent = getIntent();	
		// A "NUMS" list takes precedence; a single "NUM" is wrapped into a one-element list. If
		// neither extra is present, nums is empty.
		nums = mIntent.getStringArrayListExtra("NUMS");
		// The fallback list is always created here, so nums is never null after onCreate even with
		// no "NUM" extra.
		if(nums == null){
			num = mIntent.getStringExtra("NUM");
			nums =  new ArrayList<String>();
			if(num!=null){
				nums.add(num);
			}
		}
		CustomLog.i(TAG, "nums= "+nums);
		
		name = mIntent.getStringExtra("NAME");
		locals =  mIntent.getStringArrayListExtra("LOCALS");
		// Locals come from "LOCALS", or else a single "LOCAL" is wrapped; with neither, a
		// one-element list holding "" is used so that later lookups by index have a non-null list.
		if(locals == null){
			local = mIntent.getStringExtra("LOCAL");
			if(local!=null){
				locals = new ArrayList<String>();
				locals.add(local);
			}			
		}
		if(locals == null){
			locals = new ArrayList<String>();
			locals.add("");
		}
		
		CustomLog.i(TAG, "name= "+name);

		nametv = (TextView)findViewById(R.id.contact_name);
		nametv.setText(name);		
		// With two or more numbers the list view's height is doubled from its layout value, e.g.
		// 100px becomes 200px, so more rows fit.
		if(nums.size()>1){
			ViewGroup.LayoutParams lp=callslogLstView.getLayoutParams();
			lp.height=lp.height*2;
			callslogLstView.setLayoutParams(lp);
		}
		
		ContactDetailsAdapter cdetailsAdapter = new ContactDetailsAdapter(this);
		callslogLstView.setAdapter(cdetailsAdapter);

		callslogLstView.setDivider(null);
		callslogLstView.setOnItemClickListener(new ListView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                        Resource.phonecalltype = 1028;
						final String phoneNum = nums.get(position);
						// locals can be shorter than nums, e.g. a single "LOCAL" with three
						// "NUMS", so positions past its end use "" instead of throwing.
						String localName = position < locals.size() ? locals.get(position) : "";
							KcCommStaticFunction.callNumber(name,phoneNum,localName,mContext);
						}						
		});
		// recNumber is set to the first entry that KcCoreService.isPhoneNumber accepts; if no
		// entry passes, it keeps its earlier value.
		for(int i=0;i<nums.size();i++){
			String temp = nums.get(i);
			if(KcCoreService.isPhoneNumber(temp)){
				recNumber = temp;
				break;
			}
		}
		KcApplication.getInstance().addActivity(this);
	}

    @Override
    protected void onRestart() {
        super.onRestart();
        // The dialog appears only when the observer flagged a successful send and counted at least
        // one, e.g. 3 sends put 3 in the message.
        if(SendSmsObserver.isSendSuc&&SendSmsObserver.sendSmsNumber>0 ){
            showMessageDialog("温馨提示","您已给"+SendSmsObserver.sendSmsNumber+"个好友发送了邀请短信，对方注册成功后，将马上给您赠送话费！",true);
        }
        // The static counters are reset on every restart, so the same invitation notice is not
        // shown again on the next return.
        SendSmsObserver.sendSmsNumber = 0;
        SendSmsObserver.isSendSuc = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the observer stops receiving SMS changes once
        // the activity is gone.
        getContentResolver().unregisterContentObserver(smsObserver);
    }

    private class ContactDetailsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ContactDetailsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// One row per entry in nums.
			return (nums == null)? 0: nums.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Missing area names are caught and left as "", matching the bounds check in the
			// item-click listener.
			final String phoneNum = nums.get(position);
			String localName = "";
			try{
				localName = locals.get(position);
			}catch(Exception e){}
			CustomLog.i(TAG, "phoneNum=" + phoneNum +"localName="+localName);
			final String local = localName;
			// Recycled rows reuse the views cached in their ViewHolder tag, so findViewById runs
			// only when a row is inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.kc_contact_details_item,null);
			    holder.numbers = (LinearLayout) convertView.findViewById(R.id.numbers);
                holder.phone_imageview = (ImageView)convertView.findViewById(R.id.phone_imageview);
                holder.num_textview = (TextView)convertView.findViewById(R.id.num_textview);
                holder.local_textview = (TextView)convertView.findViewById(R.id.local_textview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The icon depends on whether isPhoneNumber accepts the number; any other number gets
			// the fixed-line drawable.
			if(KcCoreService.isPhoneNumber(phoneNum)){
                holder.phone_imageview.setImageResource(R.drawable.contact_details_phone);
			}else{
                holder.phone_imageview.setImageResource(R.drawable.contact_details_fixed_line);
			}
				holder.num_textview.setText(phoneNum);
				holder.local_textview.setText(localName);
			// The listener is set again on every bind, so a recycled row dials its current number;
			// it sets phonecalltype the same way as the list's item-click path.
			holder.numbers.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {	
                    Resource.phonecalltype = 1028;
					KcCommStaticFunction.callNumber(name,phoneNum,local,mContext);
				}				
			})							;
			return convertView;
		}
	}
	private class ViewHolder {
        private ImageView phone_imageview;
        private TextView num_textview;
        private TextView local_textview;
        private LinearLayout numbers;
	}

}
