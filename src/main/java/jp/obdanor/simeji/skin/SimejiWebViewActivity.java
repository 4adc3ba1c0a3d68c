/*
 * Displays the page from the launching intent's data URI in a full-screen WebView. A loading
 * dialog shows from the first load until a page finishes. The Back key steps through the page
 * history. A load error swaps in a bundled asset page.
 */
package jp.obdanor.simeji.skin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

public class SimejiWebViewActivity extends Activity {
    private Dialog mLoadingDialog;

    private WebView mWebView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is built with the application context rather than the activity.
        mWebView = new WebView(getApplicationContext());

        mWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                // Only the key-down event is handled, so one press steps back once; when there is
                // no history it returns false and the activity handles Back as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                        && mWebView.canGoBack()) {
                    mWebView.goBack();
                    ret = true;
                }
                return ret;
            }
        });

        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Loading the local asset also triggers onPageFinished, which closes the loading
                // dialog if it is still shown.
                mWebView.loadUrl("file:///android_asset/sorry.html");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Clearing the field after dismissing makes later page loads, such as redirects or
                // the error page, skip the dismissal.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog =null;
                }
            }

        });

        Intent intent = getIntent();
        if (intent != null) {
            // The dialog is shown before loadUrl so that it covers the whole first load; getData()
            // must be non-null or this line throws.
            startProgressDialog();
            mWebView.loadUrl(intent.getData().toString());
        }

        setContentView(mWebView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void startProgressDialog() {

        // Each call creates a new dialog, and onPageFinished dismisses it through this field.
        mLoadingDialog = new Dialog(this, R.style.Theme_SettingDialogFragment);

        View view = getLayoutInflater().inflate(R.layout.setting_progress_df, null);

        TextView textView = (TextView) view.findViewById(R.id.setting_progress_message);

        textView.setText(R.string.brownser_dialog_title);

        mLoadingDialog.setContentView(view);

        mLoadingDialog.show();

    }


}
