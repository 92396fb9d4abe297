/*
 * Displays a web page whose URL and title come from the launching intent, inside a scroll
 * container. The title decides what an action button under the page does, and the intent's "flag"
 * extra decides whether that button appears once a page finishes. A progress dialog opens when
 * each page starts and closes when the page finishes, after 20 seconds, or on pause. Links stay
 * inside the WebView, each navigation scrolls the container back to the top, and Back walks the
 * web history before leaving.
 */
package com.brasanix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ScrollView;

import com.brasanix.service.KcFavourableActivity;
import com.quadalor.base.CustomLog;
import com.umeng.analytics.MobclickAgent;
import com.xingchen.R;

import java.io.InputStream;
import java.util.Properties;

public class KcHtmlActivity extends KcBaseActivity {

	private final String TAG = "KcHtmlActivity";
	private WebView mWebView;
	/**
	 * Holds the WebView; it is scrolled back to the top whenever a new page starts or a link is
	 * followed.
	 */
	private ScrollView ScrollContainer;
	/**
	 * Stays hidden until a page finishes loading with the intent's "flag" extra equal to "true";
	 * its label and listener are set from the title.
	 */
	private Button mWebViewButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_html);
		initTitleNavBar();
		showLeftNavaBtn();
		init();
	}

	private void init() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		mTitleTextView.setText(title);

		ScrollContainer = (ScrollView) findViewById(R.id.Scroll_Container);
		String flag = intent.getStringExtra("flag");
		mWebViewButton = (Button) findViewById(R.id.webbiewbutton);
		// Only these two titles give the button a listener; any other title leaves it with no
		// click action.
		if (title.equals("资费说明")) {
			mWebViewButton.setOnClickListener(mWebViewButtonTariffListener);
			mWebViewButton.setText("查看优惠");
		}else if(title.equals("充值说明"))
		{
			
			mWebViewButton.setOnClickListener(mWebViewButtonRechargeListener);
			mWebViewButton.setText("我要充值");
		}
		
		String url = intent.getStringExtra("url");
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(url);
		mWebView.requestFocus(View.FOCUS_DOWN);

		// Downloads are not handled inside the WebView; the URL is passed to whatever app handles
		// ACTION_VIEW for it.
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				try {
					dismissProgressDialog();
					if (flag.equals("true")) {
						mWebViewButton.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CustomLog.i(TAG, url);
				// Loading the URL in the same view and returning true keeps link navigation inside
				// this WebView rather than opening another app.
				view.loadUrl(url);
				// Posting defers the scroll until the container has laid out the new content;
				// scrolling up by 6000 pixels stops at the top, so it returns the container to its
				// start.
				ScrollContainer.post(new Runnable() { // 容器刷新方法
					public void run() {
						ScrollContainer.scrollBy(0, -6000);
					}
				});
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				CustomLog.i(TAG, url);
				ScrollContainer.post(new Runnable() { // 容器刷新方法
					public void run() {
						ScrollContainer.scrollBy(0, -6000);
					}
				});
				try {
					loadProgressDialog("正在加载页面，请稍候...");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This background timer closes the dialog after 20 seconds even if onPageFinished
				// never arrives, so a stalled page cannot leave the dialog up for good.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(20 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						dismissProgressDialog();
					}
				}).start();
			};
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean flag = false;
		// Back first steps through the WebView history; only when there is none left does the
		// default handling run, normally closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the dialog so it does not stay up over another screen after this one pauses.
		this.dismissProgressDialog();
	}

	String flagbutton="";
	private View.OnClickListener mWebViewButtonTariffListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hllCostInfoClick");
			// Finishing before starting the next screen keeps this page out of the back stack.
			finish();
			Intent intent = new Intent();
			intent.setClass(mContext, KcFavourableActivity.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener mWebViewButtonRechargeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hmmRechargeClick");
			finish();
			String tab_setting ="";
            try {
            	Properties props = new Properties();  
            	try (InputStream in = KcHtmlActivity.this.getAssets().open("config.properties")) { props.load(in); }  
            	// A missing key defaults to "yes"; if the asset cannot be read, tab_setting stays
            	// empty and no broadcast is sent.
            	tab_setting = props.getProperty ("tab_setting","yes");
            	props.clear();
            } catch (Exception e) { 
            	e.printStackTrace();
            }
            if(tab_setting.equals("yes"))
            {
            	Intent intent = new Intent();
    			intent.setAction("com.sangcall.action.closesettingview");
    			sendBroadcast(intent);
            }
            // KC2011.changeTab(2) runs whatever the config says; only the broadcast depends on it.
            KC2011.changeTab(2);
		}
	};
}
