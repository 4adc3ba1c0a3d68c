/*
 * Shows a native ad in a popup above the keyboard's candidate view while text is entered in the
 * Google search app. A single instance is shared through getInstance. prepareAdsData either reuses
 * an ad view loaded under an hour ago or requests a new one. The load callback builds the view on
 * the main thread, stamps the load time and calls showSearchAds, which builds the popup lazily and
 * puts the ad view inside it. A click on the ad runs release then reload, so the window is
 * dropped, showing is blocked and the next prepare fetches a fresh ad.
 */
package com.talrabex.android.input.riyu.framework.imp.plus;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.AbstractPlus;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.facebook.ads.NativeAd;

import java.util.Date;

import jp.obdanor.simeji.ad.AdFilterHelper;
import jp.obdanor.simeji.ad.mobula.IAdEvent;
import jp.obdanor.simeji.ad.mobula.MobulaAdProvider;
import jp.obdanor.simeji.ad.service.SimejiAdManager;
import jp.obdanor.simeji.ad.ydn.YdnAdFacade;
import jp.obdanor.simeji.logsession.GlobalValueUtils;
import jp.obdanor.simeji.util.Util;

public class SearchAdPlus extends AbstractPlus {

    /**
     * Created lazily by getInstance with double-checked locking.
     */
    private static SearchAdPlus sInstance;

    /**
     * Created on the first prepareAdsData call, and only when SDK_INT is above 8; otherwise it
     * stays null and every prepare call returns early.
     */
    private MobulaAdProvider mAdProvider;

    /**
     * Transparent, non-clickable content of the popup; its single child is replaced with mAdView
     * on each show.
     */
    private LinearLayout mContainer;

    /**
     * Built lazily by showSearchAds; release sets it to null, so the next show builds a new window
     * and container.
     */
    private PopupWindow mSearchAdWindow;

    /**
     * Ad switch read from the preference key_searchads_sw, default true; only the constructor and
     * updateData refresh it.
     */
    private boolean mFlag = true;

    /**
     * Cached ad view; null means the next prepare call must load a new ad.
     */
    private View mAdView;

    /**
     * Gate checked by showSearchAds; prepareAdsData sets it for the search app, release clears it,
     * setShowEnable sets it from outside.
     */
    private boolean canShow = true;

    public void setShowEnable(boolean flag) {
        canShow = flag;
    }

    private SearchAdPlus(IPlusManager manager) {
        super(manager);
        updateData();
    }

