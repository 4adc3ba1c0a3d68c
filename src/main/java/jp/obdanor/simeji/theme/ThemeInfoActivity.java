/*
 * Shows the theme center page in a WebView with JavaScript on. Links to a fixed set of hosts stay
 * inside that view, and every other link goes to an external activity through ACTION_VIEW. A load
 * error swaps in a bundled sorry page, and the back key walks the WebView history before it leaves
 * the activity.
 */
package jp.obdanor.simeji.theme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrabex.android.input.riyu.R;

/**
 * 主题中心的入口activity
 *
 */
public class ThemeInfoActivity extends Activity{

	public static final String INFO_URL = "http://themes.example/lounge/index.html";
	public static final String INFO_URL_RELEASE = "http://themes.example/lounge/index.html";
	public static final String INFO_URL_TEST = "http://10.252.28.30:8888/lounge/index.html";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_info_activity);

		mWebView = (WebView) findViewById(R.id.slide_webview);

		mWebView.getSettings().setJavaScriptEnabled(true);//运行js

		// Consumes the back key-down only while there is history; otherwise it returns false, so
		// the activity's own back handling finishes it.
		mWebView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && mWebView.canGoBack()) {
							mWebView.goBack();   // 返回前一个页面
							return true;
						}
						return false;
					}
				});


		loadPage();

	}

	/**
	 * 跳转到主题中心主界面
	 */
	private void loadPage() {

		// Installed before the first loadUrl below, so an error on that first load already reaches
		// onReceivedError.
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				mWebView.loadUrl("file:///android_asset/sorry.html");
			}

			// An internal link is loaded into this view and false is returned. Any other link
			// opens outside with NEW_TASK, and true is returned so this view does not navigate.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isOut;

				//打开本应用内部的链接
				if (isInternalUrl(url)) {
					isOut = false;
					view.loadUrl(url);
				} else {
					isOut = true;
				}

				if (isOut) {
					//打开系统内置浏览器
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(browserIntent);
				}

				return isOut;
			}
		});

		//加载页面
		mWebView.loadUrl(INFO_URL_RELEASE);
	}

	/**
	 * Accepts only plain http, so an https link, even to a listed host, goes to the outside
	 * browser. The two named hosts match case-insensitively, and the numeric test host matches
	 * only on port 8888.
	 */
	private static boolean isInternalUrl(String url) {
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		if (!"http".equalsIgnoreCase(uri.getScheme()) || host == null) {
			return false;
		}
		return host.equalsIgnoreCase("portal.example")
				|| host.equalsIgnoreCase("themes.example")
				|| (host.equals("10.252.28.30") && uri.getPort() == 8888);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}
}
