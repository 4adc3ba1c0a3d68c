/*
 * Loads a control panel ad and sends the results to the TextCandidatesViewManager given at
 * construction. A successful load adds the ad at its index, an error deletes it, and a click
 * records a count and the click hour. A per-placement time filter from SimejiAdQueue gates
 * loading. When the filter refuses, or there is no manager, the manager cache is cleared instead.
 * The view manager is also set as the manager's loaded-ad-complete listener.
 */
package jp.obdanor.simeji.ad.provider;

import android.content.Context;

import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

import jp.obdanor.simeji.ad.SceneFacade;
import jp.obdanor.simeji.ad.service.SimejiAdQueue;
import jp.obdanor.simeji.ad.service.SimejiAdUtils;
import jp.obdanor.simeji.ad.utils.SimejiAd;
import jp.co.cymera.openwnn.TextCandidatesViewManager;

public class ControlPanelAdProvider extends AbstractAdProvider {

    private TextCandidatesViewManager mTextCandidatesViewManager;

    public ControlPanelAdProvider(String placeId, int adType, int category, TextCandidatesViewManager manager) {
        // Passing false as canLoadAgain makes mCanLoad start false for canProvideAd.
        super(placeId, adType, category, false);
        mTextCandidatesViewManager = manager;
        mAdManager.setLoadedAdCompleteListener(manager);
    }

    @Override
    public void registerAdIntoApp() {
        // A false filter result means this placement may not be requested now, so the cache is
        // cleared instead of loading.
        if (!SimejiAdQueue.getInstance().requestTimeFilter(mAdId)) {
            Logging.D("AD", "requestTimeFilter false,(ControlPanelAdProvider) placeId=" + mAdId);
            unregisterAdIntoApp();
        } else {
            if (mAdManager != null) {
                mAdManager.loadAd(mAdId, -1, mAdType, mAdCategory);
            } else {
                unregisterAdIntoApp();
            }
        }
    }

    @Override
    public void unregisterAdIntoApp() {
        if (mAdManager != null) {
            mAdManager.clearCache();
        }
    }

    @Override
    public void setParams(int index) {

    }

    @Override
    public void setCanloadAgain(SimejiAd.SimejiAdStatus status) {

    }

    @Override
    public void onAdClicked(Ad ad) {
        Logging.D("SimejiAd", "controlpanel ad clicked");
        super.onAdClicked(ad);
        if(mTextCandidatesViewManager != null) {
            Context context = mTextCandidatesViewManager.getOpenWnn().getApplicationContext();
            UserLog.addCount(context, UserLog.INDEX_CONTROLPANEL_FB_AD_CLICK);
            // hours since the epoch
            int hour = (int) (System.currentTimeMillis() / (1000 * 60 * 60));
            // Example: at 7,200,000 ms the saved value is 2. Integer division truncates, so every
            // click within the same hour stores the same number.
            SimejiPreference.save(context, "key_ad_controlpannel_clicked_time_hour", hour);
            SceneFacade.getInstance().resetMaxData();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Logging.D("SimejiAd", "controlpanel load successfully");
        super.onAdLoaded(ad);

        if(mAdManager != null && mSimejiAd != null) {
            // mSimejiAd is the inherited field, read after the superclass handler has run, and it
            // is inserted at its own mIndex.
            mTextCandidatesViewManager.addAdIntoApp(mSimejiAd, mSimejiAd.mIndex);
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Logging.D("SimejiAd", "controlpanel load error" + error.getErrorCode());
        SimejiAdUtils.logAdError(error, mAdId);
        super.onError(ad, error);

        // This runs after the error is logged and the inherited handler has run, with a null ad
        // and index -1.
        mTextCandidatesViewManager.deleteAdIntoApp(null, -1);

    }

    @Override
    public void setAdCategory(int category) {
    }

}
