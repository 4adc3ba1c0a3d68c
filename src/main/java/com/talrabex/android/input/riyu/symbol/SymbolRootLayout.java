/*
 * Builds and reuses the symbol keyboard panel: a view pager of symbol pages, a footer with a
 * category strip, delete and back buttons, and an optional ad view. getSymbolView takes one of two
 * paths. It refreshes the existing panel in place when the same non-ASCII-art type is asked for
 * again, and otherwise rebuilds the adapter and footer for the new type. Either way it then picks
 * the start page and shows the "new" marks. The pager and the category strip keep each other in
 * step through two listeners that both write mSelectedItem, and each page change drives usage
 * counters and clears marks. Symbol taps go back to the ISymbolViewManager and are counted.
 * dismissSymbolView drops the views, releases the page data and the ad, so the next getSymbolView
 * builds everything again.
 */
package com.talrabex.android.input.riyu.symbol;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.symbol.data.FaceSymbolDataManager;
import com.talrabex.android.input.riyu.symbol.data.FixedPhraseSymbolDataManager;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;
import com.facebook.ads.NativeAd;

import java.util.List;

import jp.obdanor.simeji.ad.anim.Rotate3dAnimation;
import jp.obdanor.simeji.ad.mobula.IAdEvent;
import jp.obdanor.simeji.ad.mobula.MobulaAdProvider;
import jp.obdanor.simeji.ad.mobula.MobulaUtils;
import jp.obdanor.simeji.keyboard.SimejiKeyboardView;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.obdanor.simeji.util.Util;
import jp.co.cymera.openwnn.TextCandidatesViewManager;

public class SymbolRootLayout {
    public static final String TAG = "SymbolRootLayout";
    private Context mContext;
    private View mSymbolRootView;
    /**
     * Supplies page data and category titles, and receives item, delete and back clicks.
     */
    ISymbolViewManager mSymbolManager;
    private ImageView mBackButton;
    private SymbolDeleteView mDeleteView;
    SymbolCategoryView mSymbolCategoryLayout;
    private SymbolContentAdapter mSymbolAdapter;
    ViewPager mSymbolViewPager;
    private View mAdView;

    private LinearLayout mSymbolFootLayout;

    /**
     * The current adapter seen through its listener interface; it is set together with
     * mSymbolAdapter and cleared on dismiss, so null means no panel is built.
     */
    private SymbolManagerImpl.OnDataChangedListener mDataChangedListener;

    /**
     * Pages handed to the adapter; resetData releases each one before the list is replaced.
     */
    private List<ISymbolPage> mData;
    /**
     * Type now shown; SYMBOL_TYPE_INVALIDATE after dismiss makes the next getSymbolView take the
     * rebuild path.
     */
    private int mSymbolType = SymbolDataContent.SYMBOL_TYPE_INVALIDATE;

    /**
     * Volatile because the ad callback posted to the main looper reads it to decide whether the ad
     * animation plays at once (page 0) or waits.
     */
    private volatile int mSelectedItem = 0;

    private MobulaAdProvider mAdProvider;

    private int mAdIndex;

    /**
     * Set when the ad arrived while another page was showing, so the flip plays once the user
     * reaches page 0.
     */
    private boolean showAdAnim = false;

