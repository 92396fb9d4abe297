/*
 * Runs the welcome screen, with a register button, a login button and a title-bar login action.
 * Each button shows the "already registered" dialog for a user who is logged in, and otherwise
 * opens the register or login screen. mHandler also drives a 30-second wait: a cmwapThreadSubmit
 * thread polls isLogin() once a second while a progress dialog counts down. The thread then posts
 * either a failure toast, opening registration, or MSG_SHOWDIALOG. progressPercent is shared by
 * the handler, the thread and the back key, and each of them resets it to 30 when the wait ends.
 */
package com.brasanix.sildingscreen;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.KC2011;
import com.brasanix.KcBaseActivity;
import com.brasanix.KcUtil;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.Resource;
import com.umeng.analytics.MobclickAgent;
import com.xingchen.R;

/**
 * 用户注册欢迎界面
 */
public class KcWelcomeNewMainActivity extends KcBaseActivity {
	private static final String TAG = "KcWelcomeMainActivity"; // 本类名称
	/**
	 * 0x67, 0x66 and 0x65 differ from MSG_SHOW_DIALOG (0), so every case label in mHandler is
	 * unique.
	 */
	private static final char MSG_SHOWDIALOG = 0x67; // 弹出对话框
	private static final char MSG_TOAST = 0x66;

	private Button receverMoenyButton;//零钱领取暨注册按钮
	private Button mOnekeyRegisterBtn;//一键注册按钮
	private TextView mPromptInfoTextview;//提示信息
	private Thread cmwapThread;

