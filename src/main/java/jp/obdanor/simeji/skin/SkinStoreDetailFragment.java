/*
 * Shows the detail page for one skin group in the skin store and lets the user preview, buy or
 * apply it. The skin comes from the fragment arguments, or is built from a notification identifier
 * as a lookup URL. loadData fetches the group in the background, and onPostRun receives it by
 * callback key. onPostRun then either starts downloadZip or goes straight to showGallery, which
 * builds one swipeable keyboard preview per skin. The ok button's tag holds one of the STATE_
 * constants, and onClick dispatches on it; setOkBtn, setCloudButton and the billing callbacks
 * rewrite that tag. The static colors list holds one key-top color per pager position and is
 * shared by the adapter, the page listener, the color buttons and apply.
 */
package jp.obdanor.simeji.skin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.controlpanel.ControlPanelView;
import com.talrabex.android.input.riyu.framework.IPlusConnector;
import com.talrabex.android.input.riyu.kbd.KeyTopColorManager;
import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.obdanor.simeji.ad.utils.SimejiAd;
import jp.obdanor.simeji.billing.util.IabHelper;
import jp.obdanor.simeji.billing.util.IabResult;
import jp.obdanor.simeji.billing.util.Inventory;
import jp.obdanor.simeji.billing.util.Purchase;
import jp.obdanor.simeji.cloudservices.CloudServicesLoginActivity;
import jp.obdanor.simeji.cloudservices.UserInfoHelper;
import jp.obdanor.simeji.database.LocalSkinContent;
import jp.obdanor.simeji.database.LocalSkinOperator;
import jp.obdanor.simeji.gcm.GCMDummyActivity;
import jp.obdanor.simeji.image.ImageManager;
import jp.obdanor.simeji.image.URLDrawable;
import jp.obdanor.simeji.keyboard.SimejiKeyboard;
import jp.obdanor.simeji.rewardads.RewardAdsUtils;
import jp.obdanor.simeji.skin.entity.Skin;
import jp.obdanor.simeji.skin.entity.SkinGroup;
import jp.obdanor.simeji.statistics.Statistics;
import jp.obdanor.simeji.theme.DefaultTheme;
import jp.obdanor.simeji.theme.ITheme;
import jp.obdanor.simeji.theme.KeyboardPreviewView;
import jp.obdanor.simeji.theme.SelectedThemeFromExtFile;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.obdanor.simeji.theme.WallpaperTheme;
import jp.obdanor.simeji.util.DensityUtil;
import jp.obdanor.simeji.util.FileUtil;
import jp.obdanor.simeji.util.SimejiRunnable;
import jp.obdanor.simeji.util.ThreadManager;
import jp.obdanor.simeji.util.UserLogIntent;
import jp.obdanor.simeji.util.Util;
import jp.obdanor.simeji.widget.AdViewPager;
import jp.obdanor.simeji.widget.CirclePageIndicator;
import jp.co.cymera.openwnn.CandidatesViewManager;
import jp.co.cymera.openwnn.InputViewManager;
import jp.co.cymera.openwnn.OpenWnn;

import org.json.JSONException;

/**
 * Acts as click listener for the ok button and as listener for billing inventory and purchase
 * results. Each of these paths updates the same okBtn tag and text.
 */
