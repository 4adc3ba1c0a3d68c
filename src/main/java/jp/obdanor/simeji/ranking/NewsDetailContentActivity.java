package jp.obdanor.simeji.ranking;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.newsetting.SettingTopView;

/**
 * Shows a hot-news article: extra "title" in the top bar, the page at extra "url" below it.
 */
public class NewsDetailContentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_news_content);
        SettingTopView top = (SettingTopView) findViewById(R.id.top);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            top.setTitle(title);
        }
        top.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webview);
        // Links open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
