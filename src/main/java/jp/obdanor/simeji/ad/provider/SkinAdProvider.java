/*
 * Loads native ads for the skin store fragment, one placement at a time. setParams picks the
 * placement id, log label, insert index and reload flag from one of four type constants, and
 * registerAdIntoApp then loads with those values. isLoadAgain keeps a single load running, and the
 * loaded and error callbacks reset it. A loaded ad is handed to the fragment at its index.
 * canProvideAd adds a fragment check and an installed-package check to the base test.
 */
package jp.obdanor.simeji.ad.provider;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.util.Logging;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

import jp.obdanor.simeji.ad.service.SimejiAdUtils;
import jp.obdanor.simeji.ad.utils.FacebookAd;
import jp.obdanor.simeji.ad.utils.SimejiAd;
import jp.obdanor.simeji.skin.SkinStoreFragment;
import jp.obdanor.simeji.util.UserLogIntent;

public class SkinAdProvider extends AbstractAdProvider {

    public static final String TAG = "SkinAdProvider";

    /**
     * These are the type codes that setParams accepts.
     */
    public static final int TYPE_SKIN_FIRST_IN = 0;
    public static final int TYPE_SKIN_HEAD = 1;
    public static final int TYPE_SKIN_CHILD = 2;
    public static final int TYPE_SKIN_SHARED = 3;

    private int mType;

    private SkinStoreFragment mSkinStoreFragment;
    private String mAdStr;
    private int mIndex;

    private SimejiAd.SimejiAdStatus isLoadAgain = SimejiAd.SimejiAdStatus.NOT_LOADING;

    public SkinAdProvider(int category, SkinStoreFragment fragment) {
        // The ad type is always native, and mAdId stays null until setParams sets it.
        super(null, FacebookAd.TYPE_FB_NATIVE_AD, category, true);
        mSkinStoreFragment = fragment;
        mAdManager.setLoadedAdCompleteListener(fragment);
    }

    @Override
    public void onAdClicked(Ad ad) {
        Logging.D(TAG, mAdStr + "ad click");
        UserLogIntent.sendUserLogItentByBroadcast(App.instance, 714);
        super.onAdClicked(ad);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Logging.D("SimejiAd", mAdStr + " load succussfully");
        super.onAdLoaded(ad);
        isLoadAgain = SimejiAd.SimejiAdStatus.NOT_LOADING;
        if (mSimejiAd != null && mAdManager != null && mSkinStoreFragment != null) {
            mSkinStoreFragment.addAdIntoApp(mSimejiAd, mSimejiAd.mIndex);
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Logging.D(TAG, mAdStr + " load error " + error.getErrorCode());
        super.onError(ad, error);
        isLoadAgain = SimejiAd.SimejiAdStatus.NOT_LOADING;
    }

    @Override
    public void setParams(int index) {
        mType = index;
        // mCanLoad is reset to true on every call, so only TYPE_SKIN_CHILD ends with false. An
        // unknown index keeps the previous id, label and index but still sets mCanLoad to true.
        mCanLoad = true;
        switch (index) {
            case TYPE_SKIN_FIRST_IN:
                mAdId = "YOUR_PLACEMENT_ID_SKIN_HOME";
                mAdStr = "skin_home";
                mIndex = -1;
                break;
            case TYPE_SKIN_HEAD:
                mAdId = "YOUR_PLACEMENT_ID_SKIN_HEAD";
                mAdStr = "skin_head";
                mIndex = -1;
                break;
            case TYPE_SKIN_CHILD:
                mAdId = "YOUR_PLACEMENT_ID_SKIN_CHILD";
                // Child ads are inserted at index 3, while the other types pass -1.
                mIndex = 3;
                mAdStr = "skin_child";
                mCanLoad = false;
                break;
            case TYPE_SKIN_SHARED:
                mAdId = "YOUR_PLACEMENT_ID_SKIN_SHARE";
                mAdStr = "share";
                mIndex = -1;
                break;
        }
    }

    @Override
    public void registerAdIntoApp() {
        // A second call while LOADING does not load. It runs unregisterAdIntoApp instead, which
        // sets NOT_LOADING, so the call after that can load even if the first request has not
        // answered.
        if (isLoadAgain.equals(SimejiAd.SimejiAdStatus.NOT_LOADING)) {
            isLoadAgain = SimejiAd.SimejiAdStatus.LOADING;
            mAdManager.loadAd(mAdId, mIndex, FacebookAd.TYPE_FB_NATIVE_AD, mAdCategory);
        } else {
            unregisterAdIntoApp();
        }
    }

    @Override
    public void unregisterAdIntoApp() {
        // This only resets the guard and leaves the manager cache alone.
        isLoadAgain = SimejiAd.SimejiAdStatus.NOT_LOADING;
    }

    @Override
    public void setCanloadAgain(SimejiAd.SimejiAdStatus status) {
        isLoadAgain = status;
    }

    @Override
    public void setAdCategory(int category) {
    }

    @Override
    public boolean canProvideAd() {
        // The checks short-circuit in order, so a null fragment skips both the manager query and
        // the package check.
        return mSkinStoreFragment != null && super.canProvideAd() && SimejiAdUtils.isInstall(App.instance, "com.facebook.katana");
    }
}
