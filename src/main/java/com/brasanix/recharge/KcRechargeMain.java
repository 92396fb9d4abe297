/*
 * Shows a recharge screen that lists charge packages read as a JSON array from user config, sorted
 * by descending sort_id. The list starts collapsed to the first five packages, and a toggle button
 * swaps the adapter between the short and full lists. Tapping a row, the card entry or the title's
 * right button first checks the network and login, then opens a follow-up activity. Two broadcast
 * receivers rebuild the list or refresh the promotion text. The base handler runs a looping
 * three-frame speaker animation and hides the tip panel five seconds after it is shown.
 */
package com.brasanix.recharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.KcBaseActivity;
import com.brasanix.KcUtil;
import com.brasanix.commonlyused.KcCommStaticFunction;
import com.brasanix.service.KcSearchBalanceActivity;
import com.quadalor.base.ChargePackageItem;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.quadalor.json.me.JSONArray;
import com.quadalor.json.me.JSONException;
import com.quadalor.json.me.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.xingchen.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

public class KcRechargeMain extends KcBaseActivity { 
	/**
	 * Handler message codes, used as msg.what values in handleBaseMessage; the three speaker codes
	 * form an animation cycle.
	 */
	private static final char MSG_Speaker_1 = 100;
	private static final char MSG_Speaker_2 = 101;
	private static final char MSG_Speaker_3 = 102;
	private static final char MSG_CloseTips = 103;
	
	private Context mContext = this; 
	private ListView mChargePackageListview = null;
	private RechargeAdapter adapter = null;
	/**
	 * The first five entries of rcpDataAll, used as the collapsed list.
	 */
	private ArrayList<ChargePackageItem> rcpData = null;
	private ArrayList<ChargePackageItem> rcpDataAll = null;
	private TextView ChargetipsContentTv;
	private List<String> good_sid = new ArrayList<String>();
	
	private LinearLayout mUserleadl_id;
	private ImageView mUserleadlImg;
	private LinearLayout mUserLeadlLayout;
	private LinearLayout mCardLayout; 
	
	private ImageButton mChargePackageDown;
	/**
	 * True while the collapsed list is shown, so the next toggle tap expands it.
	 */
	private boolean isDown = true;
	
	private TextView mChargeInfoText;
	private TextView mChargeInformation;
    /**
     * Fires on the "rechage_package" action and rebuilds both lists and a new adapter from the
     * stored JSON.
     */
    private BroadcastReceiver chargeRechargePackage = new BroadcastReceiver(){
        
        @Override
        public void onReceive(Context context, Intent intent) {
        	initRegInfoData();
			init();
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the pay-info receiver before init() runs, but its callback uses the text views
        // that init() looks up.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制竖屏
       
        setContentView(R.layout.kc_charge_main);
        initTitleNavBar();
        showRightNavaBtn();
        mRightIcon.setImageDrawable(getResources().getDrawable(R.drawable.title_search_querymoney));
        mTitleTextView.setText("充值中心");
        
        IntentFilter fileFilter = new IntentFilter();
		fileFilter.addAction("com.xingchen.payinfoupdate");
		registerReceiver(payinfoupdate, fileFilter);
        
        initRegInfoData();
        init(); 
        mUserleadl_id = (LinearLayout)findViewById(R.id.userleadl_id);
        mUserLeadlLayout = (LinearLayout)findViewById(R.id.userleadllayout);
        ChargetipsContentTv = (TextView)findViewById(R.id.ChargetipsContent);
		initRechargeTipsLayout();
		
		
		// Registered after init(), so a rebuild always replaces an already-built list.
		registerReceiver(chargeRechargePackage,new IntentFilter("rechage_package"));
		KcApplication.getInstance().addActivity(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Both receivers are set when the fields are initialised, so each is unregistered here.
    	if (null!=chargeRechargePackage) {
    		unregisterReceiver(chargeRechargePackage);
		}
    	if (null!=payinfoupdate) {
    		unregisterReceiver(payinfoupdate);
		}
    }
    
    /**
     * Header taps toggle the tip panel, and hiding it by a tap stores recharge_tip=true so later
     * visits start with it closed. The five-second auto-close does not store the flag.
     */
    private void initRechargeTipsLayout() {
		mUserleadl_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUserLeadlLayout.getVisibility() == View.VISIBLE) {
					mUserLeadlLayout.setVisibility(View.GONE);
					KcUserConfig.setData(mContext, "recharge_tip", true);
				} else {
					mUserLeadlLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		mUserLeadlLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUserLeadlLayout.setVisibility(View.GONE);
				KcUserConfig.setData(mContext, "recharge_tip", true);
			}
		});