public class SkinStoreDetailFragment extends SkinStoreFragment implements
        OnClickListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.QueryInventoryFinishedListener {
    private static final String TAG = SkinStoreDetailFragment.class.getSimpleName();
    /**
     * The skin this page was opened for. It supplies dataUrl, the category fields used in
     * statistics, and the reward-ads check in onClick.
     */
    private Skin mSkin;
    /**
     * URL handed to SkinStoreFacade.getSkinGroup by the loadData runnable; it is taken from
     * mSkin.resURL.
     */
    private String dataUrl;

    private View mView;
    private ImageView icon;
    private TextView titleTv;
    private TextView descTv;
    private Button okBtn;
    private TextView galleryDescTv;
    private CirclePageIndicator pageIndicator;
    /**
     * Inflated at most once, on the first failed archive load, and then kept in subErrorView.
     */
    private ViewStub loadZipError;
    private AdViewPager skinViewPager;
    private FrameLayout mSkinFrame;

    private View subProgressview;
    /**
     * Stays null until showGallery first reaches its failure branch, so every place that hides it
     * checks for null first.
     */
    private View subErrorView;
    private TextView featuredTv;//featured on
    private TextView endDateTv;//featured on
    private TextView copyRightTv;//copyright
    private View copyRightLayout;
    private View line;


    // 最新しい要素
    private View detailLayout;  // 詳細 UR
    private TextView detailTv;  // 詳細 UR
    private View line2;         // 詳細 UR

    private TextView commercialTv; //広告表記ロゴ
    /**
     * Normalized to an empty string when the argument is absent, so later checks only need to
     * compare against "".
     */
    private String mSkinIdFromNotification;
    /**
     * Set only when the background fetch returns a result; until then it is null, and setOkBtn,
     * showGallery and downloadZip all guard against that.
     */
    private SkinGroup mSkinGroup;
    /**
     * Copied from mSkin; setOkBtn sends category type 10 to setCloudButton instead of the price
     * button.
     */
    private int mCategoryType;

    /**
     * Preview size in pixels, computed in onCreateContentView and read by the adapter for every
     * page and flick popup.
     */
    private static int width;
    private static int height;
    private static int space;

    /**
     * Becomes true only once showGallery has attached an adapter with at least one page; apply is
     * not run while it is false.
     */
    private boolean mGalleryVisiable = false;
    /**
     * One key-top color per pager position, rebuilt by every SkinViewAdapter constructor. The page
     * listener reads it, the color buttons overwrite entries, and apply saves the entry for the
     * current page.
     */
    private static List<Integer> colors;
    /**
     * Parallel to colorTags: button i carries colorTags[i] as its tag, so both arrays must keep
     * the same order.
     */
    private ImageButton[] mKeytopColorButtons;

    int[] colorTags;
    private SharedPreferences mColorPreferences;
    /**
     * Starts at -1 and is replaced from preferences in initColorKey, then by each page selection
     * or color tap.
     */
    private int mSelectedColor = -1;

    private boolean mIsFromNotification = false;
    /**
     * Built lazily the first time showInputMethodPicker needs it, then reused.
     */
    private Dialog mSelectInputDialog;

    private SkinViewAdapter mSkinViewAdapter;

    /**
     * Reads the arguments, resolves which skin to show, binds every view and computes the preview
     * sizes. The network fetch is not started here.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        mIsFromNotification = getArguments().getBoolean("BOOLEAN_FOM_NOTIFICATION", false);
        mSkinIdFromNotification = getArguments().getString("ID_FROM_NOTIFICATION");
        // Turning null into "" keeps the equals checks here and in apply from throwing.
        if (mSkinIdFromNotification == null) {
            mSkinIdFromNotification = "";
        }
        // Notification path: builds a Skin that carries only resURL, a query with the encoded
        // identifier and the app version. Uri.encode escapes reserved characters, so an identifier
        // such as "a b" becomes "a%20b" and cannot break the query.
        if (mIsFromNotification && mSkinIdFromNotification != null && !mSkinIdFromNotification.equals("")) {
            mSkin = new Skin();
            final StringBuffer sb = new StringBuffer();
            sb.append("http://skinstore.example/simeji-skins/android/theme?");
            sb.append("identifier=");
            sb.append(Uri.encode(mSkinIdFromNotification));
            sb.append("&version=");
            sb.append(App.sVersionName);
            mSkin.resURL = sb.toString();
            // The notification click is counted only when an application context is available.
            if(getAppContext() != null)
                UserLog.addCount(getAppContext(), UserLog.IDNEX_NOTIFICATION_CLICK);
        } else {
            // Normal path: the caller passes the whole skin as the "skin" parcelable.
            mSkin = getArguments().getParcelable("skin");
        }

        if (mSkin != null)
            dataUrl = mSkin.resURL;
        mCategoryType = mSkin.categoryType;

        mView = inflater.inflate(R.layout.skinstore_detail, container, false);
        icon = (ImageView) mView.findViewById(R.id.icon);
        titleTv = (TextView) mView.findViewById(R.id.title);
        descTv = (TextView) mView.findViewById(R.id.desc);
        okBtn = (Button) mView.findViewById(R.id.ok_btn);
        loadZipError = (ViewStub) mView.findViewById(R.id.sub_error);
        subProgressview = mView.findViewById(R.id.sub_progressview);
        subProgressview.setBackgroundColor(Color.TRANSPARENT);

        featuredTv = (TextView) mView.findViewById(R.id.featured_v);
        endDateTv = (TextView) mView.findViewById(R.id.end_date_v);
        copyRightTv = (TextView) mView.findViewById(R.id.author_v);
        copyRightLayout = mView.findViewById(R.id.copy_right_layout);
        line = mView.findViewById(R.id.line3);

        detailLayout = mView.findViewById(R.id.detail_layout);
        line2 = mView.findViewById(R.id.line4);
        detailTv = (TextView) mView.findViewById(R.id.detail_v);

        // The preview takes four fifths of the screen width, and its height follows from the
        // keyboard ratio. With widthPixels 1080 the width is 864; with a ratio of 1.5 the height
        // would be 576.
        width = (int) (DensityUtil.widthPixels / 5.0f * 4);
        height = (int) (width / DensityUtil.keyboardPortRatio);
        space = (int) (DensityUtil.widthPixels / 8.0f);
        setTopbar(0, (getResources().getString(R.string.skin_detail_topbar_detail)));

        UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.SKIN_DETAIL_IN);

        galleryDescTv = (TextView) mView.findViewById(R.id.gallery_desc);
        //スライダーの広告表示ロゴ
        commercialTv = (TextView) mView.findViewById(R.id.commercial_detail);
        // Underlines the ad label so it reads as a link; a tap opens the label page in a browser.
        commercialTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        commercialTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openBrower(v.getContext(), "http://skinstore.example/STCL/STCL.html");
            }
        });
        // Must run before showGallery: the SkinViewAdapter constructor calls isCorrectColor and
        // setSelectColorButton, which read colorTags and mKeytopColorButtons filled here.
        initColorKey(mView);
        skinViewPager = (AdViewPager) mView.findViewById(R.id.skinviewpager);
        mSkinFrame = (FrameLayout) mView.findViewById(R.id.skin_frame);
        // The frame holds the preview plus half the control-panel height, matching
        // initConpaneView, which halves that panel. With a height of 576 and a conpane dimension
        // of 100 the frame is 626 pixels.
        int conpaneHeightResized = getResources().getDimensionPixelSize(R.dimen.conpane_height) / 2;
        mSkinFrame.getLayoutParams().height = height + conpaneHeightResized;
        pageIndicator = (CirclePageIndicator) mView.findViewById(R.id.cindicator);

        return mView;
    }

    /**
     * Callback keys that tie each SimejiRunnable to its branch in onPostRun; onPostRun compares
     * them as the same constant instances.
     */
    private static final String KEY_LOADSKINS = "loadDetailSkins";

    private static final String KEY_LOADSKINZIP = "loadSkinZip";

    protected PlusConnector plusConnector = null;

    /**
     * After the base class setup, the group fetch runs on a background thread. Its result comes
     * back through onPostRun under KEY_LOADSKINS.
     */
    @Override
    protected void loadData() {
        super.loadData();

        ThreadManager.runBg(loadData);

    }

    /**
     * Returns the parsed SkinGroup, or null when the download or JSON parsing fails; onPostRun
     * turns null into the network error view.
     */
    public SimejiRunnable loadData = new SimejiRunnable(KEY_LOADSKINS) {
        @Override
        public Object onRunning() {
            try {
                return SkinStoreFacade.getSkinGroup(dataUrl);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * Both flags make the base class show its own progress and network-error views for this page.
     */
    @Override
    protected boolean useProgressView() {
        return true;
    }

    @Override
    protected boolean useNetErrorView() {
        return true;
    }

    /**
     * Registers both callback keys so background results reach this fragment; onDestroyView
     * removes them. The button state is recomputed on every resume, so a purchase or login made
     * elsewhere shows when the user comes back. setOkBtn does nothing while the group is still
     * null.
     */
    @Override
    public void onResume() {
        registerCallback(KEY_LOADSKINS, this);
        registerCallback(KEY_LOADSKINZIP, this);

        super.onResume();

        if (mSkinViewAdapter != null) {
            mSkinViewAdapter.notifyDataSetChanged();
        }
        setOkBtn(mSkinGroup);
        // Pages opened from a notification ask the user to switch keyboards when the current input
        // method is not the one isSimejiInputMethod checks for.
        if (mIsFromNotification && !BaiduSimeji.isSimejiInputMethod(getAppContext())) {
            showInputMethodPicker();
        }
    }

    /**
     * Unregisters both keys and cancels both runnables, so a late result does not touch views that
     * were torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unRegisterCallback(KEY_LOADSKINS);
        unRegisterCallback(KEY_LOADSKINZIP);
        ThreadManager.cancelBgRun(loadData);
        ThreadManager.cancelBgRun(downloadZip);
    }

    @Override
    public void onPostRun(String key, Object result) {
        super.onPostRun(key, result);
        // KEY_LOADSKINS carries the SkinGroup, or null; KEY_LOADSKINZIP carries the Boolean from
        // downloadZip.
        if (key == KEY_LOADSKINS) {
            if (result != null) {
                mSkinGroup = (SkinGroup)result;
                // Fills the header texts and the ok button before any skin archive is checked.
                initView(mSkinGroup);

                setProgressViewVisibility(View.GONE);
                subProgressview.setVisibility(View.GONE);
                if (subErrorView != null)
                    subErrorView.setVisibility(View.GONE);
                subProgressview.setVisibility(View.VISIBLE);

                // The archive is downloaded only when SkinManager.downloaded reports that the
                // skins are not all on disk. Otherwise the paths are attached and the gallery is
                // built at once, with a true result.
                if (mSkinGroup.skins != null) {
                    if (!SkinManager.downloaded(mSkinGroup.skins)) {
                        ThreadManager.runBg(downloadZip);
                    } else {
                        for (Skin skin : mSkinGroup.skins)
                            SkinManager.addPath(skin);
                        showGallery(true);
                    }

                    // Reports a preview event once per successful fetch; the group name is passed
                    // in both name slots.
                    Statistics.reportSkin(mSkinGroup.id,
                            mSkinGroup.googleplayid,
                            mSkinGroup.name,
                            mSkinGroup.name,
                            mSkin.categoryType,
                            mSkin.category_second,
                            mSkin.isNew,
                            mSkinGroup.type,
                            Statistics.LOCATION_DETAIL, Statistics.SKIN_PREVIEW);
                }
            } else {
                setNetworkErrorViewVisibility(View.VISIBLE);
            }

        } else if (key == KEY_LOADSKINZIP) {
            showGallery(result);
        }
    }

    /**
     * result must be a Boolean, since it is cast and unboxed. With true and a loaded group it
     * builds the gallery; any other case shows the retry view instead.
     */
    private void showGallery(Object result) {
        if (mSkinGroup != null && (boolean) result) {
            subProgressview.setVisibility(View.GONE);
            if (subErrorView != null)
                subErrorView.setVisibility(View.GONE);

            if (mSkinGroup.skins != null) {
                for (Skin skin : mSkinGroup.skins)
                    SkinManager.addPath(skin);

                // The constructor builds every page view up front, resets the static colors list
                // and selects the first page's color.
                mSkinViewAdapter = new SkinViewAdapter(App.instance, mSkinGroup.skins, skinViewPager);

                if (mSkinViewAdapter.getCount() > 0) {
                    pageIndicator.setVisibility(View.VISIBLE);
                    galleryDescTv.setVisibility(View.VISIBLE);
                    skinViewPager.setAdapter(mSkinViewAdapter);

                    // The indicator and the page listener are wired only for two or more pages; a
                    // single page hides the indicator and the swipe hint.
                    if (mSkinViewAdapter.getCount() > 1) {
                        pageIndicator.setViewPager(skinViewPager);
                        pageIndicator.setVisibility(View.VISIBLE);
                        galleryDescTv.setVisibility(View.VISIBLE);

                        skinViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                            @Override
                            public void onPageSelected(int arg0) {
                                pageIndicator.onPageSelected(arg0);
                                // Each page keeps its own key-top color: selecting page 2 loads
                                // colors.get(2) and highlights the matching button.
                                int color = colors.get(arg0);
                                mSelectedColor = color;
                                setSelectColorButton(mSelectedColor);
                            }

                            @Override
                            public void onPageScrolled(int arg0, float arg1, int arg2) {
                            }

                            @Override
                            public void onPageScrollStateChanged(int arg0) {
                            }
                        });
                        // Starting on page 0 matches the constructor, which took colors.get(0) as
                        // the selected color.
                        skinViewPager.setCurrentItem(0);
                    } else {
                        galleryDescTv.setVisibility(View.GONE);
                        pageIndicator.setVisibility(View.GONE);
                    }
                    // The ok button gets this fragment as its click listener only here, after a
                    // non-empty gallery exists.
                    okBtn.setOnClickListener(this);

                    mGalleryVisiable = true;
                }
            }

        } else {
            // The retry view is inflated once. Its refresh button shows the progress view again
            // and reruns downloadZip, whose result returns through KEY_LOADSKINZIP.
            if (subErrorView == null) {
                subErrorView = loadZipError.inflate();
                subErrorView.findViewById(R.id.refresh).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        subProgressview.setVisibility(View.VISIBLE);
                        if (subErrorView != null)
                            subErrorView.setVisibility(View.GONE);
                        ThreadManager.runBg(downloadZip);

                    }
                });
            }

            subProgressview.setVisibility(View.GONE);
            subErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Downloads the group archive into the skin temp directory as "<group id>.zip" and unzips it.
     * It returns true only when the download, the file check and the unzip all succeed. The
     * finally block deletes the archive whether or not these steps worked. With no group loaded it
     * returns false straight away.
     */
    public SimejiRunnable downloadZip = new SimejiRunnable(KEY_LOADSKINZIP) {
        @Override
        public Object onRunning() {
            if (mSkinGroup != null) {
                File path = ExternalStrageUtil.createSkinTmpDir();
                String filePath = path.getAbsolutePath() + File.separator + mSkinGroup.id + ".zip";
                try {
                    boolean success = SkinManager.downloadZipFile(mSkinGroup.themeurl, filePath);
                    if (success) {
                        File file = new File(filePath);
                        if (file != null && file.exists()) {
                            if (FileUtil.unZipForSkinGroup(file.getPath()))
                                return true;
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    FileUtil.delete(filePath);
                }
            }

            return false;

        }
    };

    /**
     * Links nine palette buttons to their resource colors, then restores the last saved key-top
     * color and highlights its button.
     */
    private void initColorKey(View view) {
        final int[] colorButtons = {
                R.id.setting_keytop_color_white, R.id.setting_keytop_color_gray,
                R.id.setting_keytop_color_black, R.id.setting_keytop_color_brown,
                R.id.setting_keytop_color_dark_blue, R.id.setting_keytop_color_light_red,
                R.id.setting_keytop_color_red, R.id.setting_keytop_color_blue,
                R.id.setting_keytop_color_orange
        };

        Resources res = getResources();
        colorTags = new int[]{
                res.getColor(R.color.keytop_color_white), res.getColor(R.color.keytop_color_gray),
                res.getColor(R.color.keytop_color_black), res.getColor(R.color.keytop_color_brown),
                res.getColor(R.color.keytop_color_dark_blue), res.getColor(R.color.keytop_color_light_red),
                res.getColor(R.color.keytop_color_red), res.getColor(R.color.keytop_color_blue),
                res.getColor(R.color.keytop_color_orange)
        };

        final int size = colorButtons.length;
        mKeytopColorButtons = new ImageButton[size];
        for (int i = 0; i < size; ++i) {
            mKeytopColorButtons[i] = (ImageButton) view.findViewById(colorButtons[i]);
            mKeytopColorButtons[i].setOnClickListener(mClickChangeKeytopColor);
            mKeytopColorButtons[i].setTag(colorTags[i]);
        }
        // Opened in multi-process mode, with the same file and key that apply writes, so the saved
        // choice is shared with the keyboard side.
        mColorPreferences = getAppContext().getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR",
                Context.MODE_MULTI_PROCESS);
        mSelectedColor = mColorPreferences.getInt("keyboard_preview_keytop_color", Color.WHITE);
        setSelectColorButton(mSelectedColor);
    }

    /**
     * Sends a usage log and a broadcast for the tapped color. Only six ids set their own label and
     * segment extra. Brown, dark blue and light red keep the white label and broadcast without a
     * segment extra.
     */
    private OnClickListener mClickChangeKeytopColor = new OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setAction("skin_userlog_broadcast");
            int ucLabel = UserLog.SKIN_PREVIEW_COLOR_WHITE;
            switch (v.getId()) {
                case R.id.setting_keytop_color_white:
                    ucLabel = UserLog.SKIN_PREVIEW_COLOR_WHITE;
                    intent.putExtra("skin_userlog_segment_key", 263);
                    break;
                case R.id.setting_keytop_color_gray:
                    ucLabel = UserLog.SKIN_PREVIEW_COLOR_GRAY;
                    intent.putExtra("skin_userlog_segment_key", 264);
                    break;
                case R.id.setting_keytop_color_black:
                    ucLabel = UserLog.SKIN_PREVIEW_COLOR_BLACK;
                    intent.putExtra("skin_userlog_segment_key", 265);
                    break;
                case R.id.setting_keytop_color_red:
                    ucLabel = UserLog.SKIN_PREVIEW_COLOR_RED;
                    intent.putExtra("skin_userlog_segment_key", 322);
                    break;
                case R.id.setting_keytop_color_orange:
                    ucLabel = UserLog.SKIN_PREVIEW_COLOR_ORANGE;
                    intent.putExtra("skin_userlog_segment_key", 323);
                    break;
                case R.id.setting_keytop_color_blue:
                    ucLabel = UserLog.SKIN_PREVIEW_COLOR_BLUE;
                    intent.putExtra("skin_userlog_segment_key", 324);
                    break;
            }
            UserLogIntent.sendUserLogItentByBroadcast(App.instance, ucLabel);

            getAppContext().sendBroadcast(intent);

            // The color comes from the button tag. When it differs from the current one and the
            // gallery exists, only the current page is recolored, and its colors entry is updated
            // so apply saves it. Out-of-memory errors during the repaint are swallowed.
            try {
                final int color = (Integer) v.getTag();
                if (mSelectedColor != color && mSkinViewAdapter != null) {
                    mSelectedColor = color;
                    setSelectColorButton(mSelectedColor);
                    Logging.D(TAG, "color is :" + mSelectedColor);
                    final int position = skinViewPager.getCurrentItem();
                    colors.set(position, mSelectedColor);
                    mSkinViewAdapter.changeColor(mSelectedColor, position);
                }
            } catch (OutOfMemoryError oom) {
            }
        }
    };

    /**
     * Clears every button, then selects the one whose tag matches. A color outside the palette,
     * such as the initial -1, leaves none selected.
     */
    private void setSelectColorButton(int color) {
        for (ImageButton button : mKeytopColorButtons) {
            button.setSelected(false);
        }
        final int i = isCorrectColor(color);
        if (i >= 0 && i < mKeytopColorButtons.length) {
            mKeytopColorButtons[i].setSelected(true);
        }
    }

    /**
     * Linear search that returns the index of the first matching palette color, or -1 when the
     * color is not one of the nine.
     */
    private int isCorrectColor(int color) {
        int i = 0;
        for (i = 0; i < colorTags.length; i++) {
            if (color == colorTags[i])
                return i;
        }
        return -1;
    }

    /**
     * Copies the group texts into the header. A close date that is null, "0" or blank shows the
     * placeholder string instead.
     */
    private void initView(SkinGroup mSkinGroup) {

        if (mSkinGroup != null) {
            Drawable shotDarawable = ImageManager.getDrawable(mSkinGroup.banner);
            if (shotDarawable instanceof URLDrawable)
                ((URLDrawable) shotDarawable).mDefaultDrawable = null;
            icon.setImageDrawable(shotDarawable);
            titleTv.setText(mSkinGroup.name);
            descTv.setText(mSkinGroup.subtitle);

            // featured on 終了日時
            if ((mSkinGroup.closeDate == null) || ("0".equals(mSkinGroup.closeDate)) || (mSkinGroup.closeDate.trim().length() == 0)) {
                endDateTv.setText(getString(R.string.skin_no_closedata));
            } else {
                endDateTv.setText(mSkinGroup.closeDate);
            }

            featuredTv.setText(mSkinGroup.detailText);

            // 詳細 URL 表示用
            if ((mSkinGroup.detailUrl == null) || (mSkinGroup.detailUrl.equals(""))) {  // 存在しないはず
                detailLayout.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
            } else {    // 存在するはず
                detailLayout.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                detailTv.setAutoLinkMask(Linkify.ALL);
                detailTv.setText(mSkinGroup.detailUrl);
                detailTv.setMovementMethod(LinkMovementMethod.getInstance());
            }

            //--- copyright
            if ((mSkinGroup.copyright == null) || (mSkinGroup.copyright.equals(""))) {
                copyRightLayout.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            } else {
                copyRightLayout.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                copyRightTv.setText(mSkinGroup.copyright);
            }

            setOkBtn(mSkinGroup);

        }

    }

    /**
     * Type 0 shows apply with the free state. Type 2 checks the cached SkinStoreActivity.INV
     * inventory; when it is missing, the group is treated as not bought. Category 10 goes to
     * setCloudButton whenever no purchase is found. Any other type leaves the button as it was.
     */
    private void setOkBtn(SkinGroup mSkinGroup) {
        if (mSkinGroup != null) {
            Resources res = getAppContext().getResources();
            if (mSkinGroup.type == 0) {
                okBtn.setText(res.getString(R.string.skin_detail_btn_apply));
                okBtn.setTag(STATE_FREE);
            } else {
                if (mSkinGroup.type == 2) {
                    if (SkinStoreActivity.INV != null) {
                        if (mSkinGroup != null && mSkinGroup.type == 2) {
                            if (!SkinStoreActivity.INV.hasPurchase(mSkinGroup.googleplayid)) {
                                if (mCategoryType == 10) {
                                    setCloudButton();
                                } else {
                                    mSkinGroup.purchased = false;
                                    okBtn.setTag(STATE_FEE);
                                    okBtn.setText(String.format(getAppContext().getString(R.string.skin_detail_btn_price), mSkinGroup.price));
                                }
                            } else {
                                // A found purchase is also written to preferences as the last
                                // purchased group id.
                                SimejiPreference.save(App.instance, "key_fee_skin_purchased_id", mSkinGroup.id);
                                mSkinGroup.purchased = true;
                                okBtn.setTag(STATE_PURCHASED);
                                okBtn.setText(getAppContext().getString(R.string.skin_detail_btn_apply));
                            }
                        }
                    } else {
                        if (mSkinGroup != null && mSkinGroup.type == 2) {
                            if (mCategoryType == 10) {
                                setCloudButton();
                            } else {
                                mSkinGroup.purchased = false;
                                okBtn.setTag(STATE_FEE);
                                okBtn.setText(String.format(getAppContext().getString(R.string.skin_detail_btn_price), mSkinGroup.price));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Pay status 0 treats the group as owned and shows apply. Any other status points the button
     * at cloud-service login.
     */
    private void setCloudButton() {
        if (UserInfoHelper.getPayStatus(getAppContext()) == 0) {
            SimejiPreference.save(App.instance, "key_fee_skin_purchased_id", mSkinGroup.id);
            mSkinGroup.purchased = true;
            okBtn.setTag(STATE_PURCHASED);
            okBtn.setText(getAppContext().getString(R.string.skin_detail_btn_apply));
        } else {
            mSkinGroup.purchased = false;
            okBtn.setTag(STATE_CLOUD_SERVICE);
            okBtn.setText(R.string.instruction_cloudservices_open);
        }
    }

    //状態: 購入済みもTheme利用
    private static final int STATE_PURCHASED = 1;
    //状態: 有料TheemThema
    private static final int STATE_FEE = 2;
    //状態: 無料TheemThema
    private static final int STATE_FREE = 3;
    //状態: クラウドサービス
    private static final int STATE_CLOUD_SERVICE = 4;

    /**
     * Dispatches on the STATE_ tag set by setOkBtn or the billing callbacks. A missing tag is
     * logged and the tap is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok_btn) {
            if (v == null || v.getTag() == null) {
                Logging.V(TAG, "R.id.ok_btn  view is null or view.getTag() is null");
                return;
            }
            int state = (Integer) v.getTag();
            switch (state) {
                case STATE_PURCHASED:
                case STATE_FREE:
                    UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.SKIN_DETAIL_APPLY);
                    // Apply needs the gallery to be shown and a non-empty skin list. The skin
                    // applied is the one on the current pager page, not mSkin.
                    if (mGalleryVisiable && mSkinGroup != null && mSkinGroup.skins != null && !mSkinGroup.skins.isEmpty()) {
                        Skin mCurrentSkin = mSkinGroup.skins.get(skinViewPager.getCurrentItem());
                        Statistics.reportSkin(mCurrentSkin.id,
                                mSkinGroup.id,
                                mCurrentSkin.name,
                                mSkinGroup.name,
                                mSkin.categoryType,
                                mSkin.category_second,
                                mSkin.isNew,
                                mSkinGroup.type,
                                Statistics.LOCATION_DETAIL, Statistics.SKIN_APPLY);
                        // Reward-ads skins send one extra usage log on apply.
                        if (mSkin instanceof RewardAdsUtils.RWSkin) {
                            UserLogIntent.sendUserLogItentByBroadcast(App.instance, 668);
                        }
                        apply(mCurrentSkin);
                    }
                    break;
                case STATE_FEE:
                    UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.SKIN_DETAIL_BUY);
                    // Starts a purchase of the group's product id with request code 1001 and the
                    // price as a string.
                    buy(mSkinGroup.googleplayid, 1001, String.valueOf(mSkinGroup.price));
                    break;
                case STATE_CLOUD_SERVICE:
                    // After the login screen returns, onResume runs setOkBtn again, so the button
                    // reflects the new pay status.
                    final Intent intent = new Intent(getAppContext(), CloudServicesLoginActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * The parameter hides the mSkin field, so inside this method mSkin is the skin on the current
     * page. The method saves the preview frame and records the skin locally. It copies theme files
     * to internal storage, writes theme and color preferences in multi-process mode, raises
     * refresh flags, offers a share dialog and then closes the page.
     */
    private void apply(Skin mSkin) {
        //add logic for count
        if (getAppContext() != null) {
            //add log
            if (mIsFromNotification && mSkinIdFromNotification != null && !mSkinIdFromNotification.equals("")) {
                UserLog.addCount(getAppContext(), UserLog.INDEX_NOTIFICATION_SKIN_APPLY);
                SimejiPreference.save(getAppContext(), "key_skin_id_for_older_users", mSkinIdFromNotification, true);
            }
            // The current page's preview is asked to save its frame before the theme files are
            // replaced.
            if (mSkinViewAdapter != null) {
                KeyboardPreviewView kpv = null;
                View view = mSkinViewAdapter.keyboardViews.get(skinViewPager.getCurrentItem());
                if (view != null) {
                    kpv = (KeyboardPreviewView) view.findViewById(R.id.kpv);
                    if (kpv != null) {
                        kpv.saveFrame();
                    }
                }
            }
            SkinManager.getSkinName(mSkin);

            // Records the applied skin, with the current time, in the local skin store so it
            // appears among the user's skins.
            LocalSkinOperator mLocalSkinOperator = new LocalSkinOperator(getAppContext());
            LocalSkinContent mLocalSkinItem = new LocalSkinContent(
                    mSkin.id,
                    mSkin.name,
                    mSkin.ptType,
                    mSkinGroup.type,
                    System.currentTimeMillis(),
                    mSkin.note,
                    mSkinGroup.googleplayid,
                    mSkin.version);
            mLocalSkinOperator.addSkin(mLocalSkinItem);

            SharedPreferences sp = getAppContext().getSharedPreferences("share_process_theme",
                    Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = sp.edit();
            String path;
            // For ptType 0 the backgrounds, controller images and properties file are copied into
            // internal files. A missing controller or properties file deletes the internal copy,
            // so an older skin's file does not remain. Missing port or land backgrounds are simply
            // not copied.
            if (mSkin.ptType == 0) {
                SkinManager.addPath(mSkin);
                if (mSkin.port != null) {
                    SkinManager.copyTempFileFromSDToInnerFile(getAppContext(), mSkin.port, "port_bg.png");
                }

                if (mSkin.portController != null) {
                    SkinManager.copyTempFileFromSDToInnerFile(getAppContext(), mSkin.portController, "controller_port_bg");
                } else {
                    SkinManager.delete(getAppContext(), "controller_port_bg");
                }

                if (mSkin.tempProperties != null) {
                    SkinManager.copyTempFileFromSDToInnerFile(getAppContext(), mSkin.tempProperties, "temp.properties");
                } else {
                    SkinManager.delete(getAppContext(), "temp.properties");
                }

                if (mSkin.land != null) {
                    SkinManager.copyTempFileFromSDToInnerFile(getAppContext(), mSkin.land, "land_bg.png");
                }

                if (mSkin.landController != null) {
                    SkinManager.copyTempFileFromSDToInnerFile(getAppContext(), mSkin.landController, "controller_land_bg");
                } else {
                    SkinManager.delete(getAppContext(), "controller_land_bg");
                }

                // theme_from_type 3 with the TOGGLE_WALLPAPER ordinal is what this branch stores;
                // the ptType 1 branch stores 2.
                edit.putString("theme_preference_str", mSkin.id);
                edit.putInt("theme_from_type", 3);
                edit.putInt("theme_preference", ThemeManager.THEME_TYPE.TOGGLE_WALLPAPER.ordinal());
            } else if (mSkin.ptType == 1) {
                edit.putString("theme_preference_str", mSkin.id);
                edit.putInt("theme_from_type", 2);

                // The theme id and name from SkinManager set the theme name and the color index
                // for both the Japanese and English keyboards; a null pair skips all three writes.
                Pair<Integer, String> colorId = SkinManager.getThemeIdAndName(mSkin.id);
                if (colorId != null) {
                    edit.putString("theme_name", colorId.second);
                }
                if (colorId != null) {
                    SimejiPreference.saveIntAboutThemePreference(getAppContext(), "flick_pref_color_index", colorId.first);
                    SimejiPreference.saveIntAboutThemePreference(getAppContext(), "flick_pref_color_index_en", colorId.first);
                }

                // The internal theme directory is cleared and recreated before copying. Files come
                // from the skin folder named by note if it exists, or else the one named by id.
                // With note "n1" the images are read from "<skin
                // dir>/n1/resource/res/drawable-xhdpi/".
                path = "/data/data/" + App.instance.getPackageName() + "/inner";

                SkinManager.deleteSkinFile(path);
                File mInternalDir = new File(path);
                if (!mInternalDir.exists()) {
                    mInternalDir.mkdirs();
                }
                String mSkinPath = ExternalStrageUtil.createSkinDir().getAbsolutePath();
                if (new File(mSkinPath + "/" + mSkin.note).exists() && colorId != null) {
                    SkinManager.copyWholeFileFromSDToInnerFile(getAppContext(), mSkinPath + "/" + mSkin.note + "/resource/res/drawable-xhdpi/",
                            "", colorId.second);
                    SkinManager.copySkinFileFromSDToInnerFile(getAppContext(), mSkinPath + "/" + mSkin.note + "/temp.properties",
                            "temp.properties");
                } else if (new File(mSkinPath + "/" + mSkin.id).exists() && colorId != null) {
                    SkinManager.copyWholeFileFromSDToInnerFile(getAppContext(), mSkinPath + "/" + mSkin.id + "/resource/res/drawable-xhdpi/",
                            "", colorId.second);
                    SkinManager.copySkinFileFromSDToInnerFile(getAppContext(), mSkinPath + "/" + mSkin.id + "/temp.properties",
                            "temp.properties");
                }
            }

            // commit writes synchronously, so the theme values are stored before the refresh flags
            // below are raised.
            edit.putString("theme_extpackage", null);

            edit.commit();
            SimejiPreference.setIsSkinRefresh(getAppContext(), true);
            SharedPreferences colorPreferences = getAppContext().getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR",
                    android.content.Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editcolor = colorPreferences.edit();
            // Saves the key-top color of the page being applied, not the one last saved in
            // initColorKey.
            editcolor.putInt("keyboard_preview_keytop_color", colors.get(skinViewPager.getCurrentItem()));
            editcolor.commit();
            KeyTopColorManager.getInstance().setNeedRefreshInterProcess(getAppContext(), true);
            SkinStoreShareFragment.mNeedFreshDetailFragment = true;
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                if (mSkinGroup != null) {
                    // Without a fragment manager or a loaded group the share dialog is skipped,
                    // but the page still finishes.
                    Bundle shareBundle = new Bundle();
                    shareBundle.putParcelable("skin", mSkin);
                    shareBundle.putString("group_id", mSkinGroup.id);
                    shareBundle.putString("group_name", mSkinGroup.name);
                    shareBundle.putInt("group_category_type", mSkinGroup.category);
                    DialogFragment shareFragemtn = new ShareDialogFragment();
                    shareFragemtn.setArguments(shareBundle);
                    shareFragemtn.show(fm, "Share");
                }
            }

            finish();
            SimejiPreference.saveBooleanInMulti(getAppContext(), "key_applied_skin", true);
        }

    }

    /**
     * Builds every page view once in the constructor and keeps them in keyboardViews by position.
     * instantiateItem and destroyItem only attach and detach those same views, so position i
     * always maps to skins, keyboardViews and colors entry i.
     */
    public class SkinViewAdapter extends PagerAdapter {
        public List<View> keyboardViews = new ArrayList<View>();

        public List<PreviewFlickPopupView> flickViews = new ArrayList<PreviewFlickPopupView>();
        private ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        public List<Skin> skins;
        private LayoutInflater inflater;

        private Context mContext;

        public SkinViewAdapter(Context context, List<Skin> skins, ViewPager pager) {
            this.skins = skins;
            mContext = context;
            // Replaces the shared static list, so a new adapter discards the colors of any earlier
            // one.
            colors = new ArrayList<Integer>();
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.skins = skins;

            for (Skin skin : skins) {

                int color;
                ITheme themeForColor;
                // Themes of type 1 come from the extracted files, falling back to DefaultTheme
                // when mIsvaluable is false; all other types use WallpaperTheme.
                if (skin.ptType == 1) {
                    String tempPrecessId = SkinManager.getSkinName(skin);
                    themeForColor = new SelectedThemeFromExtFile(mContext, skin.id, tempPrecessId, false);
                    if (!((SelectedThemeFromExtFile) themeForColor).mIsvaluable) {
                        themeForColor = new DefaultTheme();
                    }
                } else {
                    themeForColor = (ITheme) new WallpaperTheme();
                }

                // A key text color outside the nine-color palette is replaced by the saved
                // preference color, white by default. This keeps every entry in colors matchable
                // by a button.
                color = themeForColor.getKeyTextColor(context);
                if (isCorrectColor(color) == -1) {
                    SharedPreferences colorPreferences = getAppContext().getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR",
                            Context.MODE_MULTI_PROCESS);
                    color = colorPreferences.getInt("keyboard_preview_keytop_color", Color.WHITE);
                }
                colors.add(color);

                View viewItem = inflater.inflate(R.layout.skinstore_detail_item, null);
                KeyboardPreviewView kpv = (KeyboardPreviewView) viewItem
                        .findViewById(R.id.kpv);

                initKeybordView(skin, kpv);

                kpv.setTopColor(color);
                kpv.invalidateKeysWithNewKeytopColor();

                keyboardViews.add(viewItem);

                //--- 振り方 JAのフリックタイプ
                String mKeyboardJaStyle = getAppContext().getString(R.string.keyboard_simeji_ja_default_id);
                SharedPreferences sharePref = getAppContext().getSharedPreferences(getAppContext()
                        .getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
                mKeyboardJaStyle = sharePref.getString("keyboard_ja_style", mKeyboardJaStyle);

                int mJaId = getResources().getIdentifier(mKeyboardJaStyle, "xml",
                        "com.talrabex.android.input.riyu");

                boolean isKbdFlickOrCompFlick = false;
                if (mJaId == 0) {
                    mJaId = R.xml.keyboard_simeji_flick;
                    isKbdFlickOrCompFlick = true;
                }
                if (mJaId == R.xml.keyboard_simeji_flick) {
                    isKbdFlickOrCompFlick = true;
                }

                //--- 特殊な場合ごとの対策
                if (isKbdFlickOrCompFlick) {

                    if (skin.ptType == 1) {
                        kpv.setNeedDrawCenter(true);

                        PreviewFlickPopupView view = (PreviewFlickPopupView) viewItem
                                .findViewById(R.id.kpv_flick);
                        view.setTheme(themeForColor);
                        view.getLayoutParams().width = width;
                        view.setFlickCenter(width / 2, height / 2);
                        view.setFlickSize((int) (100.0f * DensityUtil.density * 0.8f),
                                (int) (55.0f * DensityUtil.density * 0.8f));
                        view.invalidate();

                        flickViews.add(view);
                    }

                }

                initConpaneView(viewItem, themeForColor, skin);
            }

            // Selects the first page's color to match the pager starting at position 0.
            if (!colors.isEmpty()) {
                mSelectedColor = colors.get(0);
                setSelectColorButton(colors.get(0));
            }
        }

        /**
         * Repaints the key tops of the page at position; the caller also keeps colors in step.
         */
        public void changeColor(int color, int position) {
            KeyboardPreviewView kpv = (KeyboardPreviewView) keyboardViews.get(position).findViewById(R.id.kpv);
            kpv.setTopColor(color);
            kpv.invalidateKeysWithNewKeytopColor();
        }

        /**
         * The view is detached but stays in keyboardViews, so instantiateItem can add it back
         * later.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = keyboardViews.get(position);
            container.removeView(view);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = keyboardViews.get(position);
            container.addView(view, params);
            return view;
        }

        @Override
        public int getCount() {
            return skins != null ? skins.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Sets the theme, the fixed size, the background and the keyboard for one preview. The
         * view tag records success. For an ext-file theme that is not valuable it returns false
         * before any theme, background or keyboard is set.
         */
        private boolean initKeybordView(Skin skin, KeyboardPreviewView kpv) {
            Drawable bgDrawble;
            ITheme theme;

            String tempPrecessId = SkinManager.getSkinName(skin);
            kpv.setTag(true);
            if (skin.ptType == 1) {
                theme = new SelectedThemeFromExtFile(mContext, skin.id, tempPrecessId, false);
                if (((SelectedThemeFromExtFile) theme).mIsvaluable) {
                    bgDrawble = theme.getKeyboardBackground(mContext).getConstantState().newDrawable();
                } else {
                    theme = new DefaultTheme();
                    kpv.setTag(false);
                    return false;
                }
            } else {
                theme = new WallpaperTheme();
                ((WallpaperTheme) theme).initFileInfos(skin.tempProperties);
                if (((WallpaperTheme) theme).isKeyboardBackgroundScaled()) {
                    bgDrawble = ImageManager.getDrawableOld(skin.port, false);
                } else {
                    bgDrawble = ImageManager.getResizeBitmapDrawable(skin.port, DensityUtil.keyboardPortRatio);
                }
            }

            kpv.setTheme(theme);
            kpv.setAbsoluteWidthAndHeight(width, height);

            // The background and the layout are pinned to width by height only when a drawable was
            // found.
            if (bgDrawble != null) {
                bgDrawble.setBounds(0, 0, width, height);
                kpv.setBackgroundDrawable(bgDrawble);
                kpv.setPadding(0, 0, 0, 0);
                ViewGroup.LayoutParams android_widget_FrameLayout_layoutParams
                        = kpv.getLayoutParams();
                android_widget_FrameLayout_layoutParams.width = width;
                android_widget_FrameLayout_layoutParams.height = height;
            }

            initSkinView(kpv);

            return true;

        }

        /**
         * Uses the same layout lookup as the constructor. It also switches flick to the complex
         * variant when flick_simple_keytop is false; the default is true, which keeps the simple
         * one.
         */
        private void initSkinView(KeyboardPreviewView kpv) {
            String mKeyboardJaStyle = mContext.getString(R.string.keyboard_simeji_ja_default_id);
            SharedPreferences sharePref = mContext.getSharedPreferences(mContext
                    .getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
            mKeyboardJaStyle = sharePref.getString("keyboard_ja_style", mKeyboardJaStyle);

            int mJaId = mContext.getResources().getIdentifier(mKeyboardJaStyle, "xml",
                    "com.talrabex.android.input.riyu");

            if (mJaId == 0) {
                mJaId = R.xml.keyboard_simeji_flick;
            }

            if (mJaId == R.xml.keyboard_simeji_flick && !sharePref.getBoolean("flick_simple_keytop", true)) {
                mJaId = R.xml.keyboard_simeji_flick_complex;
            }

            SimejiKeyboard mKeyboard = new SimejiKeyboard(mContext, mJaId, R.id.keyboard_preview);

            kpv.setKeyboard(mKeyboard);
        }

        /**
         * Adds a control panel under the preview at half the conpane height; a height of 100
         * becomes 50, matching the frame size set in onCreateContentView. Its background is the
         * port controller bitmap, or default "l_white" for ptType 0 skins without one, or
         * otherwise the theme's background. The five icons are tinted with the theme's icon color.
         */
        private void initConpaneView(View viewItem, ITheme theme, Skin skin) {
            if (mContext == null) {
                return;
            }

            LinearLayout mConpaneView = (LinearLayout) viewItem.findViewById(R.id.kpv_conpane);
            ViewGroup.LayoutParams conpaneParams = mConpaneView.getLayoutParams();
            conpaneParams.width = width;
            conpaneParams.height = conpaneParams.height / 2;

            ControlPanelView previewControlPanelView =
                    (ControlPanelView) LayoutInflater
                            .from(mContext)
                            .inflate(R.layout.preview_control_panel,
                                    null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(conpaneParams.width, conpaneParams.height);
            mConpaneView.addView(previewControlPanelView, params);

            previewControlPanelView
                    .findViewById(R.id.preview_control_panel_stuffer_adjustlayout)
                    .setVisibility(View.GONE);

            LinearLayout adjustLine = (LinearLayout) previewControlPanelView.findViewById(R.id
                    .preview_control_panel_adjustlayout);

            if (skin.ptType == 0) {
                if (skin.portController != null) {
                    Drawable drawable = ImageManager.getBitmapDrawable(skin.portController);
                    adjustLine.setBackgroundDrawable(drawable);
                } else {
                    ITheme mDefaultTheme = new DefaultTheme("l_white");
                    mDefaultTheme.init(SkinStoreDetailFragment.this.getActivity());
                    adjustLine.setBackgroundDrawable(mDefaultTheme.getCandidateControllerViewBackground(
                            SkinStoreDetailFragment.this.getActivity(), true));
                }
            } else {
                adjustLine.setBackgroundDrawable(theme.getCandidateControllerViewBackground(mContext, true));
            }
            ImageView[] iv = new ImageView[]{
                    (ImageView) previewControlPanelView.findViewById(R.id
                            .preview_control_panel_iv1),
                    (ImageView) previewControlPanelView.findViewById(R.id
                            .preview_control_panel_iv2),
                    (ImageView) previewControlPanelView.findViewById(R.id
                            .preview_control_panel_iv3),
                    (ImageView) previewControlPanelView.findViewById(R.id
                            .preview_control_panel_iv4),
                    (ImageView) previewControlPanelView.findViewById(R.id
                            .preview_control_panel_iv5)};
            for (ImageView i : iv) {
                i.setColorFilter(theme.getCandidateIconColor(mContext));
            }
        }

    }

    //fee skin buy feature--------------------------------

    /** called when query google service for available items done.*/
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        Logging.D(TAG, "Query inventory finished.");
        // Only type 2 groups react. A successful query that contains the product switches the
        // button to apply and stores the id. A failed query or a missing product shows the price.
        if (mSkinGroup != null && mSkinGroup.type == 2) {
            if (!result.isFailure() && inv.hasPurchase(mSkinGroup.googleplayid)) {
                //ユーザーがこの有料Skinを購入した
                SimejiPreference.save(App.instance, "key_fee_skin_purchased_id", mSkinGroup.id);
                mSkinGroup.purchased = true;
                okBtn.setTag(STATE_PURCHASED);
                okBtn.setText(getAppContext().getString(R.string.skin_detail_btn_apply));
            } else {
                mSkinGroup.purchased = false;
                okBtn.setTag(STATE_FEE);
                okBtn.setText(String.format(getAppContext().getString(R.string.skin_detail_btn_price), mSkinGroup.price));
            }
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        // Failure reports statistics and restores the price button. Success reports statistics,
        // marks the group purchased and stores the id. It also adds every skin of the group to the
        // local skin store, not only the current page.
        if (mSkinGroup != null && mSkinGroup.type == 2) {
            if (result.isFailure()) {
                //号略失敗た
                Statistics.reportSkin(null,
                        mSkinGroup.id,
                        null,
                        mSkinGroup.name,
                        mSkinGroup.category,
                        mSkin.category_second,
                        mSkin.isNew,
                        mSkinGroup.type,
                        2, 6);
                mSkinGroup.purchased = false;
                okBtn.setTag(STATE_FEE);
                okBtn.setText(String.format(getAppContext().getString(R.string.skin_detail_btn_price), mSkinGroup.price));
            } else {
                Statistics.reportSkin(null,
                        mSkinGroup.id,
                        null,
                        mSkinGroup.name,
                        mSkinGroup.category,
                        mSkin.category_second,
                        mSkin.isNew,
                        mSkinGroup.type,
                        2, 5);
                //成功
                SimejiPreference.save(App.instance, "key_fee_skin_purchased_id", mSkinGroup.id);
                mSkinGroup.purchased = true;
                okBtn.setTag(STATE_PURCHASED);
                okBtn.setText(getAppContext().getString(R.string.skin_detail_btn_apply));
                for (Skin skin : mSkinGroup.skins) {
                    LocalSkinOperator mLocalSkinOperator = new LocalSkinOperator(getAppContext());
                    LocalSkinContent mLocalSkinItem = new LocalSkinContent(
                            skin.id,
                            skin.name,
                            skin.ptType,
                            mSkinGroup.type,
                            System.currentTimeMillis(),
                            skin.note,
                            mSkinGroup.googleplayid,
                            skin.version);
                    mLocalSkinOperator.addSkin(mLocalSkinItem);
                }
                Logging.D(TAG, "Purchase successful.");
            }
        }
    }

    @Override
    public void onBackPressed() {
        UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.SKIN_DETAIL_BACK);
        if (getArguments().getInt("CALL_FROM_GCM_NOTIF_TAG", 0) == 1 ||
                getArguments().getInt("CALL_FROM_SKIN_SCHEME_LINK", 0) == 1) {
            Intent i = new Intent(getAppContext(), GCMDummyActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(i);
        }
        super.onBackPressed();
    }

    /**
     * The ad hooks of the base class are deliberate no-ops on this page.
     */
    @Override
    public void addAdIntoApp(SimejiAd ad, int categoryType) {
        return;
    }

    @Override
    public void deleteAdIntoApp(SimejiAd ad, int categoryType) {
    }

    @Override
    public void setUserLogIfExceptions(SimejiAd mAd, int adId) {
        return;
    }

    @Override
    public void setUserLogAdRequest(SimejiAd mAd, int adId) {
        return;
    }

    /**
     * Message 0 opens the system input method picker and shows a toast that tells the user which
     * keyboard to pick.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    InputMethodManager imm = (InputMethodManager) getAppContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showInputMethodPicker();
                    Util.showToast(getAppContext(), R.string.user_guide_select_simeji_default);
                    break;
                }
            }
        }
    };

    /**
     * Returns early without a context, when the current input method already passes
     * isSimejiInputMethod, or without an activity. The dialog is built once: SDK 10 and below use
     * the plain builder, later versions the dark device theme. A failure in show is caught and
     * printed.
     */
    private void showInputMethodPicker() {
        if (getAppContext() == null) {
            return;
        }
        if (BaiduSimeji.isSimejiInputMethod(getAppContext())) {
            return;
        }

        if (mSelectInputDialog == null) {
            if (getActivity() == null) {
                return;
            }
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT <= 10) {
                builder = new AlertDialog.Builder(getActivity());
            } else {
                builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            }
            mSelectInputDialog = builder.setTitle(getString(R.string.method_picker_popup_title))
                    .setMessage(getString(R.string.method_picker_popup_content))
                    .setNegativeButton(getString(R.string.method_picker_popup_nagetivebutton), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    }).setPositiveButton(
                            getString(R.string.method_picker_popup_positivebutton),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // The picker opens through mHandler 100 ms after the tap
                                    // instead of straight from the click callback.
                                    mHandler.sendEmptyMessageDelayed(0, 100);
                                    UserLog.addCount(UserLog.INDEX_CHANGEIMEPOPUPSHOWNEXT);
                                }
                            }).create();
        }
        if (!mSelectInputDialog.isShowing()) {
            UserLog.addCount(UserLog.INDEX_CHANGEIMEPOPUPSHOW);
            try {
                mSelectInputDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every method returns null or does nothing.
     */
    private class PlusConnector implements IPlusConnector {

        @Override
        public OpenWnn getOpenWnn() {
            return null;
        }

        @Override
        public InputViewManager getInputViewManager() {
            return null;
        }

        @Override
        public CandidatesViewManager getCandidatesManager() {
            return null;
        }

        @Override
        public void commit(CharSequence text) {

        }

        @Override
        public void delete(int length) {

        }

        @Override
        public void moveCursorLeft(int distance) {

        }

        @Override
        public void moveCursorRight(int distance) {

        }
    }
}
