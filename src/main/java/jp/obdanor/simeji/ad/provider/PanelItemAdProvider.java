/*
 * Loads panel-item ads for the keyboard behind-panel layout, with mStatus letting only one load
 * run at a time. registerAdIntoApp starts a load only from NOT_LOADING and switches to LOADING.
 * Both onAdLoaded and onError set NOT_LOADING again, so the next call can load. A call made while
 * a load is running only clears the manager cache. A click adds a general count plus an A or B
 * count, chosen from a stored preference.
 */
package jp.obdanor.simeji.ad.provider;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.kbd.behindpanel.KeyboardBehindPannelLayout;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

import jp.obdanor.simeji.ad.utils.SimejiAd;

public class PanelItemAdProvider extends AbstractAdProvider {

    private KeyboardBehindPannelLayout mKeyboardBehindPannelLayout;

    private SimejiAd.SimejiAdStatus mStatus;

    public PanelItemAdProvider(String placeId, int adType, int category, KeyboardBehindPannelLayout layout) {
        // Passing true as canLoadAgain makes mCanLoad start true.
        super(placeId, adType, category, true);
        mKeyboardBehindPannelLayout = layout;
        mStatus = SimejiAd.SimejiAdStatus.NOT_LOADING;
    }

    @Override
    public void setCanloadAgain(SimejiAd.SimejiAdStatus status) {
        // Callers can force the guard state. Setting LOADING blocks further loads until a callback
        // or another call resets it.
        mStatus = status;
    }

    @Override
    public void setParams(int index) {
    }

    @Override
    public void registerAdIntoApp() {
        if (mAdManager != null && mStatus.equals(SimejiAd.SimejiAdStatus.NOT_LOADING)) {
            mStatus = SimejiAd.SimejiAdStatus.LOADING;
            mAdManager.loadAd(mAdId, -1, mAdType, mAdCategory);
        }else {
            unregisterAdIntoApp();
        }
    }

    @Override
    public void unregisterAdIntoApp() {
        if (mAdManager != null) {
            mAdManager.clearCache();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        Logging.D("SimejiAd", "panel_item ad clicked");

        UserLog.addCount(App.instance, UserLog.INDEX_PANEL_ITEM_FB_AD_CLICK);
        if (mKeyboardBehindPannelLayout != null) {
            int adForServer = SimejiPreference.getIntPreference(mKeyboardBehindPannelLayout.getContext(), "key_server_ad_panel_anime", 0);
            // The preference defaults to 0, so anything other than a stored 1 counts as A. The
            // split is skipped when the layout is null.
            if (adForServer == 1) {
                UserLog.addCount(UserLog.INDEX_AD_PANEL_CLICK_B);
            } else {
                UserLog.addCount(UserLog.INDEX_AD_PANEL_CLICK_A);
            }
        }
        // The superclass handler runs after the counts here, while the load and error callbacks
        // call it first.
        super.onAdClicked(ad);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Logging.D("SimejiAd", "panel_item load successfully");
        super.onAdLoaded(ad);
        mStatus = SimejiAd.SimejiAdStatus.NOT_LOADING;

        if(mAdManager != null && mSimejiAd != null) {
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Logging.D("SimejiAd", "panel_item load error" + error.getErrorCode());
        super.onError(ad, error);
        mStatus = SimejiAd.SimejiAdStatus.NOT_LOADING;
    }

    @Override
    public void setAdCategory(int category) {
    }

}