    /**
     * Only the first caller's manager is used; later arguments are ignored once the instance
     * exists.
     */
    public static SearchAdPlus getInstance(IPlusManager manager) {
        if (sInstance == null) {
            synchronized (SearchAdPlus.class) {
                if (sInstance == null) {
                    sInstance = new SearchAdPlus(manager);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
    }

    public static final String GOOGLE_SEARCH_PKG = "com.google.android.googlequicksearchbox";

    /**
     * An exact match on the package name; a null name gives false.
     */
    public boolean checkInputInGoogle(String pkgName) {
        if (GOOGLE_SEARCH_PKG.equals(pkgName)) {
            return true;
        }
        return false;
    }

    public void updateData() {
        mFlag = SimejiPreference.getBooleanPreference(getPlusManager().getContext(),
                "key_searchads_sw", true);
    }

    public void prepareAdsData(final String pkgName) {
        if (mAdProvider == null) {
            if (Build.VERSION.SDK_INT > 8) {
                mAdProvider = new MobulaAdProvider(getPlusManager().getContext(),
                        10095);
            } else {
                return;
            }
        }

        // All three must hold: provider present, switch on, and the ad filter helper allowing ads.
        if (mAdProvider != null && mFlag && AdFilterHelper.getInstance().canShow()) {
            if (checkInputInGoogle(pkgName)) {
                // Re-enables showing that an earlier release turned off, so a new search session
                // can show an ad again.
                canShow = true;
                long curTime = new Date().getTime();
                // reuse the loaded ad view for up to one hour
                if (mAdView != null && (curTime - SimejiAdManager.getInstance()
                        .getSearchLoadTime() < 3600000L)) {
                    Logging.D("AD", "prepareAdsData show in cache.");
                    showSearchAds();
                } else {
                    // Dropping the stale view means showSearchAds shows nothing until the new ad
                    // has been built.
                    mAdView = null;
                    Logging.D("AD", "prepareAdsData.");
                    // The request only goes ahead when the provider's filter passes; otherwise
                    // nothing loads and nothing is shown.
                    if (mAdProvider.filter()) {
                        mAdProvider.registLoadedEvent(new IAdEvent() {
                            @Override
                            public void event(Object value) {
                                // Only a NativeAd value counts as a successful load; other values
                                // are ignored.
                                if (value instanceof NativeAd) {
                                    //ad loaded
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        // Posted to the main looper because views and the popup
                                        // must be touched on the UI thread; the provider is
                                        // checked again since it runs later.
                                        public void run() {
                                            if (mAdProvider != null) {
                                                mAdView = mAdProvider.buildAdView();
                                                if (mAdView != null) {
                                                    mAdProvider.showAd(mAdView);
                                                    SimejiAdManager.getInstance().setSearchLoadTime(new Date().getTime());
                                                    showSearchAds();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        mAdProvider.registClickEvent(new IAdEvent() {
                                 @Override
                                 public void event(Object obj) {
                                     // After a click, release hides the window and reload clears
                                     // the view and sets the load time to 0, so the next prepare
                                     // loads a fresh ad.
                                     release();
                                     reload();
                                 }
                             });
                        mAdProvider.loadAd();
                    }
                }
            }
        }
    }

    public void showSearchAds() {
        Logging.D("AD", "showSearchAds ok.");
        Context context = getPlusManager().getContext();
        // Skipped when there is no context, when either wiki panel is showing, or in landscape.
        if (context != null && !WikiPlus.getInstance(getPlusManager()).isShowing() && !WikiDialogPlus.isShowing && !Util.isLand(App.instance)) {
            if (!canShow) {
                Logging.D("AD", "showSearchAds canShow false..");
            } else {
                // Returns so this ad is not stacked over another ad that is already showing.
                if(YdnAdFacade.getInstance().isShowing()){
                    return;
                }
                if (mAdView != null) {
                    // The height comes from the symbol_category_width dimension; the width is the
                    // full screen width.
                    final int adHeight = context.getResources().getDimensionPixelOffset(R.dimen.symbol_category_width);
                    if (mSearchAdWindow == null) {
                        // A view can have only one parent, so the old container is emptied before
                        // mAdView is added to a new one.
                        if (mContainer != null) {
                            mContainer.removeAllViews();
                        }
                        mContainer = new LinearLayout(context);
                        mContainer.setClickable(false);
                        mContainer.setFocusable(false);
                        mContainer.setFocusableInTouchMode(false);
                        mContainer.setBackgroundColor(Color.TRANSPARENT);
                        mContainer.setOrientation(LinearLayout.VERTICAL);
                        mSearchAdWindow = new PopupWindow(mContainer,
                            context.getResources().getDisplayMetrics().widthPixels,
                                adHeight, false);
                    }
                    Logging.D("AD", "mSearchAdWindow ok.");
                    if (mContainer != null) {
                        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        mContainer.removeAllViews();
                        mContainer.addView(mAdView, localLayoutParams);
                    }
                    // Checks the current global app package rather than the name passed to
                    // prepareAdsData, so an ad is only placed while the search app still has
                    // input.
                    if (checkInputInGoogle(GlobalValueUtils.gApp)) {
                        if (mSearchAdWindow.isShowing()) {
                            mSearchAdWindow.update(context.getResources().getDisplayMetrics().widthPixels, adHeight);
                        } else {
                            mSearchAdWindow.setWidth(context.getResources().getDisplayMetrics().widthPixels);
                            mSearchAdWindow.setHeight(adHeight);
                            // Shown through the candidate view's window with a y offset of
                            // -adHeight.
                            mSearchAdWindow.showAtLocation(OpenWnnSimeji.getInstance().getCandidatesViewManager().getCurrentView(), Gravity.NO_GRAVITY, 0, -adHeight);
                        }
                    }
                }
            }
        }
    }

    public boolean isShowing() {
        if (mSearchAdWindow != null && mSearchAdWindow.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Clearing both the view and the load time makes the next prepareAdsData call take the load
     * branch.
     */
    public void reload() {
        mAdView = null;
        SimejiAdManager.getInstance().setSearchLoadTime(0);
    }

    /**
     * The window is discarded, not just hidden; showing stays off until prepareAdsData runs for
     * the search app or setShowEnable(true) is called.
     */
    public void release() {
        if (mSearchAdWindow != null) {
            if (mSearchAdWindow.isShowing()) {
                mSearchAdWindow.dismiss();
            }
            mSearchAdWindow = null;
        }
        canShow = false;
    }
}
