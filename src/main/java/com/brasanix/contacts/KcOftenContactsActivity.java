/*
 * Lists frequent contacts built from the call log, showing one name per row. The list is reloaded
 * and rebound with a new adapter on every onStart, so it follows changes made elsewhere. Each
 * row's call area dials through KcCommStaticFunction with the hosting parent activity. A tap
 * elsewhere on the row opens KcContactDetailsActivity with every number found for that name, or
 * with the name itself when none is found.
 */
package com.brasanix.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.KcBaseActivity;
import com.brasanix.commonlyused.KcCommStaticFunction;
import com.brasanix.data.KcCallLogManagement;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCallLogItem;
import com.quadalor.base.KcCallLogListItem;
import com.xingchen.R;

import java.util.ArrayList;
import java.util.List;

public class KcOftenContactsActivity extends KcBaseActivity {

   private final String TAG = "KcOftenContactsActivity";
	
	/**
	 * One entry per row. getFirst() gives the call-log item whose name is shown and dialled. While
	 * this is null the adapter reports zero rows.
	 */
	private List<KcCallLogListItem> mcallslogMaps;

	private ListView mCallslogListView;
	
	private Context mContext;
	
	/**
	 * Assigning this in the constructor is fine because mContext is only used for intents and
	 * lookups after onCreate.
	 */
	public KcOftenContactsActivity(){
		mContext = this;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_often_contacts_list);
		mCallslogListView = (ListView) findViewById(R.id.callslog_lstView);
		
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		mcallslogMaps = KcCallLogManagement.getLastContact(this);
		CallslogAdapter callslogAdapter = new CallslogAdapter(this);
		mCallslogListView.setAdapter(callslogAdapter);
		
	}
	
	private class ViewHolder {
		private LinearLayout callslog_often;
		private TextView txtview;
		private LinearLayout callImgv;
	}

	private class CallslogAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public CallslogAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);

		}

		public int getCount() {
			return mcallslogMaps == null ? 0 : mcallslogMaps.size();
		}

		/**
		 * Returns the position itself, not the call-log entry.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,ViewGroup parent) {
			// Read before the view is recycled, so the text always comes from this position's
			// entry.
			KcCallLogItem callslogMap = mcallslogMaps.get(position).getFirst();
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.kc_often_contacts_item,null);
				holder.callslog_often = (LinearLayout) convertView.findViewById(R.id.callslog_often);
				holder.txtview = (TextView) convertView.findViewById(R.id.callslog_contactnametv);
				holder.callImgv = (LinearLayout) convertView.findViewById(R.id.callslog_call);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Click listeners are set on every call, so a recycled row acts on its new entry.
				holder.callImgv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					
						getContact(position);
					}
				});
			
				
				holder.callslog_often.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					    String name= (mcallslogMaps.get(position)).getFirst().callName;
				    	// Numbers are looked up by the shown name, not by the logged number.
				    	String[] nums = KcCallLogManagement.getContacNumberByContactName(mContext, name);
				    	ArrayList<String> phoneNum= new ArrayList<String>();
    	                // With no matching contact, NUMS becomes a one-element list holding
    	                // callName. For example, an unsaved caller logged only by a number string
    	                // opens details with that string as its number.
    	                if(nums.length==0){
    	                	nums=new String[1];
    	                	nums[0] =name;
    	                }
    	                
    	                for(int i =0;i<nums.length;i++){
    	                	phoneNum.add(nums[i]);
    	                }  
    	              
    	                
    	                Intent mIntent = new Intent(mContext, KcContactDetailsActivity.class);
    	                mIntent.putExtra("NUMS", phoneNum);
    	                mIntent.putExtra("NAME", name);
    	                // The location is sent as the single LOCAL extra even though the numbers
    	                // go as the NUMS list.
    	                mIntent.putExtra("LOCAL", (mcallslogMaps.get(position)).getLocalName());
    	                mContext.startActivity(mIntent);
    	                
    	                
					}
				});

			
			
			holder.txtview.setText(callslogMap.callName);
			return convertView;
		}
		
		
		
		
	}

	/**
	 * Dials the first call-log item of entry i with its name, number and the entry's location,
	 * passing getParent() as the activity. A null first item does nothing.
	 */
	private final void getContact(int i) {
		CustomLog.i(TAG, "ContactsListActivity.getContact(int i)...");
		KcCallLogItem item = mcallslogMaps.get(i).getFirst();
		if (item != null)
		{
			KcCommStaticFunction.callNumber(item.callName,item.callNumber, mcallslogMaps.get(i).getLocalName(),getParent());
		}
	}
	
}
