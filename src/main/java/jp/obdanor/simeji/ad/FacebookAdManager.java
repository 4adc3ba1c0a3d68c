/*
 * Facebook ad manager. createSimejiAd wraps a banner AdView or a NativeAd in a FacebookAd. loadAd
 * either hands over a cached ad that has not expired or queues a LoadAdTask through
 * AsyncTaskManager. Banners take their size from setAdSize, which therefore has to be called
 * before a banner is created.
 */
package jp.obdanor.simeji.ad;

import android.content.Context;

import com.talrabex.android.input.riyu.App;
import com.facebook.ads.Ad;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;

import jp.obdanor.simeji.AsyncTaskManager;
import jp.obdanor.simeji.ad.utils.AdCategory;
import jp.obdanor.simeji.ad.utils.FacebookAd;
import jp.obdanor.simeji.ad.utils.SimejiAd;

/**
 * 处理FB广告
 */
public class FacebookAdManager extends AbstractAdManager {

    private AdSize mSize;

    public FacebookAdManager() {
        super();
    }

    @Override
    public void setAdSize(AdSize size) {
        mSize = size;
    }

    /**
     * 创建简易喵对象
     *
     * @param categoryPos
     * @param adType
     * @param placementId
     */
    @Override
    public SimejiAd createSimejiAd(Context context, int categoryPos, int adType, String placementId, int type) {
        Ad ad = null;
        SimejiAd simejiAd = null;
        // Null comes back when placementId is null, when the category is not TYPE_ITEM_FB_AD, or,
        // further down, when adType matches neither FB type.
        if (placementId == null || categoryPos != AdCategory.TYPE_ITEM_FB_AD) {
            return simejiAd;
        }
        if (adType == FacebookAd.TYPE_FB_BANNER_AD) {
            // mSize is passed as it is and stays null if setAdSize was never called.
            ad = new AdView(context, placementId, mSize);
        } else if (adType == FacebookAd.TYPE_FB_NATIVE_AD) {
            ad = new NativeAd(context, placementId);
        }
        if (ad != null){
            simejiAd = new FacebookAd(ad, categoryPos, adType, placementId, type);
        }

        return simejiAd;
    }

    @Override
    public void loadAd(final String placementId, final int index, final int adType, final int adCategory) {
        // 缓存中有未超时的广告则直接使用
        if (mSimejiAdInventory != null && mSimejiAdInventory.hasSimejiAd(placementId) && !hasAdTimeoout(mSimejiAdInventory.getSimejiAd(placementId))) {
            SimejiAd simejiAd = mSimejiAdInventory.getSimejiAd(placementId);
            // The ad is delivered at once on the calling thread with index, not adCategory.
            // mLoadedAdCompleteListener must be set, since it is called without a null check.
            mLoadedAdCompleteListener.addAdIntoApp(simejiAd, index);
        } else {
            final LoadAdTask loadAdTask = new LoadAdTask(App.instance, this, placementId, adType, adCategory, index, mSimejiAdListener);
            // The task is queued under placementId, and run() starts it when AsyncTaskManager
            // executes that entry.
            AsyncTaskManager.getInstance().push(placementId, loadAdTask, new AsyncTaskManager.IAsyncTaskExecute() {
                @Override
                public void run() {
                    loadAdTask.execute();
                }
            });
        }
    }
}