		String tipsStr = KcUserConfig.getDataString(mContext, "jkey_rechargetips");
		// A tip string of zero or one character counts as absent, and the whole tip area is
		// hidden.
		if(tipsStr != null && tipsStr.length() > 1) {
			ChargetipsContentTv.setText(tipsStr);
			mUserleadl_id.setVisibility(View.VISIBLE);
			if (KcUserConfig.getDataBoolean(mContext, "recharge_tip", false) == true) {
				mUserLeadlLayout.setVisibility(View.GONE);
			} else {
				mUserLeadlLayout.setVisibility(View.VISIBLE);
			}
			mBaseHandler.sendEmptyMessageDelayed(MSG_CloseTips, 1000 * 5);
		} else {
			mUserleadl_id.setVisibility(View.GONE);
			mUserLeadlLayout.setVisibility(View.GONE);
		}
		
		mUserleadlImg = (ImageView) findViewById(R.id.userleadl_img);
		// Starts the speaker animation whether or not the tip area is visible; mUserleadlImg is
		// set just above, before the first frame fires 500 ms later.
		mBaseHandler.sendEmptyMessageDelayed(MSG_Speaker_2, 500);
	}
    
	/**关闭用户提醒信息*/
	private void CloseUserLeadlLayout() {
		if (mUserLeadlLayout.getVisibility() == View.VISIBLE) {
			mUserLeadlLayout.setVisibility(View.GONE);
		}
	}
	
    @Override
    protected void HandleRightNavBtn() {
    	MobclickAgent.onEvent(mContext, "查询余额点击次数");
    	if (KcNetWorkTools.isNetworkAvailable(mContext)) {
    		if (isLogin(R.string.seach_balance_login_prompt)) {
    			 Intent intent = new Intent(mContext, KcSearchBalanceActivity.class);
		    	 startActivity(intent);
    		}
    	} else {
    		mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
    	}
    }
    
	/**
	 * Parses the stored package JSON into rcpDataAll. The list is created before parsing, so it is
	 * never null. If a JSONException occurs, it keeps the items parsed before the failing entry.
	 */
	private void initRegInfoData(){
		String regInfo = KcUserConfig.getDataString(mContext, "RechargeNewGoodsInfo");
		JSONObject jobj;
		try {
			rcpDataAll = new ArrayList<ChargePackageItem>();
			JSONArray jsonArray = new JSONArray(regInfo);
			for (int i = 0; i < jsonArray.length(); i++) {
				jobj = (JSONObject) jsonArray.get(i);
				rcpDataAll.add(new ChargePackageItem(jobj.getInt("sort_id"), jobj.getString("bid"), jobj.getString("goods_id"), 
						jobj.getString("recommend_flag"), jobj.getString("name"), jobj.getString("des"), 
						jobj.getString("price"), jobj.getString("buy_limit"), jobj.getString("goods_type"),
						jobj.getString("total_flag")));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(rcpDataAll != null && (rcpDataAll.size() != 0)){
	    Collections.sort(rcpDataAll, new Comparator<ChargePackageItem>() {
			@Override
			public int compare(ChargePackageItem item1, ChargePackageItem item2) {
				// 降序排列
				return item2.getSort_id() - item1.getSort_id();
			}
        });
		}
	}
    
	private void init() {
		String recharge_card = "";
		try {
			Properties properties = new Properties();
			// If the asset cannot be read, recharge_card stays "" and the card entry is hidden
			// further down.
			try (InputStream in = getAssets().open("config.properties")) { properties.load(in); }
			recharge_card = properties.getProperty("recharge_card", "yes");
			properties.clear();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		
		rcpData =  new ArrayList<ChargePackageItem>();
			
			//添加默认充值列表
			mChargePackageDown = (ImageButton)findViewById(R.id.up_down);
			// Copies the first five items. Each index from 5 on shows the down button and resets
			// isDown. Example: 8 items give 5 rows, the button is shown and allCount is 8. With
			// five or fewer items this loop never touches the button.
			for (int i = 0 ; i < rcpDataAll.size() ; i++) {
				if (i<5) {
					rcpData.add(rcpDataAll.get(i));
				} else {
					isDown = true;
					mChargePackageDown.setImageDrawable(getResources().getDrawable(R.drawable.down_img));
					mChargePackageDown.setVisibility(View.VISIBLE);
					mChargePackageDown.setOnClickListener(new mChargePackageDownListener());
				}
			}
			
			mChargePackageListview = (ListView)findViewById(R.id.charge_package_listview);
			adapter = new RechargeAdapter(mContext);
			adapter.setData(rcpData);
			// allCount is the full-list size, not the number of rows shown, and getView uses it to
			// choose row backgrounds.
			adapter.setAllCount(rcpDataAll.size());
			mChargePackageListview.setAdapter(adapter);
			mChargePackageListview.setDivider(this.getResources().getDrawable(R.drawable.ic_list_dividing_line));
			KcCommStaticFunction.setListViewHeightBasedOnChildren(mChargePackageListview);
		
		mCardLayout = (LinearLayout)findViewById(R.id.charge_card_layout);
		mCardLayout.setOnClickListener(mCardLayoutListener);
		if (!recharge_card.equals("yes")) {
			mCardLayout.setVisibility(View.GONE);
		}
		
		
		mChargeInfoText = (TextView)findViewById(R.id.chargeInfoText);
		mChargeInformation = (TextView)findViewById(R.id.chargeInformation);
		
		mChargeInformation.setText("最新优惠:");
		String payInfo = KcUtil.getPayInfo(mContext);

		KcCommStaticFunction.setTextContent(mChargeInformation, mChargeInfoText, payInfo, mContext);
	}
	
	private View.OnClickListener mCardLayoutListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hhCheckAccount");
			if (KcNetWorkTools.isNetworkAvailable(mContext)) {
				if(isLogin(R.string.seach_balance_login_prompt)){
					Intent intent=new Intent();
					// Opens KcRechargeAll with mPayKind "708" once the network and login checks
					// pass.
					intent.putExtra("mPayKind", "708");
					intent.setClass(mContext, KcRechargeAll.class);
					startActivity(intent);
				}
			} else {
				mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
	        }
			
		 }
	};
	/**
	 * Swaps the adapter between the full and the five-item list, flips the arrow icon, and then
	 * re-runs the list-height helper on the list view.
	 */
	private class mChargePackageDownListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (isDown) {
				isDown = false;
				mChargePackageDown.setImageDrawable(getResources().getDrawable(R.drawable.up_img));
				adapter.setData(rcpDataAll);
		        adapter.notifyDataSetChanged();
			} else {
				isDown = true;
				mChargePackageDown.setImageDrawable(getResources().getDrawable(R.drawable.down_img));
				adapter.setData(rcpData);
		        adapter.notifyDataSetChanged();
			}
			KcCommStaticFunction.setListViewHeightBasedOnChildren(mChargePackageListview);
		}
		
	}
	
	/**
	 * Adapter over whichever list is currently set. setData only swaps the reference, so callers
	 * must call notifyDataSetChanged.
	 */
	private class RechargeAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private ArrayList<ChargePackageItem> data = null;
		private int allCount = 0;
		
		public RechargeAdapter(Context ctx){
	         mInflater = LayoutInflater.from(ctx);
		}
		
		public void setData(ArrayList<ChargePackageItem> data_){
			data = data_;
		}
		
		@Override
		public int getCount() {
			return data == null ? 0 : data.size();  
		}
		
		
		public void setAllCount(int aCount){
			allCount = aCount;
		}
		
		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the ViewHolder stored in the view's tag, which avoids repeated
			// findViewById calls.
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.kc_charge_item, null);
				holder.chargePackageLayout = (LinearLayout)convertView.findViewById(R.id.charge_package_layout);
				holder.chargePackageName = (TextView)convertView.findViewById(R.id.charge_package_name);
				holder.charge_paytypes_img = (ImageView)convertView.findViewById(R.id.charge_paytypes_img);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Background by position: with allCount 4, row 0 is top, rows 1–2 are middle and row 3
			// is bottom. With allCount 1 the single row gets its own background. With allCount 6
			// or more, no row gets the bottom background.
			if(position == 0)
			{
				if (allCount ==1 ) {
					holder.chargePackageLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.contact_details_number_bg));
				} else {
					holder.chargePackageLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.kc_bg_top));
				}
			} else if(allCount<6&&position == (allCount -1)){
				holder.chargePackageLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.kc_bg_under));
			}
			else{
				holder.chargePackageLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.kc_bg_middle));
			}
			
			final ChargePackageItem item = data.get(position);
			// Packages flagged "y" as recommended use the second text colour.
			if("y".equals(item.getRecommend_flag()))
			{
				holder.chargePackageName.setTextColor(getResources().getColor(R.color.chargeTextColor2));
			}
			else{
				holder.chargePackageName.setTextColor(getResources().getColor(R.color.chargeTextColor1));
			}
			holder.chargePackageName.setText(item.getName());
			holder.charge_paytypes_img.setVisibility(View.GONE);
			// The listener is set again on every bind so that a recycled row opens the package it
			// now shows. It passes the brand, goods id, price, name and description to
			// KcRechargePayTypes.
			holder.chargePackageLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					CloseUserLeadlLayout();
					if (KcNetWorkTools.isNetworkAvailable(mContext)) {
						if(isLogin(R.string.rechange_login)){
							Intent intent=new Intent();
							intent.putExtra("brandid", item.getBid());
							intent.putExtra("goodsid", item.getGoods_id());
							intent.putExtra("price", item.getPrice());
							intent.putExtra("mPakDesc", item.getName());
							intent.putExtra("mPromotion", item.getDes());
							intent.setClass(mContext, KcRechargePayTypes.class);
							mContext.startActivity(intent);
						}
					} else {
						mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
			        }
				}
			
			});
			return convertView;
		}
	}
	
	private class ViewHolder{
		private LinearLayout chargePackageLayout;
		private TextView chargePackageName;
		private ImageView charge_paytypes_img;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back posts the count action and exits the whole application through KcApplication,
		// consuming the key instead of just finishing this screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			KcUtil.PostCountAction(mContext);
			KcApplication.getInstance().exit();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Records action 1061 with the current time in whole seconds since the epoch.
	    Resource.appendJsonAction(1061, System.currentTimeMillis()/1000);
	}
	
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		// Each speaker frame schedules the next one after 500 ms, so frames cycle 1→2→3→1 for as
		// long as the messages keep being handled.
		case MSG_Speaker_1:
			mUserleadlImg.setImageResource(R.drawable.speaker_1);
			mBaseHandler.sendEmptyMessageDelayed(MSG_Speaker_2, 500);
			break;
		case MSG_Speaker_2:
			mUserleadlImg.setImageResource(R.drawable.speaker_2);
			mBaseHandler.sendEmptyMessageDelayed(MSG_Speaker_3, 500);
			break;
		case MSG_Speaker_3:
			mUserleadlImg.setImageResource(R.drawable.speaker_3);
			mBaseHandler.sendEmptyMessageDelayed(MSG_Speaker_1, 500);
			break;
		case MSG_CloseTips:
			// Hides the tip panel without saving recharge_tip, so it shows again on the next visit
			// unless a tap closed it.
			mUserLeadlLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * On the "com.xingchen.payinfoupdate" action, reloads the pay info and redraws the promotion
	 * text.
	 */
	private BroadcastReceiver payinfoupdate = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String payInfo = KcUtil.getPayInfo(mContext);
			KcCommStaticFunction.setTextContent(mChargeInformation, mChargeInfoText, payInfo, mContext);
		}
	};
}
