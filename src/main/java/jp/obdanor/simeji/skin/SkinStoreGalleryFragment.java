/*
 * Shows a three-tab skin store gallery, a view pager of homepage fragments with a sliding
 * underline, above an ad area that stays up while a progress bar counts up. onCreateContentView
 * inflates and wires the views once, then on every call either hides the ad area and asks the
 * hosting SkinStoreActivity for its mark dialog, or requests an AdMob ad, a provider-driven native
 * ad and the progress loop. The handler and runnable pair advance the bar every 25 ms and add to
 * mLastTime, a tally shared with the download broadcast's flag, and stop after 10 s, or after 4 s
 * once that flag is set. Provider callbacks swap what the inner ad layout holds, and onDestroyView
 * clears it and stops the loop.
 */
package jp.obdanor.simeji.skin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;
import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;

import jp.obdanor.simeji.ad.AbstractAdManager;
import jp.obdanor.simeji.ad.AdmodFacade;
import jp.obdanor.simeji.ad.FacebookAdManager;
import jp.obdanor.simeji.ad.provider.SkinAdProvider;
import jp.obdanor.simeji.ad.utils.SimejiAd;
import jp.obdanor.simeji.ad.utils.SimejiAdViewBuilder;
import jp.obdanor.simeji.util.DensityUtil;
import jp.obdanor.simeji.util.NetUtil;
import jp.obdanor.simeji.util.UserLogIntent;
import jp.obdanor.simeji.widget.SimejiAdView;

public class SkinStoreGalleryFragment extends SkinStoreFragment{
    private static final String TAG = SkinStoreMainFragment.class.getSimpleName();

    /**
     * Broadcast action the receiver listens for; receiving it sets the downloaded flag, which lets
     * the ad area close once TIME_LIMIT has passed.
     */
    public static final String ACTION_DOWNLOAD_OVER = "skin_data_downloaded";
    /**
     * Tags passed to SkinStoreHomepageFragment.newInstance together with the numbers 1, 2 and 3
     * for the three tabs.
     */
    public static final String TAB_RECOMMEND = "Recommend";
    public static final String TAB_MORE = "More";
    public static final String TAB_COLABOS = "Collaba";
    /**
     * Both limits are in milliseconds and are compared with mLastTime, which grows by 25 per tick,
     * so TIME_LIMIT is reached after 160 ticks and TIME_OUT after 400.
     */
    public static final long TIME_LIMIT = 4*1000;
    public static final long TIME_OUT = 10*1000;

    /**
     * Only read in onDestroyView, where it is used to look up a child fragment by tag.
     */
    private String curTag;
    private ImageView mScrollLineView; // 底部滚动条视图
    private ProgressBar mProgressBar;
    /**
     * For example, a 1080 px wide screen gives position_one 360 and position_two 720, the
     * underline offsets for tabs 1 and 2.
     */
    private int position_one;// 底部滚动条一个单位的宽度
    private int position_two;// 底部滚动条两个单位的宽度;
    private TextView mRecommandTx;
    private TextView mMoreTx;
    private TextView mCollabaTx;
    private Fragment mRecommendFragment;
    private Fragment mMoreFragment;
    private Fragment mCollabosFragment;
    private SkinHomeSubViewPager mViewPager;
    /**
     * Order matters: list indexes 0, 1 and 2 must match the tab click indexes, the pager positions
     * and mCurrentPage.
     */
    private ArrayList<Fragment> mFragmentList = new ArrayList<>();
    private int mCurrentPage = 0;// 默认当前页为第0个
    private RelativeLayout mAdLayout;
    private RelativeLayout mAdLayoutSub;
    private AbstractAdManager mAdManager;
    private SimejiAd mSimejiAd;
    private AdmodFacade mAdmodFacade;
    /**
     * Guards mHasSkinDownLoaded, which the broadcast receiver writes and the handler and
     * onCreateContentView read, always through the synchronized accessors.
     */
    private Object lock = new Object();
    private boolean mHasSkinDownLoaded = false;
    /**
     * Set when the provider delivers a native ad, so setDefualtAdView does not put the placeholder
     * back over it on a later view creation.
     */
    private boolean mHasShowAd;
    /**
     * Counted elapsed time rather than clock time: each handler tick adds 25 whatever the real
     * delay was, and onDestroyView resets it to 0.
     */
    private long mLastTime;

