/*
 * A dialog-styled activity that picks one of four modes from its launch intent: the CALLDIALOG
 * flag, then mShowTishi, then SystemAccount, and otherwise a push message built from the message
 * extras. The first flag that is true wins. For example, if both CALLDIALOG and SystemAccount are
 * set, the call notice is shown. The call mode's positive button only closes the dialog. The two
 * notice modes close the dialog and then send a broadcast. The push-message mode records feedback
 * for push_id and then follows the link according to its type.
 */
package com.brasanix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasanix.KcUtil;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcUserConfig;
import com.xingchen.R;

public class KcDialogActivity extends Activity {
	/**
	 * Set when the activity object is constructed, so every listener below uses the activity
	 * itself as its Context.
	 */
	private Context mContext=this;
	private TextView dialogtitle,dialogcontent;
	private Button positiveButton,negativeButton;
	/**
	 * Only the default push-message branch assigns these. positiveClickListener reads them only
	 * when calldialog is false, and it is attached only in the call branch and the push branch, so
	 * they are never read unassigned.
	 */
	private String type,link,title,content,buttonText,push_id;
	/**
	 * calldialog is read again in positiveClickListener to tell the call-notice dialog from the
	 * push dialog that shares the same listener.
	 */
	private boolean calldialog=false,systemaccount=false;
	private static final String TAG = "ConnectionService";
	 @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_myself_dialog);
		calldialog=getIntent().getBooleanExtra("CALLDIALOG", false);
		systemaccount=getIntent().getBooleanExtra("SystemAccount", false);
		boolean mShowTishi=getIntent().getBooleanExtra("mShowTishi", false);
		if(calldialog){
		 	dialogcontent = (TextView) findViewById(R.id.message);
	        positiveButton = (Button) findViewById(R.id.positiveButton);
	        negativeButton = (Button) findViewById(R.id.negativeButton);
	        // The call notice and both notice modes show only the positive button. The
	        // push-message mode keeps both buttons.
	        negativeButton.setVisibility(View.GONE);
	        dialogtitle = (TextView) findViewById(R.id.dialog_title);
	        positiveButton = (Button) findViewById(R.id.positiveButton);
	        positiveButton.setOnClickListener(positiveClickListener);
	        negativeButton.setOnClickListener(negativeClickListener);
	        dialogtitle.setText("提示");
	        dialogcontent.setText("无法接听来电，有可能是您进行了拦截设置或者修改了绑定手机，请您先去修改设置！");
	        positiveButton.setText("确定");
	        negativeButton.setText("取消");
		}else if(mShowTishi){
			String msg=getIntent().getStringExtra("mShowTishiMsg");
			 dialogcontent = (TextView) findViewById(R.id.message);
		        positiveButton = (Button) findViewById(R.id.positiveButton);
		        negativeButton = (Button) findViewById(R.id.negativeButton);
		        negativeButton.setVisibility(View.GONE);
		        dialogtitle = (TextView) findViewById(R.id.dialog_title);
		        positiveButton = (Button) findViewById(R.id.positiveButton);
		        positiveButton.setOnClickListener(new CallTishiOkoBtnListener());
		        dialogtitle.setText("提示");
		        dialogcontent.setText(msg);
		        positiveButton.setText("确定");
		}else if(systemaccount){
			 String msg=getIntent().getStringExtra("Str");
			 dialogcontent = (TextView) findViewById(R.id.message);
		     positiveButton = (Button) findViewById(R.id.positiveButton);
		     negativeButton = (Button) findViewById(R.id.negativeButton);
		     negativeButton.setVisibility(View.GONE);
		     dialogtitle = (TextView) findViewById(R.id.dialog_title);
		     positiveButton = (Button) findViewById(R.id.positiveButton);
		     positiveButton.setOnClickListener(new CallTishiOkoBtnListener());
	         dialogtitle.setText(getResources().getString(R.string.app_name_local)+"系统公告");
	         dialogcontent.setText(msg);
	         positiveButton.setText("确定");
		}else{
	        dialogcontent = (TextView) findViewById(R.id.message);
	        positiveButton = (Button) findViewById(R.id.positiveButton);
	        negativeButton = (Button) findViewById(R.id.negativeButton);
	        dialogtitle = (TextView) findViewById(R.id.dialog_title);
	        positiveButton = (Button) findViewById(R.id.positiveButton);
	        positiveButton.setOnClickListener(positiveClickListener);
	        negativeButton.setOnClickListener(negativeClickListener);
	        Intent intent=getIntent();
	        content= KcCoreService.rtNoNullString(intent.getStringExtra("messagebody"));
	       	title= KcCoreService.rtNoNullString(intent.getStringExtra("messagetitle"));
	       	link= KcCoreService.rtNoNullString(intent.getStringExtra("messagelink"));
	       	buttonText= KcCoreService.rtNoNullString(intent.getStringExtra("messagebuttontext"));
	       	type= KcCoreService.rtNoNullString(intent.getStringExtra("messagelinktype"));
	       	push_id= KcCoreService.rtNoNullString(intent.getStringExtra("push_id"));
	       	dialogtitle.setText(title);
	       	dialogcontent.setText(content);
	       	// Uses a non-empty messagebuttontext as the button label, for example "查看". An empty
	       	// value falls back to the default label.
	       	if(buttonText!=null&&buttonText.length()>0){
		        positiveButton.setText(buttonText);
	       	}else{
	       		positiveButton.setText("确定");
	       	}
	       	negativeButton.setText("取消");
	       	CustomLog.i(TAG,"content="+content+"\nlink="+link+"\ntype="+type);
		}
	}
	 private View.OnClickListener positiveClickListener=new View.OnClickListener(){
		   public void onClick(View v){
			   // In the call-notice mode, tapping the button only closes the dialog. No feedback
			   // is sent and no navigation happens.
			   if(calldialog){
				   finish();
				   calldialog=false;
			   }else{
				   // finish() only schedules the close, so the feedback call and the navigation
				   // below still run in this click.
				   finish();
				   KcUtil.StartfeedBack(mContext, push_id);
				 // For type "in": if the app is in the foreground, it starts the action stored
				 // under "DfineGoMainAction" and passes the link as an extra; otherwise
				 // KcUtil.showActivity_Start handles the link. For type "out", the link is parsed
				 // as a URI and opened with the VIEW action. Any other type only sends the
				 // feedback.
				 if(type.equals("in")){
					 if(KcCoreService.isAppOnForeground(mContext)){
						 Intent intent=new Intent(KcUserConfig.getDataString(mContext, "DfineGoMainAction"));
							intent.putExtra("messagelink", link);
							startActivity(intent);
					 }else{
						 KcUtil.showActivity_Start(link,mContext);
					 }
				 }else if(type.equals("out")){
					 Uri uri=Uri.parse(link);
					 Intent intent=new Intent("android.intent.action.VIEW",uri);
					 startActivity(intent);
				  }  
			   }
		
	   }  
	 };
	 private View.OnClickListener negativeClickListener = new View.OnClickListener() {
	        public void onClick(View v) {
	        	finish();
	        }
	 };
	 /**
	  * Shared by the mShowTishi and SystemAccount modes. It closes the dialog, then broadcasts
	  * "com.xingchen.show.edittext_setnull" for whichever receivers listen for it.
	  */
	 private class CallTishiOkoBtnListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				finish();
				sendBroadcast(new Intent("com.xingchen.show.edittext_setnull"));
			}  
		 }
}
