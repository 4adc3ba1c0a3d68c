/*
 * Shows a campaign landing page in a WebView and lets the page's script trigger the ad link. The
 * campaign id from the intent selects the page, the open is logged, and a JSHandler bridge is
 * exposed to JavaScript under that name. When the page calls openAdPage, the click is logged and
 * the campaign id passed to RewardAdsUtils.openADLink if the network is available, else a toast
 * shows; the screen closes either way. The back key closes the screen from both the WebView and
 * the activity.
 */
package jp.obdanor.simeji.rewardads;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.util.NetUtil;
import jp.obdanor.simeji.util.UserLogIntent;

public class RewardAdActivity extends Activity {

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);

		// Without the extra the id stays the empty default, which leaves the page URL without a
		// campaign suffix.
		if(getIntent().getStringExtra(BUNDLE_KEY_SIMEJI_CAMPAIGN_ID) != null){
			mSimejiCampaignId = getIntent().getStringExtra(BUNDLE_KEY_SIMEJI_CAMPAIGN_ID);
		} else {
			Logging.D(TAG , "Error -> Can not open browser cause no simeji campaign id");
		}
		
		WebView webview = new WebView(this);
		setContentView(webview);
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(new JSHandler(), "JSHandler");
		String TEST_URL = "http://203.0.113.30:8888/app_recommen_dir/app_recommen/campaing/campaing-lp";
		String RELEASE_URL = "http://campaign.example/app_recommen/campaing/campaing-lp";
		// Example: campaign id abc turns the base into campaing-lp_abc.html.
		if(mSimejiCampaignId != null && mSimejiCampaignId.length() > 0){
			TEST_URL = TEST_URL + "_" + mSimejiCampaignId + ".html";
			RELEASE_URL = RELEASE_URL + "_" + mSimejiCampaignId + ".html";
		}
		webview.loadUrl(RELEASE_URL);
		UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_REWARD_WEBSITE_OPEN_COUNT);

        webview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            finish();
                            break;
                    }
                }
                // Returning true consumes every key the WebView receives, not only back.
                return true;
            }
        });
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
	class JSHandler {
		@JavascriptInterface
		public void openAdPage() {
            if (NetUtil.isAvailable()) {
				UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_REWARD_WEBSITE_BUTTON_CLICK_COUNT);
                RewardAdsUtils.openADLink(getApplicationContext() , false , mSimejiCampaignId);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.disable_network), Toast.LENGTH_SHORT).show();
            }
            // Runs in both branches, so the screen closes even when no ad link was opened.
            finish();
		}
	}

    private static final String TAG = "RewardAdsUtils";

	public static final String BUNDLE_KEY_SIMEJI_CAMPAIGN_ID = "BUNDLE_KEY_SIMEJI_CAMPAIGN_ID";
	private String mSimejiCampaignId = "";
}
