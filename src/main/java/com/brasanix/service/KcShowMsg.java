/*
 * Displays a pushed notice whose text and button label come from the launching intent. Pressing
 * the button closes the notice, sends feedback for push_id and follows the link according to its
 * type. "in" links go to the action stored under "DfineGoMainAction" when the app is in the
 * foreground, and to KC2011 otherwise, both carrying the link. "out" links open through
 * ACTION_VIEW, and any other type only closes the notice.
 */
package com.brasanix.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brasanix.KC2011;
import com.brasanix.KcUtil;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcUserConfig;
import com.xingchen.R;

public class KcShowMsg extends Activity {

    private final static String TAG = "ConnectionService";

    private Context mContext = KcShowMsg.this;

    private TextView notice_content;
 
    private Button notice_button;
    
    private String content;

    private String link;

    private String buttonText;

    private String push_id;

    private String type;
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kc_notice_display);
        Intent intent = getIntent();
        notice_content = (TextView) findViewById(R.id.notice_content);
        notice_button = (Button) findViewById(R.id.notice_buttontext);
        
        content = intent.getStringExtra("messagebody");
        link = intent.getStringExtra("messagelink");
        type = intent.getStringExtra("messagelinktype");
        buttonText = intent.getStringExtra("messagebuttontext");        
        push_id = intent.getStringExtra("push_id");
        
        // When an extra is missing or empty, the layout's default text or label stays.
        if (content != null && content.length() > 0) {
            notice_content.setText(content);
        }
        if (buttonText != null && buttonText.length() > 0) {
        	notice_button.setText(buttonText);
        }

        notice_button.setOnClickListener(goKcActivity);
    }
    
    
    private View.OnClickListener goKcActivity = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	// finish only schedules closing, so the feedback request and the link handling below
        	// still run.
        	finish();
            	
            	//1、推送反馈请求		
            	KcUtil.StartfeedBack(mContext, push_id);
            	//2、点击行为处理
            	if("in".equals(type)){
            		//应用在前台则跳转首页，否则打开 KC2011
                	if(KcCoreService.isAppOnForeground(mContext)){
                 	   Intent intent=new Intent(KcUserConfig.getDataString(mContext,"DfineGoMainAction"));
                 	   intent.putExtra("messagelink", link);
                 	   startActivity(intent); // 打开首页
                 	}else{
                 		Intent intent = new Intent(mContext, KC2011.class);
                         intent.putExtra("messagelink", link);
                         startActivity(intent);
                 	}
            	}else if("out".equals(type)){
	    			 // An "out" notice needs a non-null link, because Uri.parse rejects null.
	    			 Uri uri = Uri.parse(link);
	    		     Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
	    		     startActivity(intent);		
            	}
        }
    };

}
