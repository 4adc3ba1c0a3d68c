/*
 * Serves Facebook native ads for one placement id. The constructor creates the NativeAd and reads
 * the placement's on/off switch; filter decides whether to request, loadAd starts the request and
 * routes its outcome to the registered load and click events, buildAdView fills a layout chosen
 * per placement, showAd binds it for interaction, and releaseAd frees it. Events must be
 * registered before loadAd's callbacks fire to be reached.
 */
package jp.obdanor.simeji.ad.mobula;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import jp.obdanor.simeji.ad.AdFilterHelper;
import jp.obdanor.simeji.ad.service.SimejiAdManager;
import jp.obdanor.simeji.ad.service.SimejiAdQueue;
import jp.obdanor.simeji.util.DensityUtil;
import jp.obdanor.simeji.util.NetUtil;

public class MobulaAdProvider extends AbstractAdProvider {

    /**
     * Placement id, one of the MobulaUtils MID_ values; it picks the Facebook id, switch key,
     * layout and log counters.
     */
    private int mAdMid;
    private Context mContext;
    private NativeAd nativeAd;
    private View mView;
    private IAdEvent mLoadedEvent;
    private IAdEvent mClickEvent;
    /**
     * Per-placement switch read in the constructor; filter refuses to show while it is false.
     */
    private boolean mFlag = true;

    public MobulaAdProvider(Context context, int mid) {
        mContext = context;
        mAdMid = mid;
        // Created with the application instance, not the given context; an id outside the known
        // five gets getFacebookId's unmatched result.
        nativeAd = new NativeAd(App.instance, MobulaUtils.getFacebookId(mid));
        initDefaultFlag();
    }

    private void initDefaultFlag() {
        mFlag = true;
        // Only the panel, AA and setting placements have a stored switch; search, toolbox and any
        // other id stay true.
        switch (mAdMid) {
            case MobulaUtils.MID_PANNEL:
                mFlag = SimejiPreference.load(App.instance, MobulaUtils.SW_KEY_PANNEL, mFlag, true);
                break;
            case MobulaUtils.MID_AA:
                mFlag = SimejiPreference.load(App.instance, MobulaUtils.SW_KEY_AA, mFlag, true);
                break;
            case MobulaUtils.MID_SETTING:
                mFlag = SimejiPreference.load(App.instance, MobulaUtils.SW_KEY_SETTING, mFlag, true);
                break;
        }
        // Also copies the stored installed flag, default true, into the shared ad manager that
        // filter consults.
        SimejiAdManager.getInstance().setHasInstalledFB(SimejiPreference.getBooleanPreference(App.instance, "key_fb_installed", true));
    }

    @Override
    public void registLoadedEvent(IAdEvent event) {
        mLoadedEvent = event;
    }

    @Override
    public void registClickEvent(IAdEvent event) {
        mClickEvent = event;
    }

    @Override
    public boolean filter() {
        // Passes only when the id is above 10000, the request-time check allows it, the API level
        // is above 8, the network is up, the installed flag is set, the shared filter allows
        // showing, and the switch is on; only a request-time rejection is logged.
        if (mAdMid > 10000) {
            if (!SimejiAdQueue.getInstance().requestTimeFilter(mAdMid)) {
                Logging.D("AD", "requestTimeFilter false, placeId=" + mAdMid);
            } else if (Build.VERSION.SDK_INT > 8 && NetUtil.isAvailable()) {
                if (SimejiAdManager.getInstance().isHasInstalledFB()) {
                    if (AdFilterHelper.getInstance().canShow()) {
                        if (mFlag) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see jp.obdanor.simeji.ad.mobula.AbstractAdProvider#loadAd()
     */
    @Override
    public void loadAd() {
        // An already loaded ad is destroyed and replaced so every call requests a fresh one; an
        // unloaded instance is reused.
        if (nativeAd != null && nativeAd.isAdLoaded()) { // 强制重新加载
            releaseAd();
            nativeAd = new NativeAd(App.instance, MobulaUtils.getFacebookId(mAdMid));
        }
        Logging.D("AD", "MobulaAdProvider loadAd:" + mAdMid);
        try {
            nativeAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded(Ad ad) {
                    if (mLoadedEvent != null) {
                        mLoadedEvent.event(ad);
                    }
                    // Cleared after a success so the load event fires once per registration; an
                    // error keeps it, so a retry still reports.
                    mLoadedEvent = null;
                    MobulaUtils.fillLog(mAdMid);
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    if (mLoadedEvent != null) {
                        // Null tells the caller the load failed.
                        mLoadedEvent.event(null);
                    }
                    MobulaUtils.errorLog(mAdMid, error);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    if (mClickEvent != null) {
                        mClickEvent.event(ad);
                    }
                    MobulaUtils.clickLog(mAdMid);
                }
            });
            nativeAd.loadAd();
            // Recorded, with the request count, only when loadAd did not throw.
            SimejiAdQueue.getInstance().setRequestTime(mAdMid);
            MobulaUtils.requestLog(mAdMid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View buildAdView() {
        AdViewBuilder builder = new AdViewBuilder();
        int layoutId = R.layout.fb_native_ad_for_default_view;
        // Zero lets the builder use the full screen width; AA uses screen width minus 16 dp, so on
        // a 1080 px screen where 16 dp is 48 px the cover is 1032 px wide and 1032 / 1.9134616 ≈
        // 539 px tall.
        int imgW = 0;
        switch (mAdMid) {
            case MobulaUtils.MID_SEARCH:
                layoutId = R.layout.fb_native_ad_for_search;
                break;
            case MobulaUtils.MID_PANNEL:
                layoutId = R.layout.fb_native_ad_for_panel_item;
                break;
            case MobulaUtils.MID_AA:
                imgW = mContext.getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(mContext, 16.0F);
                layoutId = R.layout.fb_native_ad_for_normal_view;
                break;
            case MobulaUtils.MID_SETTING:
                layoutId = R.layout.fb_native_ad_for_setting_main;
                break;
        }
        builder = builder.from(mContext).setImageWidth(imgW);
        // Only the panel placement shakes its icon, once the icon image has loaded.
        if (mAdMid == MobulaUtils.MID_PANNEL) {
            Animation set = AnimationUtils.loadAnimation(mContext, R.anim.ad_shake_set);
            builder = builder.setIconLoadedAnimation(set);
        }
        builder = builder.inflate(nativeAd, layoutId);
        mView = builder.getView();
        return mView;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public void showAd(View view) {
        try {
            // Any earlier binding is dropped first; an exception here is ignored.
            nativeAd.unregisterView();
        } catch (Exception e) {
        }
        // For a builder wrapper the inner layout is registered, not the overlays; AA also gets a
        // remove overlay, one more on each call.
        if (view instanceof AdViewBuilder.AdView) {
            nativeAd.registerViewForInteraction(((AdViewBuilder.AdView) view).getMainAdView());
            if (mAdMid == MobulaUtils.MID_AA) { // AA广告时添加removeView
                ((AdViewBuilder.AdView) view).addRemoveView();
            }
        } else {
            nativeAd.registerViewForInteraction(view);
        }

        // Counted on every call, even when the same view is shown again.
        MobulaUtils.showLog(mAdMid);
    }

    @Override
    public void releaseAd() {
        // Unbinds then destroys; failures are swallowed, and the field keeps the destroyed
        // instance.
        if (nativeAd != null) {
            try {
                nativeAd.unregisterView();
                nativeAd.destroy();
            } catch (Exception e) {
            }
        }
    }

}
