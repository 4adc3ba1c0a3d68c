/*
 * Provider for a settings-screen ad. It never starts a load itself, because registerAdIntoApp is
 * empty, and its callbacks only log a click and pass on to the superclass handlers.
 */
package jp.obdanor.simeji.ad.provider;

import com.talrabex.android.input.riyu.util.Logging;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

import jp.obdanor.simeji.ad.utils.SimejiAd;
import jp.obdanor.simeji.newsetting.SettingMainActivity;

public class SettingMainAdProvider extends AbstractAdProvider {

    public SettingMainAdProvider(SettingMainActivity activity, String placeId, int adType, int category) {
        // Passing true as canLoadAgain sets mCanLoad for canProvideAd.
        super(placeId, adType, category, true);
    }

    @Override
    public void setCanloadAgain(SimejiAd.SimejiAdStatus status) {

    }

    @Override
    public void setParams(int index) {

    }

    @Override
    public void registerAdIntoApp() {

    }

    @Override
    public void unregisterAdIntoApp() {
        // Unregistering only clears the manager's cache.
        if (mAdManager != null) {
            mAdManager.clearCache();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        Logging.D("SimejiAd", "setting ad clicked");
        super.onAdClicked(ad);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        super.onAdLoaded(ad);
    }

    @Override
    public void onError(Ad ad, AdError error) {
        super.onError(ad, error);
    }

    @Override
    public void setAdCategory(int category) {
    }
}
