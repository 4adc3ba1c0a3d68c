/*
 * Shared base for ad providers: each one creates its own FacebookAdManager and registers itself as
 * its listener, so load, click and error callbacks reach the subclass. It also keeps the placement
 * id, type, category and reload flag that subclasses pass on.
 */
package jp.obdanor.simeji.ad.provider;

import android.support.annotation.Nullable;

import jp.obdanor.simeji.ad.AbstractAdManager;
import jp.obdanor.simeji.ad.FacebookAdManager;
import jp.obdanor.simeji.ad.SimejiAdListener;

public abstract class AbstractAdProvider extends SimejiAdListener implements IAdProvider {

    protected AbstractAdManager mAdManager;
    protected String mAdId;
    protected int mAdType;
    protected int mAdCategory;

    protected boolean mCanLoad = true;

    public AbstractAdProvider(@Nullable String placeId, int adType, int category, boolean canLoadAgain) {
        if (mAdManager == null) {
            mAdManager = new FacebookAdManager();
        }
        mAdManager.setSimejiAdListener(this);
        mAdId = placeId;
        mAdType = adType;
        mAdCategory = category;
        mCanLoad = canLoadAgain;
    }

    @Override
    public AbstractAdManager getAdManager() {
        return mAdManager;
    }

    @Override
    public boolean canProvideAd() {
        // Both the load decision and the reload flag go to the manager, along with the current
        // placement id.
        return mAdManager != null && mAdManager.ifCanLoadAd(mAdId, mCanLoad);
    }

}
