/*
 * Keeps process-wide ad state in one lazily created instance: a cached control placement id read
 * from preferences, click listeners keyed by placement id, whether the Facebook app was found
 * installed, and a search load timestamp. SimejiAdUtils.updateFbDataByPlaceId writes the installed
 * flag here and looks up the listener for a placement id when its ad is clicked, so a listener
 * must be registered before the click for it to run. It also builds the native ad view shown in
 * dialogs.
 */
package jp.obdanor.simeji.ad.service;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.facebook.ads.NativeAd;

import java.util.HashMap;
import java.util.Map;

import jp.obdanor.simeji.ad.utils.SimejiAd;
import jp.obdanor.simeji.ad.utils.SimejiAdViewBuilder;
import jp.obdanor.simeji.util.DensityUtil;
import jp.obdanor.simeji.widget.SimejiAdView;

public class SimejiAdManager {

    private static SimejiAdManager _instance = null;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized SimejiAdManager getInstance() {
        if (_instance == null) {
            _instance = new SimejiAdManager();
        }
        return _instance;
    }

    private String mCtrlPlaceId = null;
    private SimejiAdView mSettingAdView = null;

    private SimejiAdManager() {
    }

    /**
     * Reads the preference only on the first call or when reload is true; otherwise the cached
     * value is returned, so a changed preference is seen only after a reload.
     */
    public String getCtrlPlaceId(boolean reload) {
        if (mCtrlPlaceId == null || reload) {
            mCtrlPlaceId = SimejiPreference.getPreference(App.instance,
                    "ad_pmid_ctrl",
                    "YOUR_FB_PLACEMENT_ID_SEARCH");
        }
        return mCtrlPlaceId;
    }

    private Map<String, View.OnClickListener> adsClickMap = new HashMap<>();

    /**
     * A null or empty id is ignored; registering again under the same id replaces the earlier
     * listener.
     */
    public void setOnClickListener(String plaecId, View.OnClickListener listener) {
        if (adsClickMap == null) {
            adsClickMap = new HashMap<>();
        }
        if (!TextUtils.isEmpty(plaecId)) {
            adsClickMap.put(plaecId, listener);
        }
    }

    public View.OnClickListener getOnClickListener(String plaecId) {
        if (adsClickMap == null || TextUtils.isEmpty(plaecId)) {
            return null;
        }
        return adsClickMap.get(plaecId);
    }

    public void removeOnClickListener(String plaecId) {
        if (adsClickMap == null || TextUtils.isEmpty(plaecId)) {
            return;
        }
        adsClickMap.remove(plaecId);
    }

    public SimejiAdView getSimejiAdDialogView(SimejiAd simejiAd, int adCoverWidth, View.OnClickListener onClickListener) {
        if (simejiAd == null) {
            return null;
        }
        DisplayMetrics dm = App.instance.getResources().getDisplayMetrics();
        // A width of zero or less means the screen width less 16 dp; for example, on a 1080 px
        // wide screen where 16 dp converts to 48 px, the cover is 1032 px.
        if (adCoverWidth <= 0) {
            //左右间距各8
            adCoverWidth = dm.widthPixels - DensityUtil.dp2px(App.instance, 16);
        }
        return new SimejiAdViewBuilder(App
                .instance)
                .buildSimejiAdView(simejiAd, R.layout.fb_native_ad_for_normal_view)
                .setAdCoverWidth(adCoverWidth)
                .setAdRemoveIconVisible(false)
                .setAdCloseVisible(true, onClickListener)
                .setAdSoicalVisible(false)
                .returnSimejiAdView();
    }

    /**
     * Starts true and is changed only by the install check in updateFbDataByPlaceId, so it reads
     * true until that check has run.
     */
    private boolean hasInstalledFB = true;

    public boolean isHasInstalledFB() {
        return hasInstalledFB;
    }

    public void setHasInstalledFB(boolean hasInstalledFB) {
        this.hasInstalledFB = hasInstalledFB;
    }

    private long searchLoadTime;

    public long getSearchLoadTime() {
        return searchLoadTime;
    }

    public void setSearchLoadTime(long currentTime) {
        this.searchLoadTime = currentTime;
    }

    class FBNativeAdsManager {
        long updatetime;
        NativeAd ad;
    }
}