    /**
     * Drops the finished rotation from the ad view when it ends.
     */
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mAdView != null) {
                mAdView.clearAnimation();
            }
        }
    };

    /**
     * Keeps the category strip in step with swipes: the selection is stored, the strip is
     * highlighted, then onCategoryClicked clears marks and logs.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            Logging.D(TAG, "mOnPageChangeListener " + position);
            if (mContext != null) {
                mSelectedItem = position;
                if (mSymbolCategoryLayout != null) {
                    mSymbolCategoryLayout.setCategorySelected(position);
                }
                // ASCII-art page views are counted per page, e.g. page 3 counts at
                // INDEX_AA_HISTORY + 3.
                if (mSymbolType == SymbolDataContent.SYMBOL_TYPE_ASCIIART) {
                    UserLog.addCount(UserLog.INDEX_AA_HISTORY + position);
                }
                onCategoryClicked(position);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * A strip tap jumps the pager without smooth scrolling; when the page actually changes, the
     * pager listener above runs and handles marks and counters.
     */
    private SymbolCategoryView.OnCategorySelectCallback mOnCategorySelectCallback = new SymbolCategoryView.OnCategorySelectCallback() {

        @Override
        public void onSelected(int position) {
            Logging.D(TAG, "OnCategorySelectCallback " + position);
            if (mContext != null) {
                mSelectedItem = position;
                if (mSymbolViewPager != null) {
                    mSymbolViewPager.setCurrentItem(position, false);
                }
            }
        }
    };

    /**
     * Handles taps on symbol cells; the cell's tag carries the SymbolWord, and taps with any other
     * tag are ignored.
     */
    private View.OnClickListener mOnSymbolClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Object o = v.getTag();
            if (o instanceof SymbolWord) {
                SymbolWord word = (SymbolWord) o;
                // A hot-info item opens a dialog instead of being passed on; the dialog borrows
                // the keyboard view's window token as an attached dialog so it can be shown from
                // the input method.
                if (word.attribute == TextCandidatesViewManager.SYMBOL_HOT_INFO) {
                    HotInfoDialog dialog = new HotInfoDialog(mContext);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    SimejiKeyboardView keyboard = OpenWnnSimeji.getInstance().getInputViewManager()
                            .getKeyboardView();
                    lp.token = keyboard.getWindowToken();
                    lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                    window.setAttributes(lp);
                    // Keeps the dialog from interacting with the input method while it is shown.
                    window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog.show();
                } else {
                    mSymbolManager.onSymboItemClick(word, mSymbolType);
                }
                // Every SymbolWord tap is counted, hot-info or not: in symbol mode into the
                // new-symbol counters, otherwise into the keyboard-symbol counters, keyed by the
                // old main index and the manager's corrected page position; -1 from either skips
                // the count.
                OpenWnnSimeji mWnn = OpenWnnSimeji.getInstance();
                if (null != mWnn) {
                    if (mWnn.isSymbolMode()) {
                        int mIndex = getOldMainIndex(mSymbolType);
                        if (mIndex != -1) {
                            int mPosition = mSymbolManager.getCorrectPosition(mSymbolType,
                                    mSymbolViewPager.getCurrentItem());
                            if (mPosition != -1) {
                                UserLog.addNewSymbolCount(mIndex, mPosition);
                            }
                        }
                    } else {
                        int mIndex = getOldMainIndex(mSymbolType);
                        if (mIndex != -1) {
                            int mPosition = mSymbolManager.getCorrectPosition(mSymbolType,
                                    mSymbolViewPager.getCurrentItem());
                            if (mPosition != -1) {
                                UserLog.addKeyboardSymbolCount(mIndex, mPosition);
                            }
                        }
                    }

                    // Fixed-phrase taps are also counted per tab, offset from
                    // INDEX_FIXED_PHRASE_CLICK_AT_TAP_START.
                    if (mSymbolType == SymbolDataContent.SYMBOL_TYPE_FIXEDPHRASE) {
                        int mBasePosition = UserLog.INDEX_FIXED_PHRASE_CLICK_AT_TAP_START;
                        int mPosition = mSymbolManager.getCorrectPosition(mSymbolType,
                                mSymbolViewPager.getCurrentItem());
                        if (mPosition != -1) {
                            UserLog.addCount(mBasePosition + mPosition);
                        }
                    }
                }
            }
        }

        // Maps face to 0, emoji to 1 and normal to 2; every other type gives -1, which the caller
        // treats as "do not count".
        private int getOldMainIndex(int type) {
            int mIndex = -1;
            switch (type) {
                case SymbolDataContent.SYMBOL_TYPE_FACE:
                    mIndex = 0;
                    break;
                case SymbolDataContent.SYMBOL_TYPE_EMOJI:
                    mIndex = 1;
                    break;
                case SymbolDataContent.SYMBOL_TYPE_NORMAL:
                    mIndex = 2;
                    break;
                default:
                    break;
            }
            return mIndex;
        }
    };

    public SymbolRootLayout(Context context, ISymbolViewManager manager) {
        mContext = context;
        mSymbolManager = manager;
    }

    /**
     * Reuse path: the panel exists, the type is unchanged and is not ASCII art, so ASCII art
     * always rebuilds. Data and history are refreshed in place, and the footer is rebound.
     */
    public synchronized View getSymbolView(int type) {
        mAdIndex = -1;
        if (mSymbolRootView != null && mSymbolType == type
                && mSymbolType != SymbolDataContent.SYMBOL_TYPE_ASCIIART) {
            mSymbolAdapter.notifyDataSetChanged();
            mDataChangedListener.onHistoryChanged();
            int[] footerRes = mSymbolManager.getSymbolTitles(type);
            initFooterLayout(mSymbolRootView, footerRes);
            resetPosition();
            resetFooterNewFlag();
            // The ad provider is only created above Froyo; otherwise mAdProvider keeps its earlier
            // value, and addFbAd does nothing while it is null.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                mAdProvider = new MobulaAdProvider(mContext, MobulaUtils.MID_AA);
            }
            if (type == SymbolDataContent.SYMBOL_TYPE_ASCIIART) {
                addFbAd();
            }
            return mSymbolRootView;
        } else {
            // Rebuild path for a new type, a first call or a call after dismiss.
            mSymbolType = type;
            // The root view is inflated once and reused across types until dismissSymbolView
            // clears it.
            if (mSymbolRootView == null) {
                mSymbolRootView = LayoutInflater.from(mContext).inflate(R.layout.symbol_root_view,
                        null);
            }
            // Detaches the old adapter and releases the old pages before new data is fetched.
            resetData();
            mData = mSymbolManager.getSymbolData(type);
            int[] footerRes = mSymbolManager.getSymbolTitles(type);
            mSymbolViewPager = (ViewPager) mSymbolRootView.findViewById(R.id.symbol_view_pager);
            mSymbolAdapter = new SymbolContentAdapter(mContext);
            mSymbolAdapter.setData(mData);
            mSymbolAdapter.setOnClickListener(mOnSymbolClickListener);
            mSymbolAdapter.setType(type);
            // The adapter also acts as the listener used for history refreshes and ad insertion.
            mDataChangedListener = mSymbolAdapter;

            mSymbolViewPager.setAdapter(mSymbolAdapter);
            mSymbolViewPager.setOnPageChangeListener(mOnPageChangeListener);
            // Must run before resetPosition and resetFooterNewFlag, since it sets
            // mSymbolCategoryLayout, without which resetPosition does nothing.
            initFooterLayout(mSymbolRootView, footerRes);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                mAdProvider = new MobulaAdProvider(mContext, MobulaUtils.MID_AA);
            }
            if (type == SymbolDataContent.SYMBOL_TYPE_ASCIIART) {
                addFbAd();
            }
            resetPosition();
            resetFooterNewFlag();
            return mSymbolRootView;
        }
    }

    /**
     * Loads a native ad and hands the built view to the adapter. It needs a provider, a passing
     * filter, non-landscape orientation and a built adapter. The view work is posted to the main
     * looper.
     */
    public void addFbAd() {
        if (mAdProvider != null && mAdProvider.filter() && !Util.isLand(App.instance)) {
            if (mDataChangedListener != null) {
                mAdProvider.registLoadedEvent(new IAdEvent() {
                    public void event(final Object adsource) {
                        if (adsource instanceof NativeAd) {
                            new Handler(mContext.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // mDataChangedListener is null after dismissSymbolView, so an
                                    // ad that loads after dismissal is not inserted.
                                    if (mAdProvider != null) {
                                        mAdView = mAdProvider.buildAdView();
                                        if (mAdView != null && mDataChangedListener != null) {
                                            mAdProvider.showAd(mAdView);
                                            mDataChangedListener.onAdViewChanged(mAdView, -1);

                                            // On page 0 the flip plays now; otherwise showAdAnim
                                            // defers it until onCategoryClicked sees page 0 in
                                            // ASCII-art mode.
                                            if (mSelectedItem == 0) {
                                                startAdAnimation(mAdView);
                                            } else {
                                                showAdAnim = true;
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
                mAdProvider.loadAd();
            }
        }
    }

    private void startAdAnimation(View view) {
        // The pending flag is cleared first, so each deferred flip plays once.
        showAdAnim = false;
        final View v = view;
        Handler mHandle = new Handler();
        mHandle.postDelayed(new Runnable() {
            public void run() {
                if (v != null) {
                    // Pivot values come from the measured size when the delayed task runs, e.g.
                    // 150 and 50 for a 300x100 view; the rotation runs from -180 to -360 over 600
                    // ms.
                    Rotate3dAnimation rotateAnimation = new Rotate3dAnimation(-180, -360,
                            v.getMeasuredWidth() / 2, v.getMeasuredHeight() / 2, v
                                    .getMeasuredWidth() / 2, false);
                    rotateAnimation.setDuration(600);
                    rotateAnimation.setAnimationListener(mAnimationListener);

                    v.startAnimation(rotateAnimation);
                }
            }
        }, 200);
    }

    /**
     * The adapter is detached before the pages are released so the pager stops using them first.
     */
    private void resetData() {
        if (mSymbolViewPager != null) {
            mSymbolViewPager.setAdapter(null);
        }
        if (mData != null) {
            for (ISymbolPage page : mData) {
                page.release();
            }
            mData = null;
        }
    }

    /**
     * Picks the start page. The default is 1. With liked kaomoji shown and no liked data, it is
     * the last page. With liked kaomoji hidden, it is page 0 when the first page has content. E.g.
     * 5 pages, liked shown, no likes: page 4.
     */
    private void resetPosition() {
        if (mSymbolViewPager != null && mSymbolCategoryLayout != null) {
            int hotPosition = 1;
            if (SimejiPreference.checkKaomojiLikeShow(mContext)) {
                if (!FaceSymbolDataManager.LikeKaomojiDataManager.hasData(mContext)) {
                    hotPosition = mSymbolViewPager.getAdapter().getCount() - 1;
                }
            } else {
                ISymbolPage page = mData.get(0);
                if (!page.isEmpty()) {
                    hotPosition = 0;
                }
            }
            mSelectedItem = hotPosition;
            mSymbolViewPager.setCurrentItem(mSelectedItem, false);
            mSymbolCategoryLayout.setCategorySelected(mSelectedItem);
            // When the last page is chosen, the strip is scrolled to its end; the task is posted
            // so it runs after layout, and the large x reaches the end.
            if (hotPosition == mSymbolViewPager.getAdapter().getCount() - 1) {
                mSymbolCategoryLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mSymbolCategoryLayout != null) {
                            mSymbolCategoryLayout.scrollTo(10000, 0);
                            mSymbolCategoryLayout.postInvalidate();
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the "new" and red-point marks for the type. For faces the hot mark sits at 2 when
     * liked data exists, else at 1, until onCategoryClicked clears the flag.
     */
    private void resetFooterNewFlag() {
        if (mSymbolType == SymbolDataContent.SYMBOL_TYPE_FACE) {
            if (SimejiPreference.getBooleanPreference(mContext, "key_hot_word_update_flag", true)) {
                int hotTip = 1;
                if (FaceSymbolDataManager.LikeKaomojiDataManager.hasData(mContext)) {
                    hotTip = 2;
                }
                mSymbolCategoryLayout.showNewTipAtPosition(true, hotTip);
            }
        } else if (mSymbolType == SymbolDataContent.SYMBOL_TYPE_FIXEDPHRASE) {
            // A one-shot flag: it is cleared at once, so the strip scroll near its end after 30 ms
            // and the red points on tabs 6 to 8 appear on a single opening only.
            if (SimejiPreference.getBooleanPreference(mContext, "key_more_fixed_phrase", false)) {
                SimejiPreference.save(mContext, "key_more_fixed_phrase", false);
                mSymbolCategoryLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mSymbolCategoryLayout != null) {
                            mSymbolCategoryLayout.scrollToCategory(mSymbolCategoryLayout
                                    .getCategoryCount() - 3);
                        }
                    }
                }, 30);
                mSymbolCategoryLayout.showRedPointAtPosition(true, 6);
                mSymbolCategoryLayout.showRedPointAtPosition(true, 7);
                mSymbolCategoryLayout.showRedPointAtPosition(true, 8);
            }
            if (FixedPhraseSymbolDataManager.isDictionaryEnable()
                    && SimejiPreference.getBooleanPreference(mContext,
                            "key_fixed_phrase_dictionary_flag", false)) {
                mSymbolCategoryLayout.showNewTipAtPosition(true, FixedPhraseSymbolDataManager.DICTIONARY_POSITION);
            }
        } else if (mSymbolType == SymbolDataContent.SYMBOL_TYPE_NORMAL) {
            if (SimejiPreference
                    .getBooleanPreference(mContext, "key_symbol_kaomoji_new_flag", true)) {
                mSymbolCategoryLayout.showNewTipAtPosition(true, 2);
            }
        }
    }

    /**
     * Counts visits and clears marks as tabs are reached. Faces with liked data: the panel page is
     * 1 and the hot tab is 2. Without liked data: the panel page is the last one and the hot tab
     * is 1. E.g. no likes and 6 pages: position 5 counts the panel, and position 1 counts hot and
     * clears its mark.
     */
    private void onCategoryClicked(int position) {
        if (mSymbolType == SymbolDataContent.SYMBOL_TYPE_FACE) {
            int hotPosition = 1;
            int hotTip = 2;
            if (!FaceSymbolDataManager.LikeKaomojiDataManager.hasData(mContext)) {
                hotTip = 1;
                hotPosition = mSymbolViewPager.getAdapter().getCount() - 1;
            }

            if (position == hotPosition) {
                UserLog.addCount(UserLog.INDEX_SELECTED_KAOMOJI_PANNEL);
            }
            if (position == hotTip) {
                UserLog.addCount(UserLog.INDEX_SYMBOL_KAOMOJI_HOT);

                if (SimejiPreference.getBooleanPreference(mContext, "key_hot_word_update_flag", true)) {
                    SimejiPreference.save(mContext, "key_hot_word_update_flag", false);
                    if (mSymbolCategoryLayout != null) {
                        mSymbolCategoryLayout.showNewTipAtPosition(false, hotTip);
                    }
                }
            }
        } else if (mSymbolType == SymbolDataContent.SYMBOL_TYPE_FIXEDPHRASE) {
            if (position == FixedPhraseSymbolDataManager.DICTIONARY_POSITION && FixedPhraseSymbolDataManager.isDictionaryEnable()
                    && SimejiPreference.getBooleanPreference(mContext, "key_fixed_phrase_dictionary_flag", false)) {
                SimejiPreference.save(mContext, "key_fixed_phrase_dictionary_flag", false);
                if (mSymbolCategoryLayout != null) {
                    mSymbolCategoryLayout.showNewTipAtPosition(false, FixedPhraseSymbolDataManager.DICTIONARY_POSITION);
                }
            } else if (position == 6 || position == 7 || position == 8) {
                if (mSymbolCategoryLayout != null) {
                    mSymbolCategoryLayout.showRedPointAtPosition(false, 6);
                    mSymbolCategoryLayout.showRedPointAtPosition(false, 7);
                    mSymbolCategoryLayout.showRedPointAtPosition(false, 8);
                }
            }
        } else if (mSymbolType == SymbolDataContent.SYMBOL_TYPE_ASCIIART) {
            if (position == 0 && showAdAnim) {
                startAdAnimation(mAdView);
            }
        } else if (mSymbolType == SymbolDataContent.SYMBOL_TYPE_NORMAL) {
            if (position == 2) {
                if (SimejiPreference.getBooleanPreference(mContext, "key_symbol_kaomoji_new_flag", true)) {
                    SimejiPreference.save(mContext, "key_symbol_kaomoji_new_flag", false);
                    if (mSymbolCategoryLayout != null) {
                        mSymbolCategoryLayout.showNewTipAtPosition(false, 2);
                    }
                }
            }
        }
    }

    /**
     * Looks up the footer views in v on every call and rebinds handlers, theme backgrounds and
     * category titles, so the reuse path also refreshes them; delete is hidden for ASCII art.
     */
    private void initFooterLayout(View v, int[] footerRes) {
        mSymbolFootLayout = (LinearLayout) v.findViewById(R.id.symbol_foot_layout);
        mSymbolFootLayout.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme()
                .getCandidateWordBackground(mContext));
        mDeleteView = (SymbolDeleteView) v.findViewById(R.id.symbol_foot_del);
        if (mSymbolType == SymbolDataContent.SYMBOL_TYPE_ASCIIART) {
            mDeleteView.setVisibility(View.GONE);
        } else {
            mDeleteView.setVisibility(View.VISIBLE);
            mDeleteView.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme()
                    .getSymbolCategoryFunctionItemBackground(mContext));
            mDeleteView.setColorFilter(ThemeManager.getInstance().getCurTheme()
                    .getCandidateIconColor(mContext), PorterDuff.Mode.SRC_ATOP);
            mDeleteView.setOnRepeatCallback(new SymbolDeleteView.OnRepeatCallback() {

                @Override
                public boolean onRepeat() {
                    mSymbolManager.onDeleteClick();
                    return true;
                }
            });
        }
        mBackButton = (ImageView) v.findViewById(R.id.symbol_foot_back);
        mBackButton.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme()
                .getSymbolCategoryFunctionItemBackground(mContext));
        mBackButton.setColorFilter(0xff00ff00, PorterDuff.Mode.SRC_ATOP);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSymbolManager.onBackClick();
            }
        });
        mSymbolCategoryLayout = (SymbolCategoryView) v.findViewById(R.id.symbol_category_layout);
        mSymbolCategoryLayout.init();
        mSymbolCategoryLayout.setCategory(footerRes);
        mSymbolCategoryLayout.setCategorySelectCallback(mOnCategorySelectCallback);
    }

    /**
     * Only stops the ad view's animation; the view and provider are kept.
     */
    public void removeAdResource() {
        if (mAdView != null) {
            mAdView.clearAnimation();
        }
    }

    /**
     * releases the views, the page data and the ad when the symbol view is dismissed
     */
    public void dismissSymbolView() {
        // The invalid type and the null root make the next getSymbolView inflate and rebuild from
        // scratch.
        mSymbolType = SymbolDataContent.SYMBOL_TYPE_INVALIDATE;
        mSymbolRootView = null;
        if (mSymbolCategoryLayout != null) {
            mSymbolCategoryLayout.release();
            mSymbolCategoryLayout = null;
        }
        mBackButton = null;
        if (mDeleteView != null) {
            mDeleteView = null;
        }
        if (mSymbolViewPager != null) {
            mSymbolViewPager.setAdapter(null);
            mSymbolViewPager = null;
        }
        mSymbolFootLayout = null;
        resetData();
        mDataChangedListener = null;
        if (mAdProvider != null) {
            mAdProvider.releaseAd();
        }
    }

    public void notifyHistoryChanged() {
        notifyHistoryChanged(false);
    }

    /**
     * @param force notify even when the first page is the current one
     */
    public void notifyHistoryChanged(boolean force) {
        // Without force the refresh is skipped while page 0 is current.
        if (mDataChangedListener != null && (force || mSymbolViewPager.getCurrentItem() != 0)) {
            mDataChangedListener.onHistoryChanged();
        }
    }

    /**
     * reapplies the current theme's backgrounds
     */
    public void updateTheme() {
        if (mSymbolFootLayout != null) {
            mSymbolFootLayout.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme()
                    .getCandidateWordBackground(mContext));
        }
        if (mSymbolViewPager != null) {
            // Setting the same adapter again makes the pager rebuild its pages so they pick up the
            // new theme.
            PagerAdapter adapter = mSymbolViewPager.getAdapter();
            mSymbolViewPager.setAdapter(null);
            mSymbolViewPager.setAdapter(adapter);
        }
        if (mSymbolCategoryLayout != null) {
            mSymbolCategoryLayout.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme()
                    .getCandidateWordBackground(mContext));
        }
        if (mBackButton != null) {
            mBackButton.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme()
                    .getSymbolCategoryFunctionItemBackground(mContext));
        }
        if (mDeleteView != null) {
            mDeleteView.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme()
                    .getSymbolCategoryFunctionItemBackground(mContext));
        }
    }

    /**
     * clears the adapter's data once an ad view has been built
     */
    public void clearAdSrc() {
        // Nothing happens before an ad view exists or after dismissal has cleared the listener.
        if (mAdView != null && mDataChangedListener != null) {
            mDataChangedListener.clearData();
        }
    }
}