	private final int MSG_SHOW_DIALOG = 0 ;
	private static final char MSG_ID_UpdateProgressDialog = 0x65;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		CustomLog.i(TAG, "ServiceRegister.onCreate(Bundle savedInstanceState)...");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.kc_welcome_main);
		initTitleNavBar();
		mTitleTextView.setText(getResources().getString(R.string.product)+"电话");
		showRightTxtBtn();
		title_right_txt.setText("登录");
		KcApplication.getInstance().addActivity(this);
		receverMoenyButton=(Button)findViewById(R.id.welcome_manual_register_btn);
		receverMoenyButton.setOnClickListener(mGoreceverMoneyActivity);
		mOnekeyRegisterBtn=(Button)findViewById(R.id.welcome_onekey_register_btn);
		// Relabels the one-key button. For a user who is not logged in, its listener opens
		// KcWelcomeNewLoginActivity.
		mOnekeyRegisterBtn.setText("登陆");
		mOnekeyRegisterBtn.setOnClickListener(OnekeyRegisterBtnListener);
		mPromptInfoTextview=(TextView)findViewById(R.id.prompt_info_textview);

	}
	@Override
	protected void HandleRightNavBtn() {
		MobclickAgent.onEvent(mContext, "ccOldUserLogin");
		Intent intent = new Intent(mContext,KcWelcomeNewLoginActivity.class);
		startActivity(intent);
	}
	/**
	 * 手动获取零钱页面
	 */
	private View.OnClickListener mGoreceverMoneyActivity=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(KcWelcomeNewMainActivity.this.isLogin()) {
				/**已登陆用户**/
				mHandler.sendEmptyMessage(MSG_SHOWDIALOG);
			}else{
				Intent intent = new Intent(mContext,KcWelcomeNewRegisterActivity.class);
				// Both buttons pass "regfail" = true to the screen they open.
				intent.putExtra("regfail", true);
				mContext.startActivity(intent);
			}
		}

	};
	/**
	 * 一键注册
	 */
	private View.OnClickListener OnekeyRegisterBtnListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(KcWelcomeNewMainActivity.this.isLogin()) {
				/**已登陆用户**/
				mHandler.sendEmptyMessage(MSG_SHOWDIALOG);
			}else{
				Intent intent = new Intent(mContext,KcWelcomeNewLoginActivity.class);
				intent.putExtra("regfail", true);
				mContext.startActivity(intent);
			}

		}

	};
	/**
	 * 提交进度
	 */
	private int progressPercent = 30;
	/**
	 * 主线的Handler对象，该对象负责管理接发主线程中的消息
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_DIALOG:
				// Starts the countdown at progressPercent (30), starts the polling thread and
				// schedules the first tick at once.
				loadProgressDialog("注册领取中，请稍候...(" + progressPercent + ")", false);
				cmwapThread = new cmwapThreadSubmit();
				cmwapThread.start();
				mHandler.sendEmptyMessage(MSG_ID_UpdateProgressDialog);
				break;
			case MSG_ID_UpdateProgressDialog:// 进度条记时
				// Each tick lowers the count by one and reschedules itself a second later while
				// mProgressDialog is non-null. For example, 30 shows 29, then 28, and so on. Once
				// it reaches 1, the next tick dismisses the dialog.
				if (progressPercent > 1) {
					progressPercent = progressPercent - 1;
				} else {// 对话框的进度结束。
					dismissProgressDialog();
				}
				if (mProgressDialog != null) {
					mProgressDialog.setMessage("注册领取中，请稍候...(" + progressPercent + ")");
					mHandler.sendEmptyMessageDelayed(MSG_ID_UpdateProgressDialog, 1000);
				}
				break;
			case MSG_TOAST:
				mToast.show("自动领取话费失败,请手动填写号码领取话费...", Toast.LENGTH_SHORT);
				break;
			case MSG_SHOWDIALOG :
			    // A non-blank Resource.loginmsg is shown as the dialog text. Otherwise a logged-in
			    // user gets the welcome_main_olduser text, and a user who is not logged in gets no
			    // dialog.
			    if(isLogin() && Resource.loginmsg!=null && Resource.loginmsg.trim().length()>0) {
			        KcUtil.showMessageDialog(R.string.welcome_main_registersucc_title, 
                            Resource.loginmsg, 0,
                            new mGOACMainActivity(), mContext, 
                            getResources().getString(R.string.welcome_main_registersucc_gologin), new mcancelGOACMainActivity());
			    }else if(isLogin()) {
	                registerOldUser(getResources().getString(R.string.welcome_main_olduser));
	            }
			}

		}
	};

	private class cmwapThreadSubmit extends Thread {
		@Override
		public void run() {
			Long nowTime = System.currentTimeMillis();
			// Stops as soon as isLogin() is true or 30000 ms have passed, checking about once a
			// second, so there are at most about 30 checks.
			while ((System.currentTimeMillis() - nowTime) < 30000 && !isLogin()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			dismissProgressDialog();
			// Resetting to 30 lets the next wait start a full countdown.
			progressPercent = 30;

			// If there is still no login after the wait, a toast is posted through mHandler and
			// the register screen opens with "regfail".
			if (!isLogin()) {//自动领取的，提交后没数据提示失败信息
				Message msg = new Message();
				msg.what = MSG_TOAST;
				mHandler.sendMessage(msg);
				Intent intent = new Intent(mContext,KcWelcomeNewRegisterActivity.class);
				intent.putExtra("regfail", true);
				startActivity(intent);
			} else {
				MobclickAgent.onEvent(mContext, "bdUserAutoRegSuccess");
				Message msg = new Message();
				msg.what = MSG_SHOWDIALOG;
				mHandler.sendMessage(msg);
			}
		}
	}
	/**
	 * Confirming and cancelling the dialog both open KC2011 and finish this screen, so closing the
	 * dialog either way leaves the welcome screen.
	 */
	private class mGOACMainActivity implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try{
                Intent intent = new Intent();
                intent.setClass(mContext, KC2011.class);
                startActivity(intent);
                finish();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    private class mcancelGOACMainActivity implements DialogInterface.OnCancelListener{
        @Override
        public void onCancel(DialogInterface dialog) {
            try{
                Intent intent = new Intent();
                intent.setClass(mContext, KC2011.class);
                startActivity(intent);
                finish();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    /*
     * 老用户提示对话框
     */
    public void registerOldUser(String message) {
        KcUtil.showMessageDialog(R.string.welcome_main_registersucc_title, 
                        message, 0,
                        new mGOACMainActivity(), mContext, 
                        getResources().getString(R.string.welcome_main_registersucc_gologin), new mcancelGOACMainActivity());
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 按键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes any progress dialog, resets the countdown and opens KC2011 with
		// "isNormalFlow" = false. The key is still passed to super afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 返回键：关闭进度对话框并回到主界面
			MobclickAgent.onEvent(mContext, "bcUserReturnClick");
			dismissProgressDialog();
			progressPercent = 30;
			Intent intent = new Intent(mContext, KC2011.class);
			intent.putExtra("isNormalFlow", false);
			startActivity(intent);

		}
		return super.onKeyDown(keyCode, event);
	}



}
