/*
 * Shows the contact list and a custom number keypad panel (mInputKeyboard) that stands in for the
 * soft keyboard when the search field is touched. Each time the panel opens or closes,
 * inputNumberListener is told with true or false. Scrolling moves the highlight on the right-hand
 * letter index, and tapping a row opens KcContactDetailsActivity. The context, panel, listener and
 * tab flag are static so that the host's static calls (onTabContactReselect,
 * onCotactsTabsListener, onKeyDownListener) can reach them. Those calls read mInputKeyboard
 * without a null check, so they need onCreate to have run first. Back exits the whole application
 * through KcApplication.
 */
package com.brasanix.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.CustomDialog;
import com.brasanix.KC2011;
import com.brasanix.KcBaseListActivity;
import com.brasanix.KcUtil;
import com.brasanix.view.IKcInputNumberListener;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.umeng.analytics.MobclickAgent;
import com.xingchen.R;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * 联系人主界面
 * @see KcBaseListActivity
 *
 */
public class KcContactsListActivity extends KcBaseListActivity 
{
	/**
	 * Set to this activity in onCreate; used by the static methods and by the inner listeners for
	 * dialogs, intents and analytics events.
	 */
	private static Context mContext;
	/**
	 * Taken from KC2011.inputThis in onCreate. Every call site checks it for null before reporting
	 * whether the keypad panel is shown.
	 */
	public static IKcInputNumberListener inputNumberListener;
	private static LinearLayout mInputKeyboard;
	private InputMethodManager imm;
	/**
	 * True while the all-contacts view is selected. onCotactsTabsListener sets it, and
	 * onTabContactReselect opens the keypad only while it is true.
	 */
	private static boolean isAllContacts=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		//设置联系人列表的数据
		initContact(true);
		mInputKeyboard = (LinearLayout)findViewById(R.id.input_keyboard);
		// A View holds only one click listener, so this one is replaced by
		// mDigintHindeButtonListener further down in onCreate.
		findViewById(R.id.DigitHideButton).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mInputKeyboard.setVisibility(View.GONE);
			}
		});
		
		//联系人点击事件
		mContactListView.setOnItemClickListener(new ContactClick());
		
        mContactListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				//根据第一个可见联系人的首字母高亮右侧字母索引
				if(KcCoreService.CONTACTLIST!=null){
					int countSize = KcCoreService.CONTACTLIST.size();
			        // Position 0 has no entry in CONTACTLIST, since entries are read at position -
			        // 1. At the top of the list the letter view is hidden, any highlight is
			        // cleared, and oldid goes back to its -100 "nothing highlighted" value.
			        if(firstVisibleItem==0){
			        	if (mCurrentLetterView!=null){
			        		mCurrentLetterView.setVisibility(View.INVISIBLE);
						}
			        	if(oldid!=-100){
			        		findViewById(oldid).setBackgroundResource(R.drawable.transparent);
			        		oldid = -100;
			        	}
			        }else if(KcCoreService.CONTACTLIST!=null&& mCurrentLetterView!=null ){
			        	if(countSize >0){
				        	try {
				        		// Maps the adapter position to a list index: firstVisibleItem 5
				        		// reads CONTACTLIST index 4. An index past the end, or an empty
				        		// first-letter string, throws and is caught below.
				        		String contactPinYin = KcCoreService.CONTACTLIST.get(firstVisibleItem-1).mContactFirstLetter;
				    			mCurrentLetter = contactPinYin.substring(0, 1);
				    			// Starts at index 1, so mAzStr[0] is never matched. The highlight
				    			// moves only when the letter's view id differs from oldid, so
				    			// scrolling within one letter does not redraw. Example: moving
				    			// from "B" to "C" clears B's view and sets ic_hit_point on C's.
				    			for(int i =1;i<mAzStr.length;i++)
				    		    {
				    		    	 if(mCurrentLetter.equals(mAzStr[i])&&mAzId[i]!=oldid){
				    		    		if(oldid!=-100){
				    		           		findViewById(oldid).setBackgroundResource(R.drawable.transparent);
				    		           	}
				    		    		oldid = mAzId[i];
				    		    		findViewById(mAzId[i]).setBackgroundResource(R.drawable.ic_hit_point);
				    		    		break;
				    		    	}
				    		    }
							} catch (Exception e) {
								e.printStackTrace();
							}
					    }	
			        }
					
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(inputNumberListener != null){
				 // Only a finger-driven scroll hides the panel; a fling that is already running
				 // does not.
				 if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					   mInputKeyboard.setVisibility(View.GONE);
					   inputNumberListener.OnContactsInputNumber(false);
				   }
				}
			}});
		
		inputNumberListener = (IKcInputNumberListener)KC2011.inputThis;
		
		//键盘隐藏按钮点击事件
		findViewById(R.id.DigitHideButton).setOnClickListener(mDigintHindeButtonListener);
		
		//隐藏键
		hideDigitsIM();
		
		// Registers the activity with the application, whose exit() in onKeyDown ends the app.
		KcApplication.getInstance().addActivity(this);
		
		 //客服热线
		LinearLayout mobile_layout = (LinearLayout)findViewById(R.id.kefumobile);
		TextView cpyName = (TextView)findViewById(R.id.contentone);
		cpyName.setText("示例科技客服");
		String serverPhone = "4000000000";
		mobile_layout.setOnClickListener(new CustomerListener(serverPhone));

	}

	 /**
	  * On click it sends an analytics event, reads the stored basic balance, and opens the dialer
	  * prefilled with callNumber. ACTION_DIAL fills in the number but does not place the call.
	  * showYesNoDialog builds a two-button CustomDialog from the given labels and listeners.
	  */
	 private class CustomerListener implements View.OnClickListener{
			private String callNumber="";
			public CustomerListener(String callNumber){
				this.callNumber=callNumber;
				
			}
			protected void showYesNoDialog(String title,String message,String PositiveButton, String NegativeButton,DialogInterface.OnClickListener okBtmListener,DialogInterface.OnClickListener cancelBtnListener){
				//参数依次是标题,内容,确定按钮的名称,取消按钮的名称,点击事件
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton(PositiveButton, okBtmListener);
				builder.setNegativeButton(NegativeButton, cancelBtnListener);
				CustomDialog dialog = builder.create();
				dialog.show();
				
			}
			@Override
			public void onClick(View v) {
				//设置事件统计
				
				MobclickAgent.onEvent(mContext, "hwHotLineDialClick");
				String basicBalanceStr=KcUserConfig.getDataString(mContext, "BASICBALANCE");
				// parseFloat runs only for a non-empty value. A non-numeric value throws
				// NumberFormatException and stops the dialer from opening.
				if((basicBalanceStr!=null)&&(!"".equals(basicBalanceStr))){
					Float.parseFloat(basicBalanceStr);
				}
				Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+callNumber));
	        	startActivity(dial);							
			}
	    }
		/**
		 * When the dialog's confirm button is pressed, it closes this screen, switches KC2011 to
		 * tab 0, and then broadcasts callNumber under the setcallphone action.
		 */
		private class OkBtnListener implements DialogInterface.OnClickListener{
			private String callNumber="";
			public OkBtnListener(String callNumber){
				this.callNumber = callNumber;
			}
			@Override
			public void onClick(DialogInterface dialog, int which) {
				KcContactsListActivity.this.finish();
        		Properties properties = new Properties();
    			String tab_setting="";
    			try{
    				// try-with-resources closes the asset stream. If the file is missing or fails
    				// to load, the error is printed and tab_setting stays empty.
    				try (InputStream in = getAssets().open("config.properties")) { properties.load(in); }
    				tab_setting =properties.getProperty("tab_setting", "yes");
    				properties.clear();
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    			tab_setting.equals("yes");
    			KC2011.changeTab(0);
				
				// The broadcast goes out on a new thread after a 500 ms sleep, so it is sent after
				// changeTab(0) has already been called.
				new Thread(new Runnable(){

					@Override
					public void run() {
						try{Thread.sleep(500);}catch(InterruptedException e){e.printStackTrace();}
						Intent intent = new Intent();
						intent.putExtra("callNumber", callNumber);
						intent.setAction("com.sangcall.action.setcallphone");
						sendBroadcast(intent);
					}
					
				}).start();
			}
		}
		 /**
		  * Opens the system dialer with the number filled in, the same way CustomerListener does.
		  */
		 private class CancelBtnListener implements DialogInterface.OnClickListener{
				private String callNumber="";
				public CancelBtnListener(String callNumber){
					this.callNumber = callNumber;
				}
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+callNumber));
		        	startActivity(dial);
				}
			}
	/**
	 * Installs the touch handler that blocks the soft keyboard and opens the keypad panel instead.
	 * It then hides any soft keyboard already showing for the search field.
	 */
	private void hideDigitsIM(){
		//隐藏键盘
		ctsKeywordEdt.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// On API 10 and below, TYPE_NULL stops the field from raising the soft keyboard.
				// Newer versions keep the input type and suppress the keyboard through the window
				// mode and reflection.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
				{
					ctsKeywordEdt.setInputType(InputType.TYPE_NULL);
				}else {
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					//通过反射禁止输入框获得焦点时弹出软键盘
					  try {
				            // Both method names are tried, each in its own try, so whichever one
				            // exists on the running platform takes effect and the other's failure
				            // is only printed.
				            Class<EditText> cls = EditText.class;
				            Method setSoftInputShownOnFocus;
				            setSoftInputShownOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
				            setSoftInputShownOnFocus.setAccessible(true);
				            setSoftInputShownOnFocus.invoke(ctsKeywordEdt, false);
				        } catch (Exception e) {
				            e.printStackTrace();
				        }
				        try {
				            Class<EditText> cls = EditText.class;
				            Method setShowSoftInputOnFocus;
				            setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
				            setShowSoftInputOnFocus.setAccessible(true);
				            setShowSoftInputOnFocus.invoke(ctsKeywordEdt, false);
				        } catch (Exception e) {
				            e.printStackTrace();
				        }
				}

				if (inputNumberListener != null )
				{
					inputNumberListener.OnContactsInputNumber(true);
				}
				mInputKeyboard.setVisibility(View.VISIBLE);
				// Returning false lets the EditText still handle the touch itself, for focus and
				// cursor placement.
				return false;
			}
		});
		
		//隐藏键盘
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ctsKeywordEdt.getWindowToken(), 0);
	}
	/**
	 * Used by the hide button: tells the listener the keypad is closed, then hides the panel.
	 */
	private  View.OnClickListener mDigintHindeButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (inputNumberListener != null)
			{		
				inputNumberListener.OnContactsInputNumber(false);
			}
			mInputKeyboard.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Called statically when the contacts tab is picked again. It opens the keypad, logs a search
	 * event and notifies the listener, but only in the all-contacts view and only while the panel
	 * is hidden. Otherwise it does nothing.
	 */
	public static void onTabContactReselect()
	{
		int visibility = mInputKeyboard.getVisibility();
		if (KcContactsListActivity.isAllContacts)
		{
			if ( visibility ==View.GONE )
			{
				MobclickAgent.onEvent(mContext, "efContactSearchTimes");
				mInputKeyboard.setVisibility(View.VISIBLE);
				if (inputNumberListener != null)
				{
					inputNumberListener.OnContactsInputNumber(true);
				}
				
			}
		}
	}
	
	/**
	 * Stores the selected view. With true it reports the panel's current visibility; with false it
	 * always reports false. The panel's own visibility is never changed here.
	 */
	public static void onCotactsTabsListener(boolean flag)
	{
		KcContactsListActivity.isAllContacts = flag;
		if (flag)
		{
			
			int visibility = mInputKeyboard.getVisibility();
			if ( visibility ==View.VISIBLE )
			{
				if (inputNumberListener != null)
				{
					inputNumberListener.OnContactsInputNumber(true);
				}
			}else	{
				if (inputNumberListener != null)
				{
					inputNumberListener.OnContactsInputNumber(false);
				}
			 }
		}else {
			if (inputNumberListener != null)
			{
				inputNumberListener.OnContactsInputNumber(false);
			}
		}
		
	}
	
	/**
	 * Returns true only after hiding a visible panel, so the caller can consume the key. If the
	 * panel is already hidden it returns false and changes nothing.
	 */
	public static boolean onKeyDownListener()
	{
		boolean retbool = false;
		int visibility = mInputKeyboard.getVisibility();
		if (visibility == View.VISIBLE)
		{
			KcContactsListActivity.mInputKeyboard.setVisibility(View.GONE);
			if (KcContactsListActivity.inputNumberListener != null)
			{
				KcContactsListActivity.inputNumberListener
						.OnContactsInputNumber(false);
			}
			retbool = true;
		}
		return retbool;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	//如果是返回键,直接退出程序
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			KcUtil.PostCountAction(mContext);
			KcApplication.getInstance().exit();
			return true;
		}
		// Back exits the whole application rather than just this screen; other keys go on to
		// the system.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Row position p reads index p - 1 because row 0 is not an entry; position 3 opens entry 2.
	 * searchInput picks SEARCH_LIST over AllContacts. A contact with more than one number sends
	 * the NUMS and LOCALS lists; otherwise it sends the single NUM and LOCAL values, and NAME is
	 * sent in both cases.
	 */
	public class ContactClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			if(searchInput){
				Intent mIntent = new Intent(mContext, KcContactDetailsActivity.class);
				if (Resource.SEARCH_LIST.get(position-1).phoneNumList.size()>1) {
					mIntent.putExtra("NUMS",Resource.SEARCH_LIST.get(position-1).phoneNumList);
					mIntent.putExtra("NAME",Resource.SEARCH_LIST.get(position-1).mContactName);
					mIntent.putExtra("LOCALS",Resource.SEARCH_LIST.get(position-1).localNameList);
				} else {
					mIntent.putExtra("NUM",Resource.SEARCH_LIST.get(position-1).mContactPhoneNumber);
					mIntent.putExtra("NAME",Resource.SEARCH_LIST.get(position-1).mContactName);
					mIntent.putExtra("LOCAL",Resource.SEARCH_LIST.get(position-1).mContactBelongTo);
				}
				startActivity(mIntent);
			}else {
				Intent mIntent = new Intent(mContext, KcContactDetailsActivity.class);
				if (AllContacts.get(position-1).phoneNumList.size()>1) {
					mIntent.putExtra("NUMS",AllContacts.get(position-1).phoneNumList);
					CustomLog.i("HHHH", AllContacts.get(position-1).phoneNumList.toString());
					mIntent.putExtra("NAME",AllContacts.get(position-1).mContactName);
					mIntent.putExtra("LOCALS",AllContacts.get(position-1).localNameList);
				} else{
					mIntent.putExtra("NUM",AllContacts.get(position-1).mContactPhoneNumber);
					CustomLog.i("HHHH", AllContacts.get(position-1).mContactPhoneNumber);
					
					mIntent.putExtra("NAME",AllContacts.get(position-1).mContactName);
					mIntent.putExtra("LOCAL",AllContacts.get(position-1).mContactBelongTo);
					  				    
				}

                startActivity(mIntent);
		    }
		}
	}
}
