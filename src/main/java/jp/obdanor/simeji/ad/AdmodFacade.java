/*
 * Wraps a single AdMob AdView for a medium-rectangle slot. canShow gates it, initAds creates the
 * view and starts a load, and getView returns it, or null before initAds. The caller tracks
 * progress through setLoadStatus and getLoadStatus.
 */
package jp.obdanor.simeji.ad;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jp.obdanor.simeji.util.NetUtil;

public class AdmodFacade {

    public static final String ADMOD_SKINSTORE_FIRST_IN_ID = "YOUR_ADMOB_AD_UNIT_ID";

    public static final int LOAD_SUCCESS = 0;
    public static final int LOAD_FAIL = 1;
    public static final int LOADING = 2;

    private AdView mAdView;
    private boolean mLoadFail = false;
    /**
     * -1 until a status is set; after that it holds whichever of LOAD_SUCCESS, LOAD_FAIL or
     * LOADING the caller passed.
     */
    private int mLoadStatus = -1;

    public boolean canShow() {
        // This is the same gate as AbstractAdManager.ifCanLoadAd without the isHasInstalledFB
        // check, with a fixed preference key.
        return NetUtil.isAvailable() && AdFilterHelper.getInstance().canShow()
                && SimejiPreference.load(App.instance, "key_server_admod_skinstore_first_in", false, true)
                && Build.VERSION.SDK_INT > 8;
    }

    public void initAds(Context context, AdListener adListener) {
        mAdView = new AdView(context);
        // MEDIUM_RECTANGLE is 300x250 dp. Load success or failure is reported only through the
        // adListener passed in.
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdView.setAdUnitId(ADMOD_SKINSTORE_FIRST_IN_ID);
        mAdView.setAdListener(adListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    public View getView() {
        return mAdView;
    }

    public void setLoadStatus(int status) {
        mLoadStatus = status;
    }

    public int getLoadStatus() {
        return mLoadStatus;
    }

}