    private View mViewRoot;

    /**
     * Registered with the activity in onCreateContentView and unregistered in onDestroy.
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_DOWNLOAD_OVER)) {
                setSkinDownLoadedFlag(true);
            }
        }
    };

    /**
     * Each message carries the next progress value in arg1; after showing it, the handler either
     * ends the loop by hiding the ad area and showing the dialog, or schedules another tick.
     */
    private Handler updateBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mProgressBar.setProgress(msg.arg1);
            mLastTime += 25;
            if(mLastTime > TIME_OUT){
                mAdLayout.removeAllViews();
                mAdLayout.setVisibility(View.GONE);
                if(getActivity() instanceof  SkinStoreActivity) {
                    ((SkinStoreActivity) getActivity()).showMarkDialog();
                }
            }else if(getSkinDownLoadedFlag() && (mLastTime > TIME_LIMIT)){
                mAdLayout.removeAllViews();
                mAdLayout.setVisibility(View.GONE);
                if(getActivity() instanceof  SkinStoreActivity) {
                    ((SkinStoreActivity) getActivity()).showMarkDialog();
                }
            }else{
                // Rescheduling here is what keeps the loop going; neither end branch posts again,
                // so the bar stops there.
                updateBarHandler.postDelayed(updateThread, 25 );
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Sends i as the progress and adds 2; when i reaches 90 it steps back to 88, so the bar shows
     * 0, 2, up to 86, then 88 from then on (about 45 ticks). i belongs to the runnable and is not
     * reset by onDestroyView.
     */
    Runnable updateThread = new Runnable() {
        int i = 0;
        @Override
        public void run() {
            Message msg = updateBarHandler.obtainMessage();
            msg.arg1 = i;
            i += 2;
            if (i == 90){
                i -= 2;
            }
            updateBarHandler.sendMessage(msg);
        }
    };

    /**
     * The root view is cached in mViewRoot, so inflation, wiring and receiver registration happen
     * once, while the ad and timing decision below runs on every call.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if(mViewRoot == null) {
            mViewRoot = inflater.inflate(R.layout.skin_gallery_sub_fragment, container, false);
            initView(mViewRoot);
            initViewPager(mViewRoot);
            initScrollLineView(mViewRoot);
            initAdLayout(mViewRoot);
            mAdManager = new FacebookAdManager();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_DOWNLOAD_OVER);
            // Without an activity no receiver is registered, the downloaded flag stays false, and
            // the loop can then only end through TIME_OUT.
            if (getActivity() != null) {
                getActivity().registerReceiver(dataReceiver, intentFilter);
            }
        }
        // Puts the placeholder in first; without a network, or after an ad or download, it hides
        // the ad area straight away, and the branches below still run.
        setDefualtAdView();
        // These branches repeat the handler's end conditions, so a view created after the limits
        // have passed closes the ad area at once instead of restarting the loop.
        if(mLastTime > TIME_OUT){
            if(mAdLayout != null) {
                mAdLayout.removeAllViews();
                mAdLayout.setVisibility(View.GONE);
            }
            if(getActivity() instanceof  SkinStoreActivity) {
                ((SkinStoreActivity) getActivity()).showMarkDialog();
            }
        }else if(getSkinDownLoadedFlag() && (mLastTime > TIME_LIMIT)){
            mAdLayout.removeAllViews();
            mAdLayout.setVisibility(View.GONE);
            if(getActivity() instanceof  SkinStoreActivity) {
                ((SkinStoreActivity) getActivity()).showMarkDialog();
            }
        }else{
            //  FB & Admob广告显示
            mAdmodFacade = new AdmodFacade();

            // HAS_SHOW_AD is a static on the activity, so once any instance has shown a native ad,
            // later views skip the AdMob request.
            if (mAdmodFacade.canShow() && !SkinStoreActivity.HAS_SHOW_AD){
                mAdmodFacade.initAds(getAppContext(), new AdListener() {
                    @Override
                    public void onAdOpened() {
                        UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_AD_ADMODS_SKINSTORE_FIRST_IN_CLICK);
                    }

                    @Override
                    public void onAdLoaded() {
                        if (mAdmodFacade != null) {
                            // Load status codes as set in this file: 0 loaded, 1 failed, 2
                            // requested; deleteAdIntoApp shows the AdMob view only when it is 0.
                            mAdmodFacade.setLoadStatus(0);
                        }
                        // The AdMob view takes the inner layout only when the provider cannot
                        // supply an ad; otherwise the provider's native ad owns that layout.
                        if (mSkinAdProvider != null && !mSkinAdProvider.canProvideAd()
                                && mAdmodFacade.getView() != null && mAdLayoutSub != null) {
                            mAdLayoutSub.removeAllViews();
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            mAdLayoutSub.addView(mAdmodFacade.getView(), layoutParams);
                            UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_AD_ADMODS_SKINSTORE_FIRST_IN_SHOW2);
                        }
                        UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_AD_ADMODS_SKINSTORE_FIRST_IN_SHOW);
                    }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (mAdmodFacade != null) {
                            mAdmodFacade.setLoadStatus(1);
                        }
                        UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_AD_ADMODS_SKINSTORE_FIRST_IN_FAIL);
                    }
                });
                // Marks the request as pending straight after initAds; the loaded or failed
                // callbacks later overwrite it with 0 or 1.
                mAdmodFacade.setLoadStatus(2);
                UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_AD_ADMODS_SKINSTORE_FIRST_IN_REQUEST);

            }
            // Created lazily with this fragment as callback target, so it survives view recreation
            // and is reused with setParams(0).
            if(mSkinAdProvider == null){
                mSkinAdProvider = new SkinAdProvider(0, this);
            }
            mSkinAdProvider.setParams(0);
            // A native ad is requested only if the provider can supply one, none has been shown
            // yet, and the stored key_first_into_skin preference reads false.
            if (mSkinAdProvider.canProvideAd() && !SkinStoreActivity.HAS_SHOW_AD && !SimejiPreference.load(App.instance,"key_first_into_skin",false,true)) {
                //start loading ad
                mSkinAdProvider.setCanloadAgain(SimejiAd.SimejiAdStatus.NOT_LOADING);
                mSkinAdProvider.registerAdIntoApp();
                UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_HEAD_REQUEST);

            } else {
                // mAdmodFacade was created just above, so it is non-null here; if neither source
                // can show an ad, the ad area is hidden.
                if(!mAdmodFacade.canShow()) {
                    mAdLayout.removeAllViews();
                    mAdLayout.setVisibility(View.GONE);
                }
            }
            // Starts the progress loop only in this branch; the two branches above leave it
            // stopped.
            updateBarHandler.postDelayed(updateThread, 25 );
        }

        return mViewRoot;
    }

    /**
     * The placeholder is built with a null ad and the default layout, and is as wide as the screen
     * minus 32 dp, the same width showFbAd uses, so the real ad can replace it without a size
     * change.
     */
    private void setDefualtAdView(){
        if(NetUtil.isAvailable() && !mHasShowAd && !mHasSkinDownLoaded) {
            if (mAdLayoutSub != null) {
                mAdLayoutSub.removeAllViews();
                SimejiAdView simejiAdView = new SimejiAdViewBuilder(App.instance)
                        .buildSimejiAdView(null, R.layout.fb_native_ad_for_default_view)
                        .setAdCoverWidth((int) DensityUtil.widthPixels - DensityUtil.dp2px(App.instance, 32.0F))
                        .returnSimejiAdView();
                mAdLayoutSub.addView(simejiAdView);
                mAdLayout.setVisibility(View.VISIBLE);
            }
        }else{
            mAdLayout.removeAllViews();
            mAdLayout.setVisibility(View.GONE);
            if(getActivity() instanceof SkinStoreActivity) {
                ((SkinStoreActivity) getActivity()).showMarkDialog();
            }
        }
    }

    @Override
    public void addAdIntoApp(SimejiAd simejiAd, int _placementType) {
        SkinStoreActivity.HAS_SHOW_AD = true;
        mHasShowAd = true;
        showFbAd(simejiAd);
        UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_HEAD_SUCCESS);
    }
    /**
     * Replaces whatever the inner layout holds; a null ad or a missing layout leaves it unchanged.
     */
    private void showFbAd(SimejiAd ad){
        if(ad != null && mAdLayoutSub != null) {
            mAdLayoutSub.removeAllViews();
            SimejiAdView simejiAdView = new SimejiAdViewBuilder(App.instance)
                    .buildSimejiAdView(ad, R.layout.fb_native_ad_for_normal_view)
                    .setAdCoverWidth((int) DensityUtil.widthPixels - DensityUtil.dp2px(App.instance, 32.0F))
                    .returnSimejiAdView();
            mAdLayoutSub.addView(simejiAdView);
        }
    }

