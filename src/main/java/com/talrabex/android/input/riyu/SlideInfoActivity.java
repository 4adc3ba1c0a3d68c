/*
 * Shows a remote info page in a WebView with JavaScript enabled. A bridge object exposed to the
 * page as "JSHandler" lets it open the skin store. The Back key walks the WebView history before
 * leaving the activity. Links to a short list of hosts load inside the view, other links open in
 * an external viewer, and a load error switches to a bundled fallback page.
 */
package com.talrabex.android.input.riyu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.obdanor.simeji.skin.SkinStoreActivity;

public class SlideInfoActivity extends Activity {
	public static final String INFO_URL_RELEASE = "https://app.example/app_recommen/base.html";
	public static final String INFO_URL_TEST = "http://10.252.28.30:8888/app_recommen_dir/app_recommen/base.html";
	/**
	 * The address loaded in onCreate; it points at the release URL.
	 */
	public static final String INFO_URL = INFO_URL_RELEASE;
	private WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_info_activity);
		mWebView = (WebView) findViewById(R.id.slide_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new JSHandler(), "JSHandler");
		mWebView.setOnKeyListener(new View.OnKeyListener(){
            @Override        
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	boolean ret = false;
                // Back is consumed only while the WebView has history, otherwise false lets the
                // activity handle it and close. Both down and up events return true, but only the
                // down event navigates, so one press goes back one page.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    if (mWebView.canGoBack()) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							mWebView.goBack();
						}
						ret = true;
					}
                }
                return ret;
            }       
        });
		loadPage();
	}
	private void loadPage() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error replaces the content with the bundled asset page.
				mWebView.loadUrl("file:///android_asset/sorry.html");
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				Uri uri = Uri.parse(url);
				String host = uri.getHost();
				if ("https".equals(uri.getScheme())
						&& ("home.example".equals(host)
						|| ("10.252.28.30".equals(host) && uri.getPort() == 8888)
						|| "app.example".equals(host))) {
					view.loadUrl(url);
				} else {
					// Other links are handed to whatever app handles ACTION_VIEW, and returning
					// true keeps the WebView from loading them itself.
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	                SlideInfoActivity.this.startActivity(it);
	                ret = true;
				}
				return ret;
			}
		});
		mWebView.loadUrl(INFO_URL);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	class JSHandler {
		/**
		 * Starts the skin store from the application context, which is why the new-task flag is
		 * set.
		 */
		public void openSkinGallery() {
			Intent it = new Intent(getApplicationContext(), SkinStoreActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			startActivity(it);
		}
	}
}
