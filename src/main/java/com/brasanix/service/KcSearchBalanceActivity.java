/*
 * Queries the logged-in account's balance through KcCoreService and shows the result.
 * searchBalance builds a signed request bundle, registers a receiver for the reply action and
 * starts the service. handleKcBroadcast parses the broadcast reply into a Bundle, caches balance
 * values in KcUserConfig and posts the Bundle to mBaseHandler, so handleBaseMessage fills the
 * views. Switches read from assets/config.properties in init decide whether the VIP validity, the
 * balance breakdown and the call-log button appear, so init must run before searchBalance. Buttons
 * open the recharge record page and the call log, and the package row opens a detail screen.
 */
package com.brasanix.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.KcBaseActivity;
import com.brasanix.KcBaseLibActivity;
import com.brasanix.KcHtmlActivity;
import com.brasanix.KcUtil;
import com.brasanix.commonlyused.KcCommStaticFunction;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.quadalor.json.me.JSONArray;
import com.quadalor.json.me.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.xingchen.R;

import it.sauronsoftware.base64.Base64;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

public class KcSearchBalanceActivity extends KcBaseActivity {
    private final static String TAG = "KcSearchBalanceActivity";
    Context mcontext = KcSearchBalanceActivity.this;
    /**
     * Feature switches loaded by init. Each defaults to "yes" when its key is absent. If the asset
     * cannot be read they stay empty, and since the code compares them only with "yes", empty
     * counts as switched off.
     */
    String vip_time="";  
    String search_switch = "";  
    String serach_calllog = "";
    private LinearLayout mBytc;
    private TextView mcalltime;
    private LinearLayout mVipLayout;
    private LinearLayout mVipLineLayout;
    private TextView mBalance;
    private TextView mBalanceinfo;
    private TextView mValidity;
    private TextView mAccount;
    private TextView mVipValidity;
    private TextView mBytcInfo;
    private LinearLayout mBytcLine;
    private Button mRechargeButton;
    private Button mCheckListButton;
    /**
     * Message codes posted to mBaseHandler. handleBaseMessage switches on them, so they must stay
     * distinct.
     */
    private static final char MSG_ID_CheckBalanceSucceed = 0;
    private static final char MSG_ID_CheckBalanceFail = 1;
    private TextView mFavourateInfo;
    private LinearLayout mFavourateInfoLayout;
    /**
     * Set when the request is sent and subtracted when the reply arrives. It is read inside the
     * reply's try block, so a reply arriving before any request ends as the generic failure
     * message.
     */
    private Long startTime;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_check_money);
        initTitleNavBar();
        // A title stored under "jkey_searchtitle" replaces the default caption, and an empty value
        // falls back to it.
        String title = KcUserConfig.getDataString(mContext, "jkey_searchtitle");
        if(title.length() > 0){
        	mTitleTextView.setText(KcUserConfig.getDataString(mContext, "jkey_searchtitle"));
        }else{
        	mTitleTextView.setText("查询余额");
        }  
        showLeftNavaBtn();
        
        // init must come before searchBalance so the switches are loaded and the views bound
        // before the reply handler uses them.
        init();
        searchBalance();
        KcApplication.getInstance().addActivity(this);
    }
    
    private void init(){
    	try {
			Properties properties = new Properties();
			// try-with-resources closes the asset stream even when loading fails. On any
			// exception, the switches not yet assigned keep their empty values.
			try (InputStream in = getAssets().open("config.properties")) { properties.load(in); }
			vip_time =  properties.getProperty("vip_time", "yes");	
			search_switch =  properties.getProperty("search_switch", "yes");	
			serach_calllog =  properties.getProperty("serach_calllog", "yes");	
			properties.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}    	
    	
    	
    	mcalltime = (TextView) findViewById(R.id.call_time);
    	mVipLayout = (LinearLayout) findViewById(R.id.vip_layout);
    	mVipLineLayout = (LinearLayout) findViewById(R.id.vip_layout_line);
        mBalance = (TextView) findViewById(R.id.balance);
        mBalanceinfo = (TextView) findViewById(R.id.balanceinfo);
        mValidity = (TextView) findViewById(R.id.validity);
        mAccount = (TextView) findViewById(R.id.account);
        mVipValidity = (TextView) findViewById(R.id.vip_validity);
        mBytc = (LinearLayout) findViewById(R.id.bytc);
        mBytcInfo = (TextView) findViewById(R.id.bytc_info);
        mBytcLine = (LinearLayout) findViewById(R.id.bytc_line);
        mRechargeButton = (Button) findViewById(R.id.recharge);
        mRechargeButton.setOnClickListener(mRechargeListener);
        mCheckListButton = (Button)findViewById(R.id.check_list);
        mCheckListButton.setOnClickListener(mCheckListListener);
        // The call-log button stays visible only when serach_calllog is exactly "yes".
        if(!serach_calllog.equals("yes")) {
        	mCheckListButton.setVisibility(View.GONE);
        }
        
        mFavourateInfo = (TextView)findViewById(R.id.favourate_info);
        mFavourateInfoLayout = (LinearLayout)findViewById(R.id.favourate_info_layout);
        KcUtil.getPayInfo(mContext);
        // The favourable-info block is always hidden here, and this class never fills
        // mFavourateInfo.
        mFavourateInfoLayout.setVisibility(View.GONE);
        
    }
    
    
    private void searchBalance() {    	
        // Both branches of handleBaseMessage dismiss this dialog, whether the query succeeds or
        // fails.
        loadProgressDialog("正在查询中，请稍候...");
        Bundle bundle = new Bundle();
        bundle.putString("action", "com.kc.logic.search_balance");
        String kcid = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
        String pwd = KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC");
        // The password travels as its MD5 hash. sign is the MD5 of the account id joined with the
        // R.string.key resource, and the service receives both as intent extras.
        String md5pwd = KcMd5.md5(pwd);
        String sign = KcMd5.md5(kcid + this.getResources().getString(R.string.key));
        bundle.putString("kcid", kcid);
        bundle.putString("pwd", md5pwd);
        bundle.putString("sign", sign);
        searchBalance(bundle);
    }

    public void searchBalance(Bundle bundle) {
        // Drops any earlier receiver before registering a new one, so repeated queries do not
        // leave several receivers that each post a message per reply.
        unregisterKcBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kc.logic.search_balance");
        kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
        registerReceiver(kcBroadcastReceiver, filter);
        // The "action" entry in the bundle tells KcCoreService what to do, and the reply is
        // received as a broadcast with that same action string.
        Intent intent = new Intent(this, KcCoreService.class);
        intent.putExtras(bundle);
        startService(intent);
        startTime = System.currentTimeMillis();
        // Records action code 1071 with the request time in whole seconds.
        Resource.appendJsonAction(1071, startTime/1000);
    }

    @Override
    protected void handleKcBroadcast(Context context, Intent intent) {
        super.handleKcBroadcast(context, intent);
        // The reply arrives as a JSON string in the "msg" extra.
        String jStr = intent.getStringExtra("msg");
        CustomLog.i(TAG, jStr);
        Message message = mBaseHandler.obtainMessage();
        Bundle bundle = new Bundle();
        try {
            // Records action code 2072 with the round-trip time in milliseconds.
            Resource.appendJsonAction(2072, System.currentTimeMillis() - startTime);
            JSONObject jData = new JSONObject(jStr);
            String retStr = jData.getString("result");
            CustomLog.i(TAG, retStr);
            // A result of "0" means success. Any other value makes the server's "reason" field the
            // message shown to the user.
            if (retStr.equals("0")) {
                String basicbalance = jData.getString("basicbalance");
                bundle.putString("basicbalance", basicbalance);
                String balance = jData.getString("balance");
                bundle.putString("balance", balance);
                String valid_date = jData.getString("valid_date");
                bundle.putString("valid_date", valid_date);
                String vip_validtime = jData.getString("vip_validtime");
                String giftbalance = jData.getString("giftbalance");
                bundle.putString("giftbalance", giftbalance);
                String callTime = jData.getString("calltime");
                bundle.putString("callTime",callTime );
                String balance_info= jData.getString("balance_info");
                bundle.putString("balance_info", balance_info);                
                
                //查询成功后，将余额信息记录到配置信息中
                KcUserConfig.setData(mContext, "total_balance", balance);
                KcUserConfig.setData(mContext, "BASICBALANCE", basicbalance);
                KcUserConfig.setData(mContext, "GIFTBALANCE", giftbalance);
                KcUserConfig.setData(mContext, "call_time", callTime);
                // The VIP validity is cached only when it is a non-empty integer string, and a
                // non-numeric value clears the cache. An empty value leaves the earlier cached
                // value in place, and handleBaseMessage then displays that older value.
                if (vip_validtime != null && !"".equals(vip_validtime)) {
                  	if(KcUserConfig.isInteger(vip_validtime)) {
                  		KcUserConfig.setData(mContext, "VipValidtime", vip_validtime);	
                  	}else {
                  		KcUserConfig.setData(mContext, "VipValidtime", "");	
                  	}
                  	
                }
                
                KcUserConfig.setData(mContext, "balance_calltime", balance_info); 

                // Each package entry is flattened into indexed keys; for example, the second
                // entry's minutes go to "call_time1" and its name to "packagename1". The loop
                // stops at the first null entry, so i ends as the number of entries actually
                // copied.
                JSONArray mJSONArray = jData.getJSONArray("packagelist");
                int i = 0;
                int len = mJSONArray.length();
                for (; i < len; i++) {
                    Object obj = mJSONArray.get(i);
                    if (obj == null) {
                        break;
                    }
                    JSONObject jObj = (JSONObject)obj;  
                    String value = jObj.getString("call_time");
                    bundle.putString("call_time" + i, value);
                    value = jObj.getString("packagename");
                    CustomLog.i(TAG, "packagename = " + value);
                    if(!value.equals("")){
                   	 // Removes every "回拨" from the name, so "回拨包月" becomes "包月".
                   	 value = value.replace("回拨","");
                    }
                    bundle.putString("packagename" + i, value);
                    value = jObj.getString("eff_time");
                    CustomLog.i(TAG, "eff_time = " + value);
                    bundle.putString("eff_time" + i, value);
                    value = jObj.getString("exp_time");
                    CustomLog.i(TAG, "exp_time = " + value);
                    bundle.putString("exp_time" + i, value);
                }
                
                /*发送充值信息更新广播*/
                Intent rechargeIntent=new Intent("com.xingchen.rechargeinfo");
                sendBroadcast(rechargeIntent);
                
                // handleBaseMessage reads exactly this many indexed entries back.
                bundle.putInt("packageNumber", i);
                message.what = MSG_ID_CheckBalanceSucceed;
            } else {
                bundle.putString("msg", jData.getString("reason"));
                message.what = MSG_ID_CheckBalanceFail;
            }
        } catch (Exception e) {
            // Any exception, including a malformed reply, is reported with a generic busy message
            // instead of the server's reason.
            e.printStackTrace();
            bundle.putString("msg", "服务器繁忙，请稍后再试！");
            message.what = MSG_ID_CheckBalanceFail;
        }
        message.setData(bundle);
        // The view updates run in handleBaseMessage through mBaseHandler rather than inside the
        // receiver callback.
        mBaseHandler.sendMessage(message);
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case MSG_ID_CheckBalanceSucceed:
            	dismissProgressDialog();
            	Bundle bundle = msg.getData();
            	
            	String kcId = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
                mAccount.setText(kcId);
                mBalance.setText(msg.getData().getString("balance")+"元");
                float timeinfo = 0;
                if(msg.getData().getString("balance") != null)
                timeinfo = Float.parseFloat(msg.getData().getString("balance").trim());
                // The minutes shown are the balance times 100, truncated, so "0.5" shows 50 and a
                // missing balance shows 0. A non-numeric balance makes parseFloat throw at this
                // point.
                mcalltime.setText(((int)(timeinfo*100))+"分钟");
                // The basic and gift breakdown appears only when search_switch is "yes".
                if(search_switch.equals("yes")){
                   mBalanceinfo.setText("基本账户余额:"+ msg.getData().getString("basicbalance")+"元\n赠送账户余额:" + msg.getData().getString("giftbalance")+"元");
                }
                
                if(vip_time.equals("yes")) {
                    mValidity.setText(msg.getData().getString("valid_date"));
                }
            
               
                // This value comes from the cache rather than the reply, so it reflects the rule
                // applied in handleKcBroadcast. An empty cached value shows "尚未开通".
                String vip_validtime = KcUserConfig.getDataString(mContext, "VipValidtime");
              //是否增加vip有效期查询
                if(vip_time.equals("yes")) {
                	 if (vip_validtime.length() == 0) {
                        mVipValidity.setText("尚未开通");
                    }else {
                        mVipValidity.setText(vip_validtime);
                    }
                }else {
                	// With vip_time off, both the VIP row and its divider are hidden, and
                	// valid_date is not shown either.
                	mVipLayout.setVisibility(View.GONE);
                	mVipLineLayout.setVisibility(View.GONE);
                }
                
                
                
                //分钟数显示开关
                String minute_switch = "";
                // config.properties is read again here for minute_switch, which init does not
                // load. If the read fails, the switch stays empty, which is not "no", so minutes
                // are shown.
                try {
        			Properties properties = new Properties();
        			try (InputStream in = getAssets().open("config.properties")) { properties.load(in); }
        			minute_switch =  properties.getProperty("minute_switch", "yes");	
        			properties.clear();
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
                
                
                int i = 0;
                int len = msg.getData().getInt("packageNumber");
                ArrayList<String> mNameData = new ArrayList<String>();
                ArrayList<String> mInfoData = new ArrayList<String>();
                // The summary row becomes visible on the first package and shows only entry 0's
                // minutes. Every entry adds its name and info text to two parallel lists at the
                // same index.
                for (; i < len; i++) {
                    if (i == 0) {
                        mBytc.setVisibility(View.VISIBLE);
                        mBytcLine.setVisibility(View.VISIBLE);
                        if(minute_switch.equals("no")) {
                        	 mBytcInfo.setText("请点击查看详情");
                        }else {
                        	 mBytcInfo.setText("剩余:" + bundle.getString("call_time" + i) + "分钟");
                        }
                       
                    }
                    mNameData.add(bundle.getString("packagename" + i));
                    if(minute_switch.equals("no")) {
                    	mInfoData.add("开始时间:" + bundle.getString("eff_time" + i) + "\n到期时间:" + bundle.getString("exp_time" + i) );
                    }else {
                    	// An entry gives text such as "开始时间:A\n到期时间:B\n剩余时长:30分钟". With the switch
                    	// at "no", the last line is omitted.
                    	mInfoData.add("开始时间:" + bundle.getString("eff_time" + i) + "\n到期时间:" + bundle.getString("exp_time" + i) + "\n剩余时长:" + bundle.getString("call_time" + i) + "分钟" );
                    }
                    
                }
                // The detail listener is attached only when at least one package was copied.
                if (i > 0) {
                    mBytc.setOnClickListener(new mOnClickListener("包月信息", mNameData, mInfoData));
                }
                break;
            case MSG_ID_CheckBalanceFail:
                dismissProgressDialog();
                // Clears the shown values and toasts either the server's reason or the generic
                // busy text.
                setTextNull();
                mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * Clears the fields that a successful query fills. mcalltime and mBalanceinfo keep their
     * earlier text.
     */
    private void setTextNull() {
    	mBalance.setText("");
    	mValidity.setText("");
    	mAccount.setText("");
    	mVipValidity.setText("");
    	mBytcInfo.setText("");
    	mBytcInfo.setText("");
    }

    private View.OnClickListener mCheckListListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Logs the click first. The call log then opens only when a network is available and
            // isLogin, given the bill prompt resource, returns true, and action code 1073 is
            // recorded with the time in seconds.
            MobclickAgent.onEvent(mContext, "hhiCheckDialListClick");
            if (KcNetWorkTools.isNetworkAvailable(mContext)) {
                if (isLogin(R.string.seach_bill_login_prompt)) {
                 	Resource.appendJsonAction(1073, System.currentTimeMillis()/1000);
                 	KcCommStaticFunction.QueyAllCallLog(mContext);
                }
                
            } else {
                mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Passes the title and the two parallel lists built in handleBaseMessage to
     * KcRechargeMealActivity. Matching indexes describe the same package.
     */
    private class mOnClickListener implements View.OnClickListener {
        private String title = null;
        private ArrayList<String> nameData = null;
        private ArrayList<String> infoData = null;

        public mOnClickListener(String title, ArrayList<String> nameData, ArrayList<String> infoData) {
            this.title = title;
            this.nameData = nameData;
            this.infoData = infoData;
        }

        @Override
        public void onClick(View v) {
            // Without a network the detail screen is not opened, and a toast is shown instead.
            if (KcNetWorkTools.isNetworkAvailable(mContext)) {
                Intent intent = new Intent(mContext, KcRechargeMealActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("mNameData", nameData);
                intent.putExtra("mInfoData", infoData);
                startActivity(intent);
            } else {
                mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
            }
        }
    }

    private View.OnClickListener mRechargeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (KcNetWorkTools.isNetworkAvailable(mContext)) {
	            Intent intent = new Intent();
	            MobclickAgent.onEvent(mContext, "hhjCheckRechargeRecordClick");
	            String id = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
	            String pwd = KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC");
	            // Builds an autoLogin URL of the form
	            // WAPURI/index.php?autoLogin/index/userId/<id>/pwd/<md5 pwd>/targetUrl/<base64
	            // target>/key/<md5>. The key is the MD5 of the id, the hashed password and the
	            // encoded target joined in that order, which ties the three values together.
	            String targetUrl = "index.php?paylog";
	            String encodedTargetUrl= new String(Base64.encode(targetUrl, "UTF-8"));
	            String GPWDmd5 = KcMd5.md5(id+KcMd5.md5(pwd)+encodedTargetUrl);
	            String urlTo = getResources().getString(R.string.WAPURI)+"/index.php?autoLogin/index/"+
	                    "userId/" + id +
	                    "/pwd/" + KcMd5.md5(pwd) +
	                    "/targetUrl/"+encodedTargetUrl+"/key/"+GPWDmd5;
	            
	            intent.putExtra("flag", "false");
	            intent.putExtra("url", urlTo);
	            intent.putExtra("title", "充值记录");
	            intent.setClass(mContext, KcHtmlActivity.class);
	            startActivity(intent);
            } else {
                mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
            }
        }
    };
    
}