    private void setSkinDownLoadedFlag(boolean flag){
        synchronized (lock) {
            mHasSkinDownLoaded = flag;
        }
    }

    private boolean getSkinDownLoadedFlag(){
        synchronized (lock){
            return mHasSkinDownLoaded;
        }
    }

    /**
     * Tab indexes 0, 1 and 2 passed to the click listeners must match the pager order built in
     * initViewPager.
     */
    private void initView(View rootView) {
        mRecommandTx = (TextView) rootView.findViewById(R.id.recommand_tx);
        mMoreTx = (TextView) rootView.findViewById(R.id.more_tx);
        mCollabaTx = (TextView) rootView.findViewById(R.id.collabo_tx);
        mRecommandTx.setOnClickListener(new SkinHomeOnClickListener(0));
        mMoreTx.setOnClickListener(new SkinHomeOnClickListener(1));
        mCollabaTx.setOnClickListener(new SkinHomeOnClickListener(2));
    }

    /**
     * Each fragment is created only if null, but it is added to the list on every call; this
     * method runs once because of the mViewRoot check.
     */
    private void initViewPager(View rootView) {
        mViewPager = (SkinHomeSubViewPager) rootView.findViewById(R.id.viewpager);
        if(mRecommendFragment == null) mRecommendFragment = SkinStoreHomepageFragment.newInstance(TAB_RECOMMEND,1);
        if(mMoreFragment == null) mMoreFragment = SkinStoreHomepageFragment.newInstance(TAB_MORE,2);
        if(mCollabosFragment == null) mCollabosFragment = SkinStoreHomepageFragment.newInstance(TAB_COLABOS,3);

        mFragmentList.add(mRecommendFragment);
        mFragmentList.add(mMoreFragment);
        mFragmentList.add(mCollabosFragment);

        // The child fragment manager is used because the pages are nested inside this fragment.
        SkinHomepageFragmentAdapter viewPagerAdapter = new SkinHomepageFragmentAdapter(getChildFragmentManager(), mFragmentList);
        mViewPager.setAdapter(viewPagerAdapter);
        mViewPager.setOnPageChangeListener(pageChangeListener);
        // A limit of 2 keeps all three pages alive, so switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(2);// 设置预加载相邻的页
    }

