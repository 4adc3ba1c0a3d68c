/*
 * Shows an ad slot as a behind-panel item. It starts with a loading label and a sliding front
 * background. A view passed to updateView replaces the inflated layout if it arrives before the
 * first getView. initImobileView places an AdIconView in the imbicon container and requests an ad.
 * On success it copies the ad's text into the label and schedules a shake or expand animation. On
 * failure it hides that container and falls back to NendAdFacade through initNendAdView, or shows
 * a no-signal state. All steps share the cached view's ViewHolder through viewRef, plus the
 * mIsFbAd flag. close() stops both ad sources.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel.item;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;
import com.facebook.ads.NativeAd;

import java.lang.ref.WeakReference;

import jp.obdanor.simeji.ad.NendAdFacade;
import jp.obdanor.simeji.ad.utils.AdStaticsLog;
import jp.obdanor.simeji.image.ImageAsyncTask;
import jp.obdanor.simeji.util.DensityUtil;
import jp.co.imobile.android.AdIconView;
import jp.co.imobile.android.AdIconViewParams;
import jp.co.imobile.android.AdRequestResult;
import jp.co.imobile.android.AdView;
import jp.co.imobile.android.AdViewRequestListener;

import net.nend.android.NendAdIconLoader;
import net.nend.android.NendAdIconView;
import net.nend.android.NendIconError;

/**
 * Facebook Ad Mpbile AD
 * 
 */
public class AdPannelItem extends BasePannelItem {

    private OnBasePanneItemClickListener onPanneItemClickListener = null; // 转发到BasePannelItem基类

    /**
     * Only created when the default layout is inflated; the animation is ended by clearing it on
     * the front background view once an ad arrives or loading fails.
     */
    private Animation mTAnimation;

    /**
     * True for the native-view path; both init methods set it false and updateView sets it back.
     * animatiom uses it to choose the animated view and to decide whether to reveal the button.
     */
    private boolean mIsFbAd = true;

    /**
     * Set right after an AdIconView request starts and consumed by the first callback, so the show
     * count is logged once per request and, on failure, the request listener is detached once.
     */
    private boolean mIsMoibleShow = false;

    /** 0为晃动 1为放大缩小. */
    private int mAniType = 0;

    /**
     * Created on the constructing thread; the delayed animation runs on that thread's looper.
     */
    private Handler animatiomHandler = new Handler();

    /**
     * Externally supplied ad view used by getView in place of the inflated layout; both init
     * methods clear it.
     */
    private View mAdView;

    private NativeAd mNativeAd;

    private OpenWnnSimeji simeji;

    /**
     * Created in the constructor; initImobileView recreates it when close() has set it to null.
     */
    private AdIconView imbAd;

    ImageAsyncTask mImageAsyncTask;

    /**
     * The item has no icon, and its label is the loading string. baseOnClick compares the shown
     * title against this same string to tell whether an ad is still loading.
     */
    public AdPannelItem(Context context, OpenWnnSimeji simeji) {

        super(context, null,
                context.getString(R.string.ad_loading));
        this.simeji = simeji;
        mNativeAd = null;
        mAdView = null;
        // Any stored value other than 1 selects the shake animation in animatiom and the A variant
        // of the show and click counts.
        mAniType = SimejiPreference.getIntPreference(this.getContext(),
                "key_server_ad_panel_anime", 0);
        // set item click
        super.setOnBasePanneItemClickListener(new OnBasePanneItemClickListener() {

            @Override
            public void onClicked(BasePannelItem item) {
                // Base click handling (menu hiding and click logging) runs before the forwarded
                // listener.
                baseOnClick();
                if (onPanneItemClickListener != null) {
                    onPanneItemClickListener.onClicked(item);
                }
            }

        });
        imbAd = AdIconView.create(context, 158968, 419183, 1,
                this.getAdIconParams());
    }

    /**
     * Built fresh on each call: icon size 360, no left margin.
     */
    private AdIconViewParams getAdIconParams() {
        AdIconViewParams adIconViewParams = new AdIconViewParams(this.getContext());
        adIconViewParams.setIconSize(360);
        adIconViewParams.setIconMarginLeft(0);
        return adIconViewParams;
    }

