/*
 * Loads native ads for the symbol panel's root layout, with the constructor choosing the placement
 * by passing a numeric index to setParams. isLoadAgain is a public guard: registerAdIntoApp sets
 * it to LOADING when a load starts, and the loaded and error callbacks set NOT_LOADING again.
 * unregisterAdIntoApp clears the cache and also resets the guard.
 */
package jp.obdanor.simeji.ad.provider;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.symbol.SymbolRootLayout;
import com.talrabex.android.input.riyu.util.Logging;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

import jp.obdanor.simeji.ad.utils.FacebookAd;
import jp.obdanor.simeji.ad.utils.SimejiAd;
import jp.obdanor.simeji.util.Util;

public class SymbolAdProvider extends AbstractAdProvider {

    private int mType;

    public SimejiAd.SimejiAdStatus isLoadAgain = SimejiAd.SimejiAdStatus.NOT_LOADING;

    private SymbolRootLayout mRootView;
    private String mAdStr;

    public SymbolAdProvider(SymbolRootLayout rootLayout, int index, int category) {
        // The false canLoadAgain value is immediately overwritten by setParams.
        super(null, FacebookAd.TYPE_FB_NATIVE_AD, category, false);
        mRootView = rootLayout;
        setParams(index);
    }

    @Override
    public void onAdClicked(Ad ad) {
        Logging.D("SimejiAd", mAdStr + "ad clicked");
        super.onAdClicked(ad);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Logging.D("SimejiAd", mAdStr + "load successfully");
        super.onAdLoaded(ad);
        isLoadAgain = SimejiAd.SimejiAdStatus.NOT_LOADING;
        if (mSimejiAd != null && mAdManager != null && mRootView != null) {

        }

    }

    @Override
    public void onError(Ad ad, AdError error) {
        Logging.D("SimejiAd", mAdStr + "load error " + error.getErrorCode());
        super.onError(ad, error);
        isLoadAgain = SimejiAd.SimejiAdStatus.NOT_LOADING;
    }

    @Override
    public void setParams(int index) {
        mType = index;
        // Index 4 is the only case that allows a reload, and for 1 and 2 mCanLoad stays false. Any
        // other index, when called from the constructor, leaves mAdId and mAdStr null, so the log
        // lines print "null".
        mCanLoad = false;
        switch (index) {
            case 1:
                mAdId = "YOUR_PLACEMENT_ID_SYMBOL_KAOMOJI";
                mAdStr = "symbol_kaomoji";
                break;
            case 2:
                mAdId = "YOUR_PLACEMENT_ID_SYMBOL_EMOJI";
                mAdStr = "symbol_emoji";
                break;
            case 4:
                mAdId = "YOUR_PLACEMENT_ID_AA_HISTORY";
                mAdStr = "aa_history";
                mCanLoad = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void registerAdIntoApp() {
        // Loads only when idle, allowed by canProvideAd, not in landscape, and the type is not 3;
        // otherwise, unless a load is in progress, state is reset through unregisterAdIntoApp.
        if (mAdManager != null
                && isLoadAgain.equals(SimejiAd.SimejiAdStatus.NOT_LOADING)
                && canProvideAd()
                && !Util.isLand(App.instance)
                && mType != 3) {
            isLoadAgain = SimejiAd.SimejiAdStatus.LOADING;
            // mType doubles as the index argument of loadAd.
            mAdManager.loadAd(mAdId, mType, FacebookAd.TYPE_FB_NATIVE_AD, mAdCategory);
        } else if (!isLoadAgain.equals(SimejiAd.SimejiAdStatus.LOADING)) {
            // Example: in landscape with NOT_LOADING, the call clears the cache. With LOADING it
            // does nothing, so the running load is kept.
            unregisterAdIntoApp();
        }
    }

    @Override
    public void unregisterAdIntoApp() {
        if (mAdManager != null) {
            mAdManager.clearCache();
        }
        // The guard is reset after clearing so that a later registerAdIntoApp can start a new
        // load.
        isLoadAgain = SimejiAd.SimejiAdStatus.NOT_LOADING;
    }


    @Override
    public void setCanloadAgain(SimejiAd.SimejiAdStatus status) {
        // Callers can force LOADING to block loads until a callback or unregister resets it.
        isLoadAgain = status;
    }

    @Override
    public void setAdCategory(int category) {
    }
}
