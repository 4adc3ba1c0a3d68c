/*
 * Builds the keyboard's stamp panel: a view pager of stamp pages, a category strip of tab icons, a
 * back button, a repeating delete key and two icons that switch panels. getInputView inflates the
 * views once, obtains a StampDataManager, registers for its callbacks and calls notifyDataChanged.
 * notifyDataChanged reads custom, downloaded and recommended data, drops recommended entries that
 * are already downloaded, and rebuilds both the pages and the tab icons from the same arrays, so
 * tab i selects page i. Page swipes and tab taps log counts and keep the pager and strip in step,
 * while the tabs past the last page open StampManagerActivity. onFinishInputView unregisters and
 * releases the manager and nulls it, so rebuilds do nothing until getInputView runs again.
 */
package jp.obdanor.simeji.stamp.data;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.AbstractLaunchableProvider;
import com.talrabex.android.input.riyu.framework.IBadgable;
import com.talrabex.android.input.riyu.framework.ILauchable;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.framework.imp.plus.provider.IStatistic;
import com.talrabex.android.input.riyu.kbd.behindpanel.BadgeManager;
import com.talrabex.android.input.riyu.symbol.GifSymbolPage;
import com.talrabex.android.input.riyu.symbol.ISymbolPage;
import com.talrabex.android.input.riyu.symbol.SymbolContentAdapter;
import com.talrabex.android.input.riyu.symbol.SymbolDeleteView;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.talrabex.android.input.riyu.util.UserLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.obdanor.simeji.stamp.StampManagerActivity;
import jp.obdanor.simeji.stamp.widget.PngStampAdapter;
import jp.obdanor.simeji.stamp.widget.StampCustomPage;
import jp.obdanor.simeji.stamp.widget.StampDownloadedPage;
import jp.obdanor.simeji.stamp.widget.StampRecommendPage;
import jp.obdanor.simeji.theme.CandidateIconThemeImageView;
import jp.obdanor.simeji.theme.ITheme;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.obdanor.simeji.widget.SymbolImageCategoryView;
import jp.obdanor.simeji.widget.SymbolImageCategoryView.ImageCategoryItem;
import jp.co.cymera.openwnn.CandidatesViewManager;
import jp.co.cymera.openwnn.TextCandidatesViewManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StampProvider extends AbstractLaunchableProvider
        implements ViewPager.OnPageChangeListener, View.OnClickListener,
        StampDataManager.StampDataListener, SymbolImageCategoryView.OnCategorySelectCallback {
    public static final String KEY = "com.talrabex.android.input.riyu.plus.provider.stamp";
    /**
     * Badge key used both to clear the push badge on click and to decide the badge count.
     */
    public static final String SERVER_KEY = "conpane_stamp_icon";

    /**
     * Inflated on the first getInputView call and reused afterwards; once it is non-null, the
     * child view fields below are set too.
     */
    private View mView;
    private SymbolImageCategoryView mCategoryView;
    private ImageView mBackButton;
    private ViewPager mViewPager;
    private SymbolContentAdapter mContentAdapter;
    private SymbolDeleteView mDeleteView;
    /**
     * Set lazily in getInputView and nulled in onFinishInputView; while it is null,
     * notifyDataChanged and the downloaded-tab check in onPageSelected do nothing.
     */
    private StampDataManager mManager;
    /**
     * Pages from the latest rebuild, kept so updateTheme can pass a new theme to each of them.
     */
    private List<ISymbolPage> mPages;

    public StampProvider(IPlusManager manager) {
        super(manager, KEY);
    }

    @Override
    public Drawable getLauncherIcon(Context context) {
        Resources res = context.getResources();
        return res.getDrawable(R.drawable.compane_stamp);
    }

    @Override
    public CharSequence getLauncherLabel(Context context) {
        return null;
    }

    @Override
    public void onClicked() {
        // Logs the panel entry, clears the server push badge and stops the badge animation on the
        // icon.
        UserLog.addCount(UserLog.INDEX_STAMP_ICON_ENTER);
        BadgeManager.getInstance().removePushBadge(StampProvider.SERVER_KEY);
        // The badge view is held through a reference whose target may already be gone, so both the
        // reference and its target are checked.
        if (getBadgeViewRef() != null && getBadgeViewRef().get() != null) {
            CandidateIconThemeImageView iconView = getBadgeViewRef().get();
            iconView.setBadgeAnimation(null, 0);
        }

        // When the text candidate view is set to two lines, it is switched to its two-line display
        // as the stamp panel opens.
        CandidatesViewManager viewManager = OpenWnnSimeji.getInstance().getCandidatesViewManager();
        if (viewManager instanceof TextCandidatesViewManager) {
            TextCandidatesViewManager textViewManager = (TextCandidatesViewManager) viewManager;
            if (textViewManager.getMaxLine() == 2) {
                textViewManager.showTwoLineCandidatesView();
            }
        }
    }

    @Override
    public View getInputView(Context context) {
        // Views are wired only on the first call; later calls skip to resetting the page and
        // reloading data.
        if (mView == null) {
            mView = View.inflate(context, R.layout.layout_stamp_popup, null);

            mBackButton = (ImageView) mView.findViewById(R.id.symbol_foot_back);
            mBackButton.setOnClickListener(mStampOnClickListener);
            mBackButton.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP);

            mDeleteView = (SymbolDeleteView) mView.findViewById(R.id.symbol_foot_del);
            // While the delete key is held, each repeat deletes one unit through the plus
            // connector.
            mDeleteView.setOnRepeatCallback(new SymbolDeleteView.OnRepeatCallback() {
                @Override
                public boolean onRepeat() {
                    getPlusManager().getPlusConnector().delete(1);
                    return true;
                }
            });

            mViewPager = (ViewPager) mView.findViewById(R.id.stamp_popup_view_pager);
            // set view pager
            mViewPager.setOnPageChangeListener(this);
            mCategoryView = (SymbolImageCategoryView) mView.findViewById(R.id.symbol_category_layout);
            mCategoryView.setCategorySelectCallback(this);

            mContentAdapter = new SymbolContentAdapter(context);
            mContentAdapter.setOnClickListener(mStampClickListener);
            mViewPager.setAdapter(mContentAdapter);

            // The AA view carries the AA provider as its tag, which onClick reads to launch that
            // provider.
            View aaView = mView.findViewById(R.id.candidate_aa);
            aaView.setTag(PlusManager.getInstance().getPlus("com.talrabex.android.input.riyu.plus.provider.aa"));
            aaView.setOnClickListener(this);
            View stampView = mView.findViewById(R.id.candidate_stamp);
            stampView.setOnClickListener(this);
            // Applies the current theme once the views exist, because updateTheme does nothing
            // while mView is null.
            updateTheme();
        }
        // Each time the panel is shown it returns to page 0, the custom page, without scrolling
        // animation.
        mViewPager.setCurrentItem(0, false);
        // The manager is fetched again here because onFinishInputView nulls it on every close.
        if (mManager == null) {
            mManager = StampDataManager.getInstance(getPlusManager().getContext());
        }

        // Registering before notifyDataChanged means the first build uses current data and later
        // download changes rebuild the panel.
        mManager.registerDataListener(this);
        notifyDataChanged();
        return mView;
    }

    /**
     * Page order is fixed: custom page at 0, the built-in GIF page at 1, one page per downloaded
     * entry, then one per recommended entry; buildCategoryInfo must use the same order. A null
     * array adds no pages, so 3 downloaded and 2 recommended entries give 7 pages.
     */
    private List<ISymbolPage> buildStampPages(JSONArray customData, JSONArray downLoadData, JSONArray recommendData) {
        Context context = getPlusManager().getContext();
        List<ISymbolPage> pages = new ArrayList<ISymbolPage>();
        pages.add(new StampCustomPage(context, customData));
        pages.add(new GifSymbolPage(context, R.xml.gif_resource_bear));
        int length = downLoadData != null ? downLoadData.length() : 0;
        for (int i = 0; i < length; i++) {
            try {
                JSONObject obj = downLoadData.getJSONObject(i);
                pages.add(new StampDownloadedPage(context, obj, mManager));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        length = recommendData != null ? recommendData.length() : 0;
        for (int i = 0; i < length; i++) {
            try {
                JSONObject obj = recommendData.getJSONObject(i);
                pages.add(new StampRecommendPage(context, mManager, obj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pages;
    }

    @Override
    public synchronized void onFinishInputView() {
        // The manager is unregistered, released and dropped so no data callback rebuilds the
        // hidden panel.
        if (mManager != null) {
            mManager.unregisterDataListener(this);
            mManager.release();
            mManager = null;
        }

        super.onFinishInputView();
    }

    /**
     * Builds one tab icon per page plus two action tabs: length is downloaded + recommended + 4.
     * With 3 downloaded and 2 recommended entries the array has 9 slots: 0 custom, 1 built-in, 2
     * to 4 downloaded, 5 and 6 recommended, 7 settings, 8 new.
     */
    private ImageCategoryItem[] buildCategoryInfo(JSONArray downLoadData, JSONArray recommendData) {
        Context context = getPlusManager().getContext();
        Resources res = context.getResources();
        int recommendLength = 0;
        ITheme theme = ThemeManager.getInstance().getCurTheme();
        int downLoadLength = downLoadData != null ? downLoadData.length() : 0;
        recommendLength = recommendData != null ? recommendData.length() : 0;
        int categoryLength = downLoadLength + recommendLength + 2 + 2;
        ImageCategoryItem[] categotyInfo = new ImageCategoryItem[categoryLength];
        Drawable defaultIcon = res.getDrawable(R.drawable.stamp_icon_custom);
        // Drawable icons are tinted with the theme's stamp tab color using SRC_ATOP, so only their
        // painted pixels take the color.
        defaultIcon.setColorFilter(theme.getStampTabIconColor(context), PorterDuff.Mode.SRC_ATOP);

        categotyInfo[0] = ImageCategoryItem.obtainItemByDrawable(defaultIcon);
        categotyInfo[1] = ImageCategoryItem.obtainItemByUrl(String.format("%s%s%s", "file:///android_asset/",
                "stamp/Mashike/", "main_kb.png"));
        for (int i = 0; i < downLoadLength; i++) {
            try {
                JSONObject jsonObject = downLoadData.getJSONObject(i);
                int id = jsonObject.optInt("id");
                // A downloaded stamp's icon is read from the stamp directory under a folder named
                // by its id, so id 12 gives <stamp dir>/12/main_kb.png; a missing id reads as 0.
                File iconFile = new File(String.format("%s/%d/%s", ExternalStrageUtil.createStampDir().getAbsoluteFile(), id,
                        "main_kb.png"));
                categotyInfo[i + 2] = ImageCategoryItem.obtainItemByFile(iconFile.getAbsolutePath());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < recommendLength; i++) {
            try {
                JSONObject jsonObject = recommendData.getJSONObject(i);
                String prefix = jsonObject.optString("prefix");
                // A recommended stamp's icon is fetched from its prefix followed by main_kb.png.
                categotyInfo[i + downLoadLength + 2] = ImageCategoryItem.obtainItemByUrl(String.format("%s%s",
                        prefix, "main_kb.png"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Drawable settingDe = res.getDrawable(R.drawable.stamp_icon_setting);
        settingDe.setColorFilter(theme.getStampTabIconColor(context), PorterDuff.Mode.SRC_ATOP);
        // The settings tab sits at an index equal to the pager's page count and the new tab one
        // after it, which is how onSelected tells them apart.
        categotyInfo[downLoadLength + recommendLength + 2] = ImageCategoryItem.obtainItemByDrawable(settingDe);
        Drawable newDe = res.getDrawable(R.drawable.stamp_icon_new);
        newDe.setColorFilter(theme.getStampTabIconColor(context), PorterDuff.Mode.SRC_ATOP);
        categotyInfo[downLoadLength + recommendLength + 3] = ImageCategoryItem.obtainItemByDrawable(newDe);
        return categotyInfo;
    }

    @Override
    protected int getBadgeCount() {
        // Shows one badge only when the badge manager reports the badge came from this provider's
        // server key.
        return BadgeManager.getInstance().isFromBadge(SERVER_KEY) ? 1 : 0;
    }

    /**
     * The clicked view's tag picks the action: a JSONObject sends its path as a stamp, a
     * DownloadStamp sends a path built from its fields, and any other tag opens the stamp manager.
     */
    private final View.OnClickListener mStampClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof JSONObject) {
                UserLog.addCount(UserLog.INDEX_STAMP_CLICK_CUSTOM);
                OpenWnnSimejiEvent evt = new OpenWnnSimejiEvent(OpenWnnSimejiEvent.SELECT_STAMP_INPUT);
                String url = ((JSONObject) tag).optString("path");
                evt.obj = url;
                OpenWnnSimeji.getInstance().onEvent(evt);
            } else if (tag instanceof PngStampAdapter.DownloadStamp) {
                UserLog.addCount(UserLog.INDEX_STAMP_CLICK_STAMP);
                PngStampAdapter.DownloadStamp stamp = (PngStampAdapter.DownloadStamp) tag;
                OpenWnnSimejiEvent evt = new OpenWnnSimejiEvent(OpenWnnSimejiEvent.SELECT_STAMP_INPUT);
                // The position is zero-based but file numbers start at 1 and are zero-padded to
                // three digits: id 12, position 0, format png gives 12/001.png.
                evt.obj = String.format("%d/%03d.%s", stamp.id, stamp.position + 1, stamp.format);
                OpenWnnSimeji.getInstance().onEvent(evt);
            } else {
                UserLog.addCount(UserLog.INDEX_STAMP_CLICK_CUSTOM_ADD);
                Context ctx = getPlusManager().getContext();
                if (ctx != null) {
                    Intent intent = new Intent(ctx, StampManagerActivity.class);
                    intent.putExtra("extra_position", 1);
                    // NEW_TASK lets the activity start from a context that is not an Activity, and
                    // CLEAR_TOP removes activities above an existing instance of
                    // StampManagerActivity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ctx.startActivity(intent);
                }
            }
        }
    };
    /**
     * Only the back button is handled; finish closes this provider's panel.
     */
    private View.OnClickListener mStampOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.symbol_foot_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    // UserLog used
    @Override
    public synchronized void onPageSelected(int arg) {
        // Logs which kind of page was shown: 0 custom, 1 built-in, and from 2 on downloaded or
        // recommended. With 3 downloaded entries, page 4 gives 4 - 2 = 2 < 3 and counts as
        // downloaded, while page 5 gives 3 and counts as recommended.
        int len = mContentAdapter.getCount();
        if (arg == 0) {
            UserLog.addCount(UserLog.INDEX_STAMP_CLICK_TAB_CUSTOM);
        } else if (arg == 1) {
            UserLog.addCount(UserLog.INDEX_STAMP_CLICK_TAB_INTERNAL);
        } else {
            // arg >= 2
            if (mManager != null && arg < len) {
                JSONArray downloadedData = mManager.getDownloadedData();
                // The downloaded count is read fresh from the manager, not taken from the pages as
                // built.
                if (downloadedData != null && arg - 2 < downloadedData.length()) {
                    UserLog.addCount(UserLog.INDEX_STAMP_CLICK_TAB_DOWNLOADED);
                } else {
                    UserLog.addCount(UserLog.INDEX_STAMP_CLICK_TAB_RECOMMEND);
                }
            }
        }
        // Keeps the category strip in step when the user swipes instead of tapping a tab.
        mCategoryView.setCategorySelected(arg);
    }

    // UserLog used
    @Override
    public boolean onSelected(int arg) {
        boolean consume = true;
        // Tabs below the page count move the pager and return false. Tabs at or beyond it open the
        // stamp manager and return true. With 7 pages, tab 7 (settings) logs MY_BOX and opens
        // position 1, and tab 8 (new) logs GALLERY and opens position 0.
        int len = mContentAdapter.getCount();
        if (arg >= len) {
            if (arg == len) {
                UserLog.addCount(UserLog.INDEX_STAMP_CLICK_TAB_MY_BOX);
            } else {
                UserLog.addCount(UserLog.INDEX_STAMP_CLICK_TAB_GALLERY);
            }
            Intent intent = new Intent(getPlusManager().getContext(), StampManagerActivity.class);
            intent.putExtra("extra_position", arg == len ? 1 : 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getPlusManager().getContext().startActivity(intent);
        } else {
            // Changing the item fires onPageSelected through the page change listener, which logs
            // the tab and updates the strip selection.
            mViewPager.setCurrentItem(arg);
            consume = false;
        }
        return consume;
    }

    @Override
    public void onClick(View v) {
        // The AA icon launches the provider stored in its tag through PlusManager. It also runs
        // its statistic and badge click when the provider supports them. The stamp icon logs
        // leaving the panel and closes it.
        switch (v.getId()) {
            case R.id.candidate_aa:
                Object aa = v.getTag();
                if (aa instanceof ILauchable) {
                    ILauchable lauchable = (ILauchable) aa;
                    PlusManager.getInstance().onPlusClicked(lauchable);
                    lauchable.onLaunch();
                    if (lauchable instanceof IStatistic) {
                        ((IStatistic) lauchable).statistic();
                    }
                }

                if (aa instanceof IBadgable) {
                    IBadgable badgable = (IBadgable) aa;
                    badgable.onClicked();
                }
                break;
            case R.id.candidate_stamp:
                UserLog.addCount(UserLog.INDEX_STAMP_ICON_QUIT);
                finish();
                break;
        }
    }

    @Override
    public void onUpdateTheme() {
        super.onUpdateTheme();
        // updateTheme touches views, so it is posted to the UI thread rather than run on the
        // caller's thread.
        PlusManager.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                updateTheme();
            }
        });
    }

    protected void updateTheme() {
        // Before the first inflate there is nothing to theme; getInputView calls this again once
        // the views exist.
        if (mView != null) {
            ITheme theme = ThemeManager.getInstance().getCurTheme();
            Context ctx = getPlusManager().getContext();

            View candidate = mView.findViewById(R.id.stamp_candidate);
            // The candidate bar background differs between portrait and landscape, so the current
            // mode is passed to the theme.
            boolean orientation = ((OpenWnnSimeji) PlusManager.getInstance().getPlusConnector().getOpenWnn()).isPortrateMode();
            candidate.setBackgroundDrawable(theme.getCandidateControllerViewBackground(ctx, orientation));

            // The stamp icon is marked selected to show that the stamp panel is the active one.
            mView.findViewById(R.id.candidate_stamp).setSelected(true);
            if (mCategoryView != null) {
                mCategoryView.updateTheme();
            }
            if (mBackButton != null) {
                Drawable back = theme.getSymbolCategoryFunctionItemBackground(ctx);
                mBackButton.setBackgroundDrawable(back);
            }

            if (mDeleteView != null) {
                mDeleteView.setColorFilter(theme.getCandidateIconColor(ctx), PorterDuff.Mode.SRC_ATOP);
                mDeleteView.setBackgroundDrawable(theme.getSymbolCategoryFunctionItemBackground(ctx));
            }

            if (mPages != null) {
                for (ISymbolPage page : mPages) {
                    page.onThemeUpdate(theme);
                }
            }
        }
    }

    /**
     * Rebuilds pages and tabs from the manager's data. When both recommended and downloaded arrays
     * are present, only recommended entries whose id matches no downloaded id are kept. Downloaded
     * ids {3, 5} and recommended ids {3, 7} leave {7}. When either array is null, the filtered
     * list stays null and no recommended pages or tabs appear.
     */
    public synchronized void notifyDataChanged() {
        if (mManager != null) {
            JSONArray recommendData = mManager.loadStampDataRecommend();
            JSONArray customData = mManager.getCustomData();
            JSONArray downloadedData = mManager.getDownloadedData();
            // recommended stamps that are not downloaded yet; stays null unless both lists are present
            JSONArray filteredData = null;
            if (recommendData != null && downloadedData != null) {
                JSONArray recommendDataNoDuplication = new JSONArray();
                for (int i = 0; i < recommendData.length(); i++) {
                    try {
                        JSONObject rObj = recommendData.getJSONObject(i);
                        // With no downloaded entries the inner loop would never reach its add
                        // step, so the whole recommended array is taken as is.
                        if (0 == downloadedData.length()) {
                            recommendDataNoDuplication = recommendData;
                            break;
                        }
                        for (int j = 0; j < downloadedData.length(); j++) {
                            JSONObject dobj = downloadedData.getJSONObject(j);
                            // A matching id ends the inner loop before the last index, so the
                            // recommended entry is not added.
                            if (dobj.optInt("id") == rObj.optInt("id")) {
                                break;
                            } else {
                                // An entry is added only after it has been compared with the last
                                // downloaded entry without a match.
                                if (j == downloadedData.length() - 1) {
                                    recommendDataNoDuplication.put(rObj);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                filteredData = recommendDataNoDuplication;
            }
            // Pages and tabs are built from the same downloaded and filtered arrays, which keeps
            // tab indices equal to page indices.
            mPages = buildStampPages(customData, downloadedData, filteredData);
            mContentAdapter.setData(mPages);
            mCategoryView.setCategory(buildCategoryInfo(downloadedData, filteredData));
        }
    }

    /**
     * Online and custom data changes do not trigger a rebuild here; only download changes do.
     */
    @Override
    public void onOnlineDataChanged(JSONArray array) {
    }

    @Override
    public void onCustomDataChanged(JSONArray array) {
    }

    @Override
    public void onDownloadDataChanged(JSONArray array) {
        notifyDataChanged();
    }
}