    /**
     * Hides the behind menu unless the label still shows the loading text. If no view is cached,
     * the menu is always hidden. The click count for this path is logged only when holder.adview
     * is a RelativeLayout, which happens only after initImobileView has run.
     */
    public void baseOnClick() {
        boolean needHidePannel = true;
        if (viewRef != null && viewRef.get() != null) {
            ViewHolder holder = (ViewHolder) viewRef.get().getTag();
            if (holder != null) {
                String title = holder.label.getText().toString();
                if (this.getContext().getString(R.string.ad_loading).equals(title)) {
                    needHidePannel = false;
                }
                if (needHidePannel && holder.adview instanceof RelativeLayout) {
                    UserLog.addCount(UserLog.INDEX_IMOBILE_PENNEL_CLICK);
                }
            }
        }
        if (needHidePannel) {
            simeji.hideBehindMenu();
        }
    }

    /**
     * Returns a fixed constant instead of the stored click count, so clicks never change the value
     * this item reports.
     */
    @Override
    public int getLauchCount() {
        return 2147483643;
    }

    /**
     * Returns the cached view when one is still reachable; convertView is ignored. Otherwise it
     * builds the view from mAdView or the inflated layout and stores a holder as its tag.
     * holder.badge is never set here, so the base badge handling on click is skipped for this
     * item.
     */
    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {
        View view;
        if (viewRef != null && viewRef.get() != null) {
            view = viewRef.get();
        } else {
            ViewHolder holder = new ViewHolder();
            if (mAdView == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.fb_native_ad_for_panel_item, parent, false);
            } else {
                view = mAdView;
            }
            holder.icon = (ImageView) view.findViewById(R.id.nativeAdIcon);
            holder.label = (TextView) view.findViewById(R.id.nativeAdTitle);
            // The call-to-action button starts hidden and is shown only at the end of animatiom,
            // on the native path.
            holder.label.setMaxLines(2);
            holder.btn = (Button) view.findViewById(R.id.nativeAdCallToAction);
            holder.btn.setVisibility(View.GONE);
            viewRef = new WeakReference<View>(view);
            // A supplied ad view keeps its own title; only the inflated placeholder gets the
            // loading label.
            if (mAdView == null) {
                holder.label.setText(label);
            }

            // The base listener increments and saves the click count, then calls the wrapper set
            // in the constructor.
            view.setOnClickListener(new OnItemClickListener());

            if (mAdView == null) {
                View frontView = view.findViewById(R.id.nativeAdIconFrontbg);
                // Slides the front background horizontally from 0 to 40 dp over 2000 ms and
                // restarts it without end until clearAnimation is called.
                mTAnimation = new TranslateAnimation(0.0f,
                        DensityUtil.dp2px(simeji.getApplicationContext(), 40.0f), 0.0f, 0.0f);
                frontView.setAnimation(mTAnimation);
                mTAnimation.setDuration(2000);
                mTAnimation.setRepeatMode(Animation.RESTART);
                mTAnimation.setRepeatCount(Animation.INFINITE);
                mTAnimation.start();
            }
            view.setTag(holder);
        }
        return view;
    }

    /**
     * Does nothing unless getView has already built a view. Clearing holder.btn prevents animatiom
     * from revealing the button on this path.
     */
    public void initImobileView() {

        mIsFbAd = false;
        mAdView = null;
        if (viewRef != null && viewRef.get() != null) {
            ViewHolder holder = (ViewHolder) viewRef.get().getTag();
            holder.btn = null;
            holder.adview = (RelativeLayout)(viewRef.get().findViewById(R.id.imbicon));
            ((RelativeLayout)holder.adview).removeAllViews();
            if (imbAd == null) {
                imbAd = AdIconView.create(this.getContext(), 158968, 419183, 1,
                        this.getAdIconParams());
            }
            ((RelativeLayout)holder.adview).addView(imbAd, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            imbAd.setOnRequestListener(new AdViewRequestListener() {

                @Override
                public void onCompleted(AdRequestResult arg0, AdView adView) {
                    Logging.D("AD", "i-mobile onCompleted");
                    // Only the first callback after a request logs the show count.
                    if (mIsMoibleShow) {
                        mIsMoibleShow = false;
                        UserLog.addCount(UserLog.INDEX_IMOBILE_PENNEL_SHOW);
                    }
                    View frontView = viewRef.get().findViewById(R.id.nativeAdIconFrontbg);
                    frontView.clearAnimation();
                    frontView.setVisibility(View.GONE);
                    // Depends on this child layout inside the ad view: child 0 is a ViewFlipper,
                    // its child 0 a RelativeLayout, and that layout's child 1 the TextView. The
                    // text moves into the item label (setLabel also hides the icon) and is hidden
                    // inside the ad.
                    ViewFlipper vf = (ViewFlipper) adView.getChildAt(0);
                    RelativeLayout rl = (RelativeLayout) vf.getChildAt(0);
                    TextView tv = (TextView) rl.getChildAt(1);
                    setLabel(tv.getText().toString());
                    tv.setVisibility(View.GONE);
                    // The shake or expand animation runs 500 ms after the ad arrives.
                    animatiomHandler.postDelayed(updateThread, 500);
                    if (mAniType == 1) {
                        UserLog.addCount(UserLog.INDEX_AD_PANEL_NEND_SHOW_B);
                    } else {
                        UserLog.addCount(UserLog.INDEX_AD_PANEL_NEND_SHOW_A);
                    }
                }

                @Override
                public void onFailed(AdRequestResult arg0, AdView adview) {
                    Logging.D("AD", "i-mobile onFailed");
                    if (mIsMoibleShow) {
                        mIsMoibleShow = false;
                        if (imbAd != null) {
                            imbAd.removeOnRequestListener();
                        }
                    }
                    // The failed container is hidden before the fallback is bound to the adicon
                    // view of the same layout.
                    viewRef.get().findViewById(R.id.imbicon).setVisibility(View.GONE);
                    NendAdFacade.getInstance().init(AdPannelItem.this.getContext());
                    initNendAdView();
                    // When the facade cannot show an ad, no request is made, and the no-signal
                    // icon and text replace the loading state at once.
                    if (NendAdFacade.getInstance().canShow()) {
                        UserLog.addCount(simeji, UserLog.IDNEX_PANEL_ITEM_NEND_AD_REQUEST);
                        NendAdFacade.getInstance().start();
                    } else {
                        loadAdError();
                    }
                }
            });
            // Counted as a request as soon as start() returns; the flag set next is what the
            // callbacks consume.
            imbAd.start();
            mIsMoibleShow = true;
            UserLog.addCount(UserLog.INDEX_IMOBILE_PENNEL_REQUEST);
        }
    }

    /**
     * Also needs an existing view. Binds the adicon view with its title and icon spacing disabled,
     * then installs receive, fail and click listeners on the shared NendAdFacade instance.
     */
    public void initNendAdView() {
        mIsFbAd = false;
        mAdView = null;
        if (viewRef != null && viewRef.get() != null) {
            ViewHolder holder = (ViewHolder) viewRef.get().getTag();
            holder.btn = null;
            holder.adview = (NendAdIconView) (viewRef.get().findViewById(R.id.adicon));
            ((NendAdIconView)holder.adview).setTitleVisible(false);
            ((NendAdIconView)holder.adview).setIconSpaceEnabled(false);
            NendAdFacade.getInstance().bindView((NendAdIconView) holder.adview);
            NendAdFacade.getInstance().setOnReceiveListner(new NendAdIconLoader.OnReceiveListner() {

                @Override
                public void onReceiveAd(NendAdIconView adview) {
                    // Timing output is written under the tag "panelItem_nend_ad_times".
                    AdStaticsLog.getInstance().printEndTime(
                            "panelItem_nend_ad_times");
                    AdStaticsLog.getInstance().printWholeTimes(
                            "panelItem_nend_ad_times");
                    UserLog.addCount(UserLog.INDEX_AD_PANEL_SHOW);
                    View frontView = viewRef.get().findViewById(R.id.nativeAdIconFrontbg);
                    frontView.clearAnimation();
                    frontView.setVisibility(View.GONE);
                    // Here the title TextView is read as child 1 of the received icon view
                    // directly, then moved into the label in the same way as the AdIconView path.
                    TextView tv = (TextView) adview.getChildAt(1);
                    setLabel(tv.getText().toString());
                    tv.setVisibility(View.GONE);
                    animatiomHandler.postDelayed(updateThread, 500);
                    if (mAniType == 1) {
                        UserLog.addCount(UserLog.INDEX_AD_PANEL_NEND_SHOW_B);
                    } else {
                        UserLog.addCount(UserLog.INDEX_AD_PANEL_NEND_SHOW_A);
                    }
                }

            });
            NendAdFacade.getInstance().setOnFailListner(new NendAdIconLoader.OnFailedListner() {

                @Override
                public void onFailedToReceiveAd(NendIconError error) {
                    loadAdError();
                }

            });
            NendAdFacade.getInstance().setOnClilckListener(new NendAdIconLoader.OnClickListner() {

                @Override
                public void onClick(NendAdIconView adview) {
                    if (mAniType == 1) {
                        UserLog.addCount(UserLog.INDEX_AD_PANEL_NEND_CLICK_B);
                    } else {
                        UserLog.addCount(UserLog.INDEX_AD_PANEL_NEND_CLICK_A);
                    }
                }

            });
        }

    }

    /**
     * Stops the facade and the icon view and detaches its listener. imbAd is set to null, so the
     * next initImobileView creates a new one.
     */
    public void close() {
        NendAdFacade.getInstance().stop();
        if (imbAd != null) {
            imbAd.stop();
            imbAd.setOnRequestListener(null);
            imbAd = null;
        }
    }

    /**
     * Posted by both success callbacks with a 500 ms delay.
     */
    Runnable updateThread = new Runnable() {
        public void run() {
            animatiom();

        }
    };

    /**
     * A null argument keeps the previous mAdView but still switches back to the native path. The
     * view is only used when getView has no cached view to return.
     */
    public void updateView(View v) {

        mIsFbAd = true;
        if (v != null) {
            mAdView = v;
        }
    }

    /**
     * Stops the sliding background and shows the no-signal icon and text; does nothing if the view
     * is gone.
     */
    public void loadAdError() {

        if (viewRef != null && viewRef.get() != null) {
            View frontView = viewRef.get().findViewById(R.id.nativeAdIconFrontbg);
            frontView.clearAnimation();
            frontView.setVisibility(View.GONE);
            ViewHolder holder = (ViewHolder) viewRef.get().getTag();
            holder.icon.setImageResource(R.drawable.setting_rank_nosignal);
            holder.label.setText(R.string.ranking_network_nosignal);
        }

    }

    /**
     * Hides the icon as well as setting the text, because in both ad paths the ad view itself
     * shows the image.
     */
    public void setLabel(String string) {

        if (viewRef != null && viewRef.get() != null) {
            ViewHolder holder = (ViewHolder) viewRef.get().getTag();
            if (holder != null) {
                holder.icon.setVisibility(View.GONE);
                holder.label.setText(string);
            }
        }
    }

    /* 获取广告图标后的动效. */
    public void animatiom() {

        // Loads ad_shake_set by default, or ad_expand_set when mAniType is 1. On the native path
        // the icon is animated and the button is shown when the animation ends. Otherwise
        // holder.adview, which only the init methods set, is animated.
        if (viewRef != null && viewRef.get() != null) {
            final ViewHolder holder = (ViewHolder) viewRef.get().getTag();
            if (holder != null) {
                int aniIdRes = R.anim.ad_shake_set;
                if (mAniType == 1) {
                    aniIdRes = R.anim.ad_expand_set;
                }
                Animation ani = AnimationUtils.loadAnimation(this.getContext(), aniIdRes);
                ani.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (mIsFbAd && holder.btn != null) {
                            holder.btn.setVisibility(View.VISIBLE);
                        }
                    }
                });

                if (mIsFbAd) {
                    holder.icon.startAnimation(ani);
                } else {
                    holder.adview.startAnimation(ani);
                }
            }
        }
    }

    @Override
    public void onPanelOpen() {
        super.onPanelOpen();
    }

    /**
     * The superclass call unregisters the badge listener; any pending image task is then cancelled
     * with interruption allowed.
     */
    @Override
    public void onPanelclose() {
        super.onPanelclose();
        if (mImageAsyncTask != null) {
            mImageAsyncTask.cancel(true);
        }
    }
}