    /**
     * Tapping a tab only moves the pager; the underline animation and selection states come from
     * pageChangeListener.
     */
    public class SkinHomeOnClickListener implements View.OnClickListener {
        private int index = 0;

        public SkinHomeOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * The underline is a third of the screen wide, sits above the pager aligned to the right edge
     * of the recommend tab, and is moved only by translate animations.
     */
    private void initScrollLineView(View rootView) {
        mScrollLineView = (ImageView) rootView.findViewById(R.id.line_view);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int) DensityUtil.widthPixels / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ABOVE, R.id.viewpager);
        lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.recommand_tx);
        mScrollLineView.setLayoutParams(lp);
        mScrollLineView.setBackgroundResource(R.drawable.skinstore_tab_top_selecter);
        mScrollLineView.setSelected(true);
        int scrollLineOffset = 0;
        Matrix mMatrix = new Matrix();
        mMatrix.postTranslate(scrollLineOffset, 0);
        mScrollLineView.setImageMatrix(mMatrix);
        position_one = (int) DensityUtil.widthPixels / 3;
        position_two = position_one * 2;
    }

    private void initAdLayout(View rootView) {
        mAdLayout = (RelativeLayout) rootView.findViewById(R.id.adLayout);
        mAdLayoutSub = (RelativeLayout) rootView.findViewById(R.id.adLayoutSub);
        mProgressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
    }

    @Override
    protected boolean useTopBar() {
        return false;
    }

    @Override
    protected void onCreateViewFinished(View rootView) {
        super.onCreateViewFinished(rootView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setUserLogIfExceptions(SimejiAd simejiAd, int _placementType) {

    }

    @Override
    public void setUserLogAdRequest(SimejiAd simejiAd, int _placementType) {

    }

    /**
     * Returns the pager to the saved page and snaps the underline to mCurrentPage times
     * position_one with a 5 ms fill-after animation; on page 2 of a 1080 px screen that is 720.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mViewPager != null) {
            mViewPager.setCurrentItem(mCurrentPage);
            Animation mAnimation = new TranslateAnimation(0, mCurrentPage * position_one, 0, 0);
            mAnimation.setFillAfter(true);
            // animation setting
            mAnimation.setDuration(5);
            if(mScrollLineView != null) {
                mScrollLineView.startAnimation(mAnimation);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, which happens when there was no activity at registration time.
            try {
                getActivity().unregisterReceiver(dataReceiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached root must be detached from its old parent so the next onCreateContentView can
        // return it again.
        if(mViewRoot != null){
            ((ViewGroup)mViewRoot.getParent()).removeView(mViewRoot);
        }
        if(!getActivity().isFinishing()){
            Fragment fragment = getChildFragmentManager().findFragmentByTag(curTag);
            if(fragment != null){
                fragment.onDestroyView();
            }
        }
        if(mAdLayoutSub != null) mAdLayoutSub.removeAllViews();
        if(mAdLayout != null) mAdLayout.removeAllViews();
        // Stops any pending ticks and resets the tally, so the next view creation starts a fresh
        // countdown.
        updateBarHandler.removeCallbacksAndMessages(null);
        mLastTime = 0;
        mAdManager = null;
        if(mSkinAdProvider != null){
            mSkinAdProvider.unregisterAdIntoApp();
        }
    }

    @Override
    public void deleteAdIntoApp(SimejiAd simejiAd, int _placementType) {
        mSimejiAd = null;
        UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_HEAD_FAIL);
        if (mAdmodFacade != null && mAdmodFacade.getView() != null && mAdLayoutSub != null && mAdmodFacade.getLoadStatus() == 0) {
            mAdLayoutSub.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mAdLayoutSub.addView(mAdmodFacade.getView(), layoutParams);
            UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_AD_ADMODS_SKINSTORE_FIRST_IN_SHOW2);
        }
    }

    /**
     * Animates the underline from the previous page's offset to the new one, for example 0 to
     * position_two when going from tab 0 to tab 2, and moves the selected state between the tab
     * labels.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int index) {
            Animation animation = null;
            // 切换时底部滚动条的偏移动画
            switch (index) {
                case 0:
                    if (mCurrentPage == 1) {
                        animation = new TranslateAnimation(position_one, 0, 0, 0);
                        mMoreTx.setSelected(false);
                    } else if (mCurrentPage == 2) {
                        animation = new TranslateAnimation(position_two, 0, 0, 0);
                        mCollabaTx.setSelected(false);
                    }
                    mRecommandTx.setSelected(true);
                    UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.SKINSTORE_TAB_RECOMMEND);
                    break;
                case 1:
                    if (mCurrentPage == 0) {
                        animation = new TranslateAnimation(0, position_one, 0, 0);
                        mRecommandTx.setSelected(false);
                    } else if (mCurrentPage == 2) {
                        animation = new TranslateAnimation(position_two, position_one, 0, 0);
                        mCollabaTx.setSelected(false);
                    }
                    mMoreTx.setSelected(true);
                    UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.SKINSTORE_TAB_MORE);
                    break;
                case 2:
                    if (mCurrentPage == 0) {
                        animation = new TranslateAnimation(0, position_two, 0, 0);
                        mRecommandTx.setSelected(false);
                    } else if (mCurrentPage == 1) {
                        animation = new TranslateAnimation(position_one, position_two, 0, 0);
                        mMoreTx.setSelected(false);

                    }
                    mCollabaTx.setSelected(true);
                    UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.SKINSTORE_TAB_COLLABO);
                    break;

                default:
                    break;
            }
            // Updated only after the animation is chosen, because its start offset depends on the
            // previous page.
            mCurrentPage = index;
            animation.setFillAfter(true);
            animation.setDuration(300);
            mScrollLineView.startAnimation(animation);
            // The selected page's onResume is called directly so it can refresh when it becomes
            // visible, since the offscreen limit keeps it from being recreated.
            if(mFragmentList.get(mCurrentPage) instanceof SkinStoreHomepageFragment){
                ((SkinStoreHomepageFragment)mFragmentList.get(mCurrentPage)).onResume();
            }
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
