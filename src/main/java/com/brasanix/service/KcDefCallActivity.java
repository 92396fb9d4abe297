/*
 * Screen that guides the user through making this app the default way to dial, using three step
 * texts with orange labels. It also offers a button that clears the app's default-activity
 * choices. The button posts MSG_CLEAN_DEF_CALLSETTING to mBaseHandler, and handleBaseMessage then
 * calls clearPackagePreferredActivities for this package and shows a toast.
 */
package com.brasanix.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.KcBaseActivity;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcUserConfig;
import com.xingchen.R;

/**
 * 设置默认拨打方式：引导用户设置，并可清除本应用的默认打开方式
 */
public class KcDefCallActivity extends KcBaseActivity{

    protected static final String TAG = "KcDefCallActivity";
    private TextView firsttep;
    private TextView secondtep;
    private TextView thirdtep;
    private Button mDefCallSetting;
    /**
     * Declares its own mContext pointing at this activity; every use in this class refers to this
     * field.
     */
    private Context mContext = this;//上下文内容

    /**
     * A char value of 10 matches the int msg.what in the switch, since char widens to int.
     */
    private final char MSG_CLEAN_DEF_CALLSETTING = 10;//清除设置
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_def_call);
        
        //步骤1
        firsttep = (TextView) findViewById(R.id.first_tep);
        
        //步骤2
        secondtep = (TextView) findViewById(R.id.second_tep);
        
        //步骤3
        thirdtep = (TextView) findViewById(R.id.third_tep);
        
        String firsttext = "<font color='#FB6600'>第一步：</font>打开手机自带的拨号盘，输入手机号码并拨号，此时会弹出提示框；";
        String secondtext = "<font color='#FB6600'>第二步：</font>勾选提示框下方的“默认使用此方式打开”；";
        // The third step's text comes from a string resource appended after the orange label.
        String thirdtext = "<font color='#FB6600'>第三步：</font>最后"+ this.getResources().getString(R.string.text_normal_a);
        // Html.fromHtml renders the font tags, so each step label shows in orange ahead of the
        // plain text.
        firsttep.setText(Html.fromHtml(firsttext));
        secondtep.setText(Html.fromHtml(secondtext));
        thirdtep.setText(Html.fromHtml(thirdtext));
        initTitleNavBar();
        final String SettingCallTitle = KcUserConfig.getDataString(mContext, "jkey_setdeftitle");
        if(SettingCallTitle.length() > 0){
        	mTitleTextView.setText(KcUserConfig.getDataString(mContext, "jkey_setdeftitle"));
        }else{
        	mTitleTextView.setText("设置默认拨打方式");	
        }
        showLeftNavaBtn();

        init();
        KcApplication.getInstance().addActivity(this);
    }

    /**
     * 设置监听
     */
    private void init() {
        mDefCallSetting = (Button) findViewById(R.id.def_call_setting);
        mDefCallSetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The clearing runs later through the handler, not inside the click itself.
            	mBaseHandler.sendEmptyMessage(MSG_CLEAN_DEF_CALLSETTING);
            }
        });
    }


    /*
     * 功能：清除默认呼叫设置
     */
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
        switch (msg.what) {
        // 清空默认呼叫
        case MSG_CLEAN_DEF_CALLSETTING:
			PackageManager packageManager = mContext.getPackageManager(); 
			// Removes any defaults that point to this package's activities, so the system asks
			// again which app should handle the action.
			packageManager.clearPackagePreferredActivities(mContext.getPackageName());
			mToast.show(getString(R.string.def_call_clean_suc_str), Toast.LENGTH_SHORT);

			break;

		// Other message codes are left to the base class handling above.
		default:
			break;
		}
	}

}
