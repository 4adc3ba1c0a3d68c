/*
 * Base class for the ad-network managers. Subclasses create SimejiAd objects and load them. This
 * class holds the cache object from SimejiAdInventory.getInstance(), the two listeners and the
 * shared checks. Loaded ads reach the app through LoadedAdCompleteListener. A cached ad counts as
 * fresh for 30 seconds after the time stamped by addAdLasttime.
 */
package jp.obdanor.simeji.ad;

import android.content.Context;
import android.os.Build;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.facebook.ads.AdSize;

import jp.obdanor.simeji.ad.service.SimejiAdManager;
import jp.obdanor.simeji.ad.utils.FacebookAd;
import jp.obdanor.simeji.ad.utils.SimejiAd;
import jp.obdanor.simeji.ad.utils.SimejiAdContent;
import jp.obdanor.simeji.util.NetUtil;

/**
 * 平台广告管理接口
 */
public abstract class AbstractAdManager {

    public FacebookAd mSimejiAd;
    public SimejiAdInventory mSimejiAdInventory;
    public LoadedAdCompleteListener mLoadedAdCompleteListener;
    public SimejiAdListener mSimejiAdListener;

    public AbstractAdManager() {
        mSimejiAdInventory = SimejiAdInventory.getInstance();
    }

    public void clearCache() {
        if (mSimejiAdInventory != null) {
            // Clearing runs only when both the inventory and its static mSimejiAdHashMap are
            // non-null.
            if (SimejiAdInventory.mSimejiAdHashMap != null) {
                mSimejiAdInventory.clearCache();
            }
        }
    }

    public abstract void setAdSize(AdSize size);

    public abstract SimejiAd createSimejiAd(Context context, int categoryPos, int adType, String adPlacement, int adPosition);

    public abstract void loadAd(String placementId, int index, int adType, int adCategory);

    /**
     * Callbacks through which a manager hands loaded ads to the app, removes them, and records ad
     * requests and error codes.
     */
    public interface LoadedAdCompleteListener {
        public void addAdIntoApp(SimejiAd simejiAd, int adCategory);

        public void deleteAdIntoApp(SimejiAd simejiAd, int adCategory);

        public void setUserLogIfExceptions(SimejiAd ad, int code);

        public void setUserLogAdRequest(SimejiAd ad, int type);

    }

    /**
     * 判断简易喵广告是否缓存超时
     *
     * @param adContent
     * @return true表示超时
     */
    @Deprecated
    public boolean hasAdTimeout(SimejiAdContent adContent) {
        long lastTime = System.currentTimeMillis();
        // 30*1000 = 30000 ms, so content stamped 31 s ago gives true and 29 s ago gives false.
        return lastTime - adContent.mTimestamp > 30 * 1000;
    }

    /**
     * 判断广告缓存是否超时
     *
     * @param ad
     * @return true表示超时
     */
    public boolean hasAdTimeoout(SimejiAd ad) {
        long lastTime = System.currentTimeMillis();
        // A null ad counts as expired. Otherwise the same 30 s rule applies to ad.time, which
        // addAdLasttime sets.
        return ad == null || lastTime - ad.time > 30 * 1000;
    }

    public void setSimejiAdListener(SimejiAdListener simejiAdListener) {
        this.mSimejiAdListener = simejiAdListener;
    }

    public void setLoadedAdCompleteListener(LoadedAdCompleteListener loadedAdCompleteListener) {
        this.mLoadedAdCompleteListener = loadedAdCompleteListener;
    }

    public boolean ifCanLoadAd(String key, boolean value) {
        // All five checks must pass: network available, isHasInstalledFB, AdFilterHelper.canShow,
        // the preference lookup for key, and SDK_INT > 8 (API 9 or newer). A single false blocks
        // loading.
        return NetUtil.isAvailable() && SimejiAdManager.getInstance().isHasInstalledFB()
                && AdFilterHelper.getInstance().canShow() && SimejiPreference.load(App.instance, key, value, true)
                && Build.VERSION.SDK_INT > 8;
    }

    public void addAdLasttime(SimejiAd ad) {
        long lasttime = System.currentTimeMillis();
        // This stamp is what hasAdTimeoout measures against.
        ad.setTime(lasttime);
    }

    public void addSimejiAdCache(SimejiAd exchangAd) {
        mSimejiAdInventory.addSimejiAd(exchangAd);
    }
}
