package jp.obdanor.simeji.ad.popin;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrabex.android.input.riyu.R;

/**
 * Shows a Popin page (extra bundle_key_url) inside the app (layout popin_webview: webview,
 * backicon, topicon). When the extra bundle_key_jump gives the whole Popin list, topicon opens
 * it; otherwise topicon is hidden. Back steps back in the page history first.
 */
public class PopinWebviewActivity extends Activity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popin_webview);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());

		findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final String jump = getIntent().getStringExtra("bundle_key_jump");
		View top = findViewById(R.id.topicon);
		if (jump != null) {
			top.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mWebView.loadUrl(jump);
				}
			});
		} else {
			top.setVisibility(View.GONE);
		}

		String url = getIntent().getStringExtra("bundle_key_url");
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
