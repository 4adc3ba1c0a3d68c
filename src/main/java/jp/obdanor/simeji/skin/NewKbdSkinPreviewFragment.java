/*
 * Lets the user restyle a keyboard skin: it previews the skin's portrait and landscape background
 * images under sample keyboards, and a settings pager changes key-top color, flick popup color, an
 * image filter and a darkening mask. loadData reads the skin from the arguments, fills in missing
 * image paths and loads both drawables in setDefaultSkin, and updateUnButtonSkinPreview then sizes
 * the previews, rebuilds filtered copies and sets the backgrounds. The public selection callbacks
 * update shared fields (mSelectedColor, mFlickSelectedColor, filter, alpha) and redraw, and
 * onSaveInstanceState and onActivityCreated carry those fields across recreation. Tapping a
 * preview starts the parent's pick and crop flow, whose results come back through onActivityResult
 * into doPickPictureProcess, which reloads the previews. Next on the last page runs apply, which
 * bakes the filter and mask into image files, stores the skin, installs it and opens a share
 * dialog before finishing.
 */
package jp.obdanor.simeji.skin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.Ragnarok.BitmapFilter;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.kbd.KeyTopColorManager;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.talrabex.android.input.riyu.util.ImageUtil;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jp.obdanor.simeji.ad.utils.SimejiAd;
import jp.obdanor.simeji.database.LocalSkinContent;
import jp.obdanor.simeji.database.LocalSkinOperator;
import jp.obdanor.simeji.image.ImageManager;
import jp.obdanor.simeji.keyboard.SimejiKeyboard;
import jp.obdanor.simeji.skin.entity.Skin;
import jp.obdanor.simeji.statistics.Statistics;
import jp.obdanor.simeji.theme.KeyboardPreviewView;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.obdanor.simeji.theme.WallpaperTheme;
import jp.obdanor.simeji.util.DensityUtil;
import jp.obdanor.simeji.util.UserLogIntent;
import jp.obdanor.simeji.util.Util;

/**
 * Also serves as the click listener for both preview views, which send the user into picking a
 * replacement picture.
 */
public class NewKbdSkinPreviewFragment extends SkinStoreFragment implements View.OnClickListener {

    public static final String KEYBOARD_PREVIEW_SHARE_NAME = "keyboard_preview_share_name";
    public static final String KEYBOARD_PREVIEW_SHARE_SHARETEXT = "keyboard_preview_share_shareText";
    public static final String KEYBOARD_PREVIEW_TEMP_IMAGE_PORT_SELECTED = "temp_image_port_selected";

    /**
     * The skin being edited; read from the "skin" argument, and its paths, name, note, time and id
     * are rewritten by the picking flow and by apply.
     */
    private Skin mSkin;
    /**
     * True when the skin arrived with both port and land paths; apply then reuses the existing
     * files unless a picture was cropped since, otherwise it builds new files from the cache
     * images.
     */
    private boolean mIsSelfExist;
    /**
     * Paths the current drawables were loaded from, set only when both drawables load; after apply
     * they point at the timestamped port.png and land.png.
     */
    private String mPathPort;
    private String mPathLand;
    /**
     * Skin directory from createSkinDir; the cache images cache_pic_p.png and cache_pic_l.png and
     * the per-skin timestamp folders live inside it.
     */
    private File mSkinPath;
    private ImageView mPreviewIconIv;
    private ImageView mLandPreviewIconIv;
    private KeyboardPreviewView mKeyboardPreviewView;
    private LinearLayout mScrollViewPreView;
    private KeyboardPreviewView mLandKeyboardPreviewView;
    /**
     * Views behind the previews that carry the background drawables; the preview views themselves
     * only get a keyboard, a theme and a size.
     */
    private View keyboardBackground;
    private View keyboardBackgroundLand;

    /**
     * Unfiltered backgrounds from setDefaultSkin; filtered copies are always derived from these,
     * so they remain the source on every filter change.
     */
    private Drawable mBgDrawable;
    private Drawable mLandBgDrawable;

    private static int width;
    private static int height;
    private static int space;
    /**
     * Overlays whose alpha darkens the previews; apply bakes the same alpha into the saved bitmaps
     * so the result matches what was shown.
     */
    private View mask;
    private View maskLand;

    private EDIT_MODE mEditMode;

    private String groupId;
    private String groupName;
    /**
     * groupCategory is -1 when the argument is absent, and the statistics calls then fall back to
     * the skin's own categoryType.
     */
    private int groupType;
    private int groupCategory;
    private Bundle mBundle;
    private Context mContext;
    private static final String TAG = "SettingKeyboardPreviewFragment";
    public static final String FRAGMENT_TAG = "tag_setting_keyboard_preview";
    public static final int FRAGMENT_ID = R.id.setting_keyboard_preview;

    public static final String ESCAPE_MODE = "keyboard_preview_escape_mode";

    private enum EDIT_MODE {
        LOCAL_IMAGE_EDIT,
        LOCAL_ADD,
        ONLINE_CACHE_FROM_LOCAL,
        ONLINE_CACHE_FROM_ONLINE_GALLERY
    }

    /**
     * Set once a picked picture has been cropped, which forces apply to rebuild files from the
     * cache images even for an existing skin; apply clears it on that path.
     */
    private boolean isCroped = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: with widthPixels 1080, width is 1080 / 5 * 4 = 864, space is 135, and height is
        // 864 divided by the portrait ratio.
        width = (int) (DensityUtil.widthPixels / 5 * 4);
        height = (int) (width / DensityUtil.keyboardPortRatio);
        space = (int) (DensityUtil.widthPixels / 8);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored state brings back both colors, the filter (-1, no filter, when the key is
        // missing) and the mask alpha; the alpha goes through onMaskAlphaSelected so the masks
        // update at once.
        if (savedInstanceState != null) {
            mSelectedColor = savedInstanceState.getInt(SAVE_KEY_TEXT_COLOR);
            mFlickSelectedColor = savedInstanceState.getInt(SAVE_KEY_FLICK_COLOR);
            filter = savedInstanceState.getInt(SAVE_KEY_FITER, -1);
            onMaskAlphaSelected(savedInstanceState.getFloat(SAVE_KEY_ALPHA, 0f));
        } else {
            // A fresh start uses flick color index 5 and the key-top color that apply last stored
            // under keyboard_preview_keytop_color, defaulting to white.
            mFlickSelectedColor = 5;
            mSelectedColor = getAppContext().getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR", Context.MODE_MULTI_PROCESS).getInt("keyboard_preview_keytop_color", Color.WHITE);
        }
        // Both branches end by pushing the colors into the previews and the flick popup, so these
        // calls rely on initView having already found those views.
        onTextColorSelected(mSelectedColor);
        onFlickColorSelected(mFlickSelectedColor);
    }

    public int getFlickSelectedColor() {
        return mFlickSelectedColor;
    }

    public int getTextSelectedColor() {
        return mSelectedColor;
    }

    /**
     * Bundle keys written in onSaveInstanceState and read back in onActivityCreated.
     */
    private static final String SAVE_KEY_TEXT_COLOR = "save_key_text_color";
    private static final String SAVE_KEY_FLICK_COLOR = "save_key_flick_color";
    private static final String SAVE_KEY_FITER = "save_key_filter_color";
    private static final String SAVE_KEY_ALPHA = "save_key_alpha";

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_skin_kbd_preview, container, false);
        mContext = getAppContext();
        // initView must run first because every later step touches the preview, mask or pager
        // fields it sets.
        initView(view);
        // The arguments are kept for loadData, which reads the skin from them later.
        mBundle = getArguments();
        mSkinPath = ExternalStrageUtil.createSkinDir();
        setTopbar(0, getResources().getString(R.string.skin_preview_topbar_title));
        getTopbar().setRightText(getResources().getString(R.string.new_skin_custom_next));
        // The title and right text match the first settings page; onPageSelected changes them as
        // the pager moves.
        getTopbar().setTitle(getResources().getString(R.string.new_skin_custom_text_title));
        getTopbar().setRightTextClickListener(new OnNextClickListener());
        getTopbar().setLeftIconClickListener(new OnPreviousClickListener());
        UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.SKIN_PREVIEW_IN);
        return view;
    }

    /**
     * Without a "skin" parcel the fragment finishes and nothing else is initialised.
     */
    private void previewLogicalProcess(Bundle bundle) {
        mSkin = bundle.getParcelable("skin");
        if (mSkin == null) {
            finish();
            return;
        }
        groupId = bundle.getString("group_id");
        groupName = bundle.getString("group_name");
        groupType = bundle.getInt("group_type");
        groupCategory = bundle.getInt("group_category_type", -1);
        init();
    }

    /**
     * Builds the preview first and then reports a preview event, using the skin's categoryType
     * when no group category was given.
     */
    private void init() {
        initSkinForCustom();
        Statistics.reportSkin(mSkin.id, groupId, mSkin.name, groupName, groupCategory == -1 ? mSkin.categoryType : groupCategory, mSkin.category_second, mSkin.isNew, groupType, Statistics.LOCATION_PREVIEW, Statistics.SKIN_PREVIEW);
    }

    @Override
    protected boolean useProgressView() {
        return true;
    }

    @Override
    protected boolean useNetErrorView() {
        return true;
    }

    /**
     * SkinManager.addPath runs on the skin first; missing port or land paths are then filled with
     * the cache file names in the skin directory, so a new skin previews whatever cache images
     * exist there.
     */
    private void initSkinForCustom() {
        SkinManager.addPath(mSkin);
        if (mSkin.port == null || mSkin.land == null) {
            File dir = ExternalStrageUtil.createSkinDir();
            // With no skin directory it returns before loading, so the content stays hidden behind
            // the progress view that loadData left.
            if (!dir.exists()) {
                return;
            }
            String dirPath = dir.getAbsolutePath() + File.separator;
            if (mSkin.port == null) {
                mSkin.port = dirPath + "cache_pic_p.png";
            }
            if (mSkin.land == null) {
                mSkin.land = dirPath + "cache_pic_l.png";
            }
            mIsSelfExist = false;
        } else {
            mIsSelfExist = true;
            setIconVisible();
        }
        setDefaultSkin(mSkin, false);
        mKeyboardPreviewView.setOnClickListener(this);
        mLandKeyboardPreviewView.setOnClickListener(this);
        mPreviewIconIv.setVisibility(View.VISIBLE);
        mLandPreviewIconIv.setVisibility(View.VISIBLE);
    }

    private void setIconVisible() {

    }

    @Override
    protected void loadData() {
        super.loadData();
        mScrollViewPreView.setVisibility(View.GONE);
        previewLogicalProcess(mBundle);
    }

    /**
     * Chooses the portrait layout by resource name from the keyboard_ja_style preference; an
     * unknown name resolves to 0 and falls back to the flick layout, which becomes the complex
     * variant when flick_simple_keytop is false. Landscape always uses the fixed preview layout,
     * and nothing happens while detached because getResources needs an attached fragment.
     */
    private void initSkinView() {
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
        String def = mContext.getString(R.string.keyboard_simeji_ja_default_id);
        String mKeyboardJaStyle = sp.getString("keyboard_ja_style", def);
        if (isAdded()) {
            int jaId = getResources().getIdentifier(mKeyboardJaStyle, "xml", "com.talrabex.android.input.riyu");
            if (jaId == 0) {
                jaId = R.xml.keyboard_simeji_flick;
            }
            if (jaId == R.xml.keyboard_simeji_flick) {
                if (!sp.getBoolean("flick_simple_keytop", true)) {
                    jaId = R.xml.keyboard_simeji_flick_complex;
                }
            }
            mKeyboardPreviewView.setKeyboard(new SimejiKeyboard(mContext, jaId, R.id.keyboard_preview));
            mLandKeyboardPreviewView.setKeyboard(new SimejiKeyboard(mContext, R.xml.keyboard_land_qwerty_simeji_ja_preview, R.id.keyboard_preview));
        }
    }

    /**
     * Loads both backgrounds; the parameter shadows the field. Only wallpaper-type skins (ptType
     * 0) read their temp properties to decide scaling: scaled ones load through getDrawableOld,
     * others are resized to the portrait and landscape keyboard ratios.
     */
    private void setDefaultSkin(Skin mSkin, boolean flag) {
        if (mSkin == null) {
            return;
        }
        Statistics.reportSkin(mSkin.id, null, mSkin.name, mSkin.categoryType, 1);
        boolean scale = false;
        try {
            if (mSkin.ptType == 0) {
                WallpaperTheme wallpaperTheme = new WallpaperTheme();
                wallpaperTheme.initFileInfos(mSkin.tempProperties);
                scale = wallpaperTheme.isKeyboardBackgroundScaled();
            }
            if (scale) {
                mBgDrawable = ImageManager.getDrawableOld(mSkin.port, flag);
                mLandBgDrawable = ImageManager.getDrawableOld(mSkin.land, flag);
            } else {
                mBgDrawable = ImageManager.getResizeBitmapDrawable(mSkin.port, DensityUtil.keyboardPortRatio);
                mLandBgDrawable = ImageManager.getResizeBitmapDrawable(mSkin.land, DensityUtil.keyboardLandRatio);
            }
        } catch (OutOfMemoryError oom) {
            System.gc();
            Toast.makeText(getAppContext(), R.string.skin_oom_notify, Toast.LENGTH_LONG).show();
            return;
        }
        // Both images must load before the paths are recorded and the preview is rebuilt; one
        // missing image leaves both unchanged.
        if (mBgDrawable != null && mLandBgDrawable != null) {
            mPathPort = mSkin.port;
            mPathLand = mSkin.land;
            updateUnButtonSkinPreview();
        }
    }

    /**
     * Sizes both previews to the screen width minus two margins, with heights from the keyboard
     * ratios; e.g. widthPixels 1080 and a 60px dimen give width 960 and portrait height 960 /
     * keyboardPortRatio. Then shows the content, sets keyboards, rebuilds filtered drawables and
     * assigns backgrounds; it runs again on every filter change.
     */
    private void updateUnButtonSkinPreview() {
        mKeyboardPreviewView.setTheme(new WallpaperTheme());
        mLandKeyboardPreviewView.setTheme(new WallpaperTheme());
        Resources res = getAppContext().getResources();
        int width = (int) (DensityUtil.widthPixels - 2 * res.getDimension(R.dimen.skin_preview_width));
        int portHeight = (int) (width / DensityUtil.keyboardPortRatio);
        int landHeight = (int) (width / DensityUtil.keyboardLandRatio);
        mKeyboardPreviewView.setAbsoluteWidthAndHeight(width, portHeight);
        mLandKeyboardPreviewView.setAbsoluteWidthAndHeight(width, landHeight);
        setVisibleOrNot();
        initSkinView();

        // Must run before the choice below, since the filtered drawables are rebuilt from the
        // originals for the current filter.
        processImageFilter();
        if (filter != -1) {
            modifyPreviewHegight(mFilterBgDrawable, true, width, portHeight);
            modifyPreviewHegight(mFilterLandBgDrawable, false, width, landHeight);
        } else {
            modifyPreviewHegight(mBgDrawable, true, width, portHeight);
            modifyPreviewHegight(mLandBgDrawable, false, width, landHeight);
        }
    }

    /**
     * Gives the drawable and the preview the same width and height so the background on the view
     * behind lines up with the keys. Callers only get here after setDefaultSkin confirmed both
     * originals are non-null.
     */
    private void modifyPreviewHegight(Drawable drawable, boolean isPort, int width, int height) {
        drawable.setBounds(0, 0, width, height);
        if (isPort) {
            ViewGroup.LayoutParams mParams = mKeyboardPreviewView.getLayoutParams();
            mParams.height = height;
            mParams.width = width;
            mKeyboardPreviewView.setLayoutParams(mParams);
            keyboardBackground.setBackgroundDrawable(drawable);
            mKeyboardPreviewView.requestLayout();
        } else {
            ViewGroup.LayoutParams mParams = mLandKeyboardPreviewView.getLayoutParams();
            mParams.height = height;
            mParams.width = width;
            mLandKeyboardPreviewView.setLayoutParams(mParams);
            keyboardBackgroundLand.setBackgroundDrawable(drawable);
            mLandKeyboardPreviewView.requestLayout();
        }

    }

    private void setVisibleOrNot() {
            mScrollViewPreView.setVisibility(View.VISIBLE);
            setProgressViewVisibility(View.GONE);
    }

    private void initView(View view) {
        mScrollViewPreView = (LinearLayout) view.findViewById(R.id.scrollView_preview);
        mKeyboardPreviewView = (KeyboardPreviewView) view.findViewById(R.id.keyboard_preview);
        mLandKeyboardPreviewView = (KeyboardPreviewView) view.findViewById(R.id.keyboard_preview_land);
        keyboardBackground = view.findViewById(R.id.keyboard_background);
        keyboardBackgroundLand = view.findViewById(R.id.keyboard_background_land);
        mPreviewIconIv = (ImageView) view.findViewById(R.id.preview_icon);
        mLandPreviewIconIv = (ImageView) view.findViewById(R.id.land_preview_icon);
        mask = view.findViewById(R.id.mask);
        maskLand = view.findViewById(R.id.mask_land);
        // Alpha starts at 0, fully transparent, until a saved alpha is restored in
        // onActivityCreated.
        onMaskAlphaSelected(0f);

        mFlickView = (PreviewFlickPopupView) view.findViewById(R.id.kpv_flick);

        mSettingPager = (ViewPager) view.findViewById(R.id.pager);

        mSettingPager.setAdapter(new NewKbdSkinPreviewSettingAdapter(getChildFragmentManager()));
        // Keeps up to three pages on each side of the current one attached, so the settings pages
        // are not recreated while paging.
        mSettingPager.setOffscreenPageLimit(3);

        mSettingPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The last page's right button reads finish, matching OnNextClickListener, which
                // applies instead of paging there.
                if (position + 1 == mSettingPager.getAdapter().getCount()) {
                    getTopbar().setRightText(getResources().getString(R.string.new_skin_custom_finish));
                } else {
                    getTopbar().setRightText(getResources().getString(R.string.new_skin_custom_next));
                }
                switch (position) {
                    case 0:
                        getTopbar().setTitle(getResources().getString(R.string.new_skin_custom_text_title));
                        break;
                    case 1:
                        getTopbar().setTitle(getResources().getString(R.string.new_skin_custom_flick_title));
                        break;
                    case 2:
                        getTopbar().setTitle(getResources().getString(R.string.new_skin_custom_image_filter_title));
                        break;
                    default:
                        break;
                }

                // Page 1 shows the flick popup over the portrait preview; posting waits for layout
                // so getWidth and getHeight are real. Example: a 900 by 600 preview centers the
                // popup at (450, 200), and at density 2 its size is 160 by 88.
                if (position == 1) {
                    mKeyboardPreviewView.post(new Runnable() {
                        @Override
                        public void run() {
                            mKeyboardPreviewView.setNeedDrawCenter(true);
                            mKeyboardPreviewView.invalidateKeysWithNewKeytopColor();

                            mFlickView.setCurrentColorIndex(mFlickSelectedColor);
                            mFlickView.setVisibility(View.VISIBLE);
                            mFlickView.setFlickCenter(mKeyboardPreviewView.getWidth() / 2, mKeyboardPreviewView.getHeight() * 1 / 3);
                            mFlickView.setFlickSize((int) (100 * DensityUtil.density * 0.8f), (int) (55 * DensityUtil.density * 0.8f));
                            mFlickView.invalidate();
                        }
                    });
                } else {
                    // Every other page clears the popup's color index, hides it and turns off the
                    // preview's center drawing flag.
                    mFlickView.setCurrentColorIndex(-1);
                    mFlickView.invalidate();
                    mFlickView.setVisibility(View.GONE);
                    mKeyboardPreviewView.setNeedDrawCenter(false);
                    mKeyboardPreviewView.invalidateKeysWithNewKeytopColor();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the fields that onActivityCreated reads back when the fragment is recreated.
        outState.putInt(SAVE_KEY_TEXT_COLOR, mSelectedColor);
        outState.putInt(SAVE_KEY_FLICK_COLOR, mFlickSelectedColor);
        outState.putInt(SAVE_KEY_FITER, filter);
        outState.putFloat(SAVE_KEY_ALPHA, alpha);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Calls destory on each preview; the null checks cover views that were never created.
        if (mKeyboardPreviewView != null) {
            mKeyboardPreviewView.destory();
        }
        if (mLandKeyboardPreviewView != null) {
            mLandKeyboardPreviewView.destory();
        }
    }

    @Override
    public void onClick(View v) {
        // Portrait and landscape taps start picking a replacement picture with the matching modify
        // request code, which onActivityResult later turns into a crop and then
        // doPickPictureProcess.
        switch (v.getId()) {
            case R.id.preview_delete_icon:
                delete();
                break;
            case R.id.keyboard_preview:
                pickPicture(mSkin, SkinManager.RESULT_PICK_PORT_MODIFY);
                break;
            case R.id.keyboard_preview_land:
                pickPicture(mSkin, SkinManager.RESULT_PICK_LAND_MODIFY);
                break;
        }
    }

    @Override
    protected void doPickPictureProcess(int requestCode, boolean isPort, Intent data, Skin mSkin) {
        if (mSkin == null) {
            mSkin = getArguments().getParcelable("skin");
        }
        super.doPickPictureProcess(requestCode, isPort, data, mSkin);
        if (mSkin.port == null || mSkin.land == null) {
            File dir = ExternalStrageUtil.createSkinDir();
            if (!dir.exists()) {
                return;
            }
            String dirPath = dir.getAbsolutePath() + File.separator;
            if (mSkin.port == null) {
                mSkin.port = dirPath + "cache_pic_p.png";
            }
            if (mSkin.land == null) {
                mSkin.land = dirPath + "cache_pic_l.png";
            }
            mIsSelfExist = false;
        }
        isCroped = true;
        setDefaultSkin(mSkin, false);
        mKeyboardPreviewView.setOnClickListener(this);
        mLandKeyboardPreviewView.setOnClickListener(this);
        mPreviewIconIv.setVisibility(View.VISIBLE);
        mLandPreviewIconIv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.SKIN_PREVIEW_BACK);
        super.onBackPressed();
    }

    /**
     * The ad hooks below are left empty on this screen.
     */
    @Override
    public void addAdIntoApp(SimejiAd simejiAd, int pos) {

    }

    @Override
    public void deleteAdIntoApp(SimejiAd simejiAd, int pos) {

    }

    @Override
    public void setUserLogIfExceptions(SimejiAd simejiAd, int pos) {

    }

    @Override
    public void setUserLogAdRequest(SimejiAd simejiAd, int pos) {

    }

    /**
     * Counts Next taps on pages 0 and 1, then applies the skin on the last page or moves one page
     * forward.
     */
    private class OnNextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (mSettingPager.getCurrentItem() == 0) {
                UserLog.addCount(getActivity(), UserLog.INDEX_MY_BOX_TEXT_NEXT);
            } else if (mSettingPager.getCurrentItem() == 1) {
                UserLog.addCount(getActivity(), UserLog.INDEX_MY_BOX_FLICK_NEXT);
            }

            if (mSettingPager.getCurrentItem() + 1 == mSettingPager.getAdapter().getCount()) {
                UserLog.addCount(getActivity(), UserLog.INDEX_MY_BOX_APPLY);
                apply();
            } else {
                mSettingPager.setCurrentItem(mSettingPager.getCurrentItem() + 1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED)
            return;

        if (resultCode == Activity.RESULT_OK) {
            // request codes are the ones used by the picture picking and cropping flow of the parent fragment
            switch (requestCode) {
                case SkinManager.RESULT_CROP_PORT:
                case SkinManager.RESULT_CROP_LAND:
                    crop(requestCode, data);
                    mSkin.name = String.valueOf(System.currentTimeMillis());
                    mSkin.note = null;
                    break;

                case SkinManager.RESULT_PICK_PORT:
                    cropPicture(SkinManager.RESULT_CROP_PORT, data);
                    break;

                case SkinManager.RESULT_PICK_LAND:
                    cropPicture(SkinManager.RESULT_CROP_LAND, data);
                    break;

                case SkinManager.RESULT_CROP_PORT_MODIFY:
                    doPickPictureProcess(SkinManager.RESULT_CROP_PORT_MODIFY, true, data, mSkin);
                    break;

                case SkinManager.RESULT_CROP_LAND_MODIFY:
                    doPickPictureProcess(SkinManager.RESULT_CROP_LAND_MODIFY, false, data, mSkin);
                    break;

                case SkinManager.RESULT_PICK_PORT_MODIFY:
                    cropPicture(SkinManager.RESULT_CROP_PORT_MODIFY, data);
                    break;

                case SkinManager.RESULT_PICK_LAND_MODIFY:
                    cropPicture(SkinManager.RESULT_CROP_LAND_MODIFY, data);
                    break;
            }
        }

    }

    /**
     * Filtered copies rebuilt by processImageFilter; they can be stale when filter is -1, so they
     * are read only when a filter is set.
     */
    private Drawable mFilterLandBgDrawable;

    private Drawable mFilterBgDrawable;

    /**
     * Asks for confirmation; on yes it deletes the skin, sends a log broadcast only in the local
     * image edit mode, and finishes.
     */
    private void delete() {
        SettingMyskinPopupDialogFragment settingMyskinPopupDialogFragment = new SettingMyskinPopupDialogFragment();
        settingMyskinPopupDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogNoTitleDialogInstructionClose);
        Bundle bundle = new Bundle();
        bundle.putString("YESNO_DIALOG_FRAGMENT_TITLE", getString(R.string.preference_yesno_dialog_title_really_delete));
        bundle.putBoolean("YESNO_DIALOG_SHOW_YES_BUTTON", true);
        bundle.putBoolean("YESNO_DIALOG_SHOW_NO_BUTTON", true);
        settingMyskinPopupDialogFragment.setArguments(bundle);
        settingMyskinPopupDialogFragment.setOnClickYesButtonListener(new SettingMyskinPopupDialogFragment.OnClickYesButtonListener() {
            @Override
            public void onClick() {
                deleteSkin();
                if (mEditMode == EDIT_MODE.LOCAL_IMAGE_EDIT) {
                    Intent intent = new Intent();
                    intent.setAction("skin_userlog_broadcast");
                    intent.putExtra("skin_userlog_segment_key", 130);
                    getAppContext().sendBroadcast(intent);
                }
                finish();
            }
        });
        showDialog(settingMyskinPopupDialogFragment);
    }

    /**
     * Files are removed only when the database delete reports one row: the skin folder by name,
     * both cache images and the loaded image files. The success toast appears only if
     * SkinManager.deleteSkin returns true; any other row count shows the failure toast.
     */
    private void deleteSkin() {
        LocalSkinOperator localSkinOperator = new LocalSkinOperator(getAppContext());
        if (localSkinOperator.deleteSkin(mSkin.id) == 1) {
            if (SkinManager.deleteSkin(mSkin.name)) {
                localSkinOperator.deleteSkin(mSkin.id);
                Toast.makeText(getAppContext(), R.string.skin_delete_success, Toast.LENGTH_LONG).show();
            }
            File file = new File(mSkinPath, "cache_pic_p.png");
            if (file.exists()) {
                file.delete();
            }
            File file1 = new File(mSkinPath, "cache_pic_l.png");
            if (file1.exists()) {
                file1.delete();
            }
            if (mPathPort != null) {
                File file2 = new File(mPathPort);
                if (file2.exists()) {
                    file2.delete();
                }
            }
            if (mPathLand != null) {
                File file2 = new File(mPathLand);
                if (file2.exists()) {
                    file2.delete();
                }
            }
        } else {
            Toast.makeText(getAppContext(), R.string.skin_delete_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Goes through the child fragment manager with commitAllowingStateLoss, so the dialog can be
     * added even after state was saved, though it is then not kept if the state is restored.
     */
    protected void showDialog(SimejiDialogFragment dialogFragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(dialogFragment, "simeji_dialog_fragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Removes both cache images; in the online gallery mode it also deletes the loaded image
     * files.
     */
    public void cancel() {
        File file = new File(mSkinPath, "cache_pic_p.png");
        if (file.exists()) {
            file.delete();
        }
        File file1 = new File(mSkinPath, "cache_pic_l.png");
        if (file1.exists()) {
            file1.delete();
        }
        if (mEditMode == EDIT_MODE.ONLINE_CACHE_FROM_ONLINE_GALLERY) {
            File onlineCacheOriginPort = new File(mPathPort);
            if (onlineCacheOriginPort.exists()) {
                onlineCacheOriginPort.delete();
            }
            File onlineCacheOriginLand = new File(mPathLand);
            if (onlineCacheOriginLand.exists()) {
                onlineCacheOriginLand.delete();
            }
        }
    }

    /**
     * Internal file names that apply uses for the copied controller backgrounds and temp
     * properties.
     */
    private static final String TEMP_PROPERTIES = "temp.properties";

    private static final String CONTROLLER_PORT_BG = "controller_port_bg";

    private static final String CONTROLLER_LAND_BG = "controller_land_bg";

    /**
     * Length of the skinid_selfskin_ prefix, 16 characters; apply parses the digits after it, e.g.
     * skinid_selfskin_12 gives 12.
     */
    private static final int PICTURE_PREFIX_LENGTH = "skinid_selfskin_".length();

    /**
     * Preference key for the highest self-skin number seen; reads default to 4 when unset.
     */
    private static final String KEY_SELFSKIN_MAX_ID = "key_self_skin_max_id";

    private PreviewFlickPopupView mFlickView;

    /**
     * An index into the flick popup's colors, not a color value; 5 on a fresh start.
     */
    private int mFlickSelectedColor;

    private ViewPager mSettingPager;
    /**
     * -1 means no filter; any other value is a style passed to BitmapFilter.changeStyle.
     */
    private int filter = -1;

    /**
     * Mask strength treated as 0 to 1, since it is multiplied by 255 wherever it becomes an alpha
     * channel.
     */
    private float alpha = 0;
    /**
     * Key-top text color as an ARGB int, persisted by apply.
     */
    private int mSelectedColor;

    /**
     * Copies the portrait and then the landscape image into the app's skin storage through
     * SkinManager and flags a skin refresh; it returns at once when detached. An IOException
     * reaches the caller, and finally closes the last stream opened.
     */
    private void setSkin(File file, File file1) throws IOException {
        Activity ai = getActivity();
        if (ai == null) {
            return;
        }
        Context context = ai.getApplicationContext();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            SkinManager.copyPort(context, fileInputStream);
            // Closed before the variable is reused so the first stream is not left open.
            fileInputStream.close();

            fileInputStream = new FileInputStream(file1);
            SkinManager.copyLand(context, fileInputStream);
            fileInputStream.close();

            if (getActivity() != null && getActivity().getApplicationContext() != null) {
                SimejiPreference.setIsSkinRefresh(context, true);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Persists the key-top and flick colors and switches the theme to wallpaper with the skin's
     * name, then produces the final port and land files, records the skin, copies side files into
     * internal storage, installs the images and shows the share dialog. Nothing happens while
     * detached.
     */
    private void apply() {
        UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.SKIN_PREVIEW_APPLY_FOR_CUSTOM);
        File fileport = null;
        File fileland = null;
        Statistics.reportSkin(mSkin.id, groupId, mSkin.name, groupName, groupCategory == -1 ? mSkin.categoryType : groupCategory, mSkin.category_second, mSkin.isNew, groupType, Statistics.LOCATION_PREVIEW, Statistics.SKIN_APPLY);
        Activity activity = getActivity();
        if (activity != null) {
            SharedPreferences sharedKeyTopColor = activity.getApplicationContext().getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor keytopColorEditor = sharedKeyTopColor.edit();
            keytopColorEditor.putInt("keyboard_preview_keytop_color", mSelectedColor);
            keytopColorEditor.commit();
            SimejiPreference.saveIntAboutThemePreference(getAppContext(), "flick_prev_pref_color_index",
                    mFlickSelectedColor);
            SimejiPreference.saveIntAboutThemePreference(getAppContext(), "flick_pref_color_index",
                    mFlickSelectedColor);
            SharedPreferences sharedTheme = activity.getApplicationContext().getSharedPreferences("share_process_theme", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor themeEditor = sharedTheme.edit();
            themeEditor.putInt("theme_preference", ThemeManager.THEME_TYPE.TOGGLE_WALLPAPER.ordinal());
            themeEditor.putString("theme_preference_str", mSkin.name);
            themeEditor.putInt("theme_from_type", 3);
            themeEditor.putString("theme_name", null);
            themeEditor.putString("theme_extpackage", null);
            themeEditor.commit();
            // An existing skin that was not re-cropped reuses its files and only checks that both
            // still exist.
            if (mIsSelfExist && !isCroped) {
                fileport = new File(mPathPort);
                fileland = new File(mPathLand);
                if ((fileport == null || !fileport.exists()) || (fileland == null || !fileland.exists())) {
                    Util.showToast(activity, R.string.skin_make_filenotexist);
                    return;
                }
            } else {
                // Other cases build new files keyed by the current time in milliseconds, which
                // also becomes the skin's time and name.
                isCroped = false;
                long time = System.currentTimeMillis();
                mSkin.time = time;
                mSkin.name = String.valueOf(time);
                // With a filter or a mask above 0, each image is rendered with the mask as a black
                // layer and saved over the cache images; e.g. alpha 0.4 draws black at 102.
                // Otherwise the cache images left by the picking flow are used as they are.
                if (filter != -1 || alpha > 0f) {
                    Bitmap photo = drawableToBitamp(filter != -1 ? mFilterBgDrawable : mBgDrawable, alpha);
                    mKeyboardPreviewView.setBackgroundDrawable(new BitmapDrawable(getResources(), photo));
                    ImageUtil.savePhotoToSDCard(photo, mSkinPath.getAbsolutePath(), "cache_pic_p.png");
                    Bitmap lphoto = drawableToBitamp(filter != -1 ? mFilterLandBgDrawable : mLandBgDrawable, alpha);
                    ImageUtil.savePhotoToSDCard(lphoto, mSkinPath.getAbsolutePath(), "cache_pic_l.png");
                    lphoto.recycle();

                } else {
                    mKeyboardPreviewView.setBackgroundDrawable(mBgDrawable);
                }
                File file = new File(mSkinPath, "cache_pic_p.png");
                if (file.exists() && file.length() > 0) {
                    String skinpPath;
                    // A port path that is unset or is the cache file itself gets a new folder,
                    // skinDir/time/port.png; any other path is overwritten in place.
                    if (mPathPort == null || file.getAbsolutePath().equals(mPathPort)) {
                        skinpPath = mSkinPath + "/" + time + "/port.png";
                        String dirSkinDir = mSkinPath + "/" + time;
                        File dirSkin = new File(dirSkinDir);
                        if (dirSkin != null && !dirSkin.exists()) {
                            dirSkin.mkdirs();
                        }
                    } else {
                        skinpPath = mPathPort;
                    }
                    SkinManager.copy(file.getAbsolutePath(), skinpPath);
                    fileport = new File(skinpPath);
                }
                File file1 = new File(mSkinPath, "cache_pic_l.png");
                if (file1.exists() && file1.length() > 0) {
                    String skinlPath;
                    if (mPathLand == null || file1.getAbsolutePath().equals(mPathLand)) {
                        skinlPath = mSkinPath + "/" + time + "/land.png";
                        String dirSkinDir = mSkinPath + "/" + time;
                        File dirSkin = new File(dirSkinDir);
                        if (dirSkin != null && !dirSkin.exists()) {
                            dirSkin.mkdirs();
                        }
                    } else {
                        skinlPath = mPathLand;
                    }
                    SkinManager.copy(file1.getAbsolutePath(), skinlPath);
                    fileland = new File(skinlPath);
                }
                // The cache images are removed whether or not the copies succeeded.
                File dp = new File(mSkinPath, "cache_pic_p.png");
                if (dp.exists()) {
                    dp.delete();
                }
                File dl = new File(mSkinPath, "cache_pic_l.png");
                if (dl.exists()) {
                    dl.delete();
                }
                // Either file missing after copying aborts with a failure toast, before the
                // database or internal files change.
                if (fileport == null || !fileport.exists() || fileland == null || !fileland.exists()) {
                    Util.showToast(activity, R.string.skin_make_fail);
                    return;
                }
                if (mSkin.note != null) {
                    SkinManager.deleteSkin(mSkin.note);
                    mSkin.note = null;
                }
                mIsSelfExist = true;
                mPathPort = mSkinPath + "/" + time + "/port.png";
                mPathLand = mSkinPath + "/" + time + "/land.png";
            }
            // The skin record is stored before its side files are copied and the images installed.
            LocalSkinOperator helper = new LocalSkinOperator(activity.getApplicationContext());
            helper.addSkin(new LocalSkinContent(mSkin));
            // Controller backgrounds and temp properties are copied into internal files when set
            // and deleted when absent, so nothing from a previous skin is left behind.
            if (mSkin.portController != null) {
                SkinManager.copyTempFileFromSDToInnerFile(getAppContext(), mSkin.portController, CONTROLLER_PORT_BG);
            } else {
                SkinManager.delete(getAppContext(), CONTROLLER_PORT_BG);
            }
            if (mSkin.landController != null) {
                SkinManager.copyTempFileFromSDToInnerFile(getAppContext(), mSkin.landController, CONTROLLER_LAND_BG);
            } else {
                SkinManager.delete(getAppContext(), CONTROLLER_LAND_BG);
            }
            if (mSkin.tempProperties != null) {
                SkinManager.copyTempFileFromSDToInnerFile(getAppContext(), mSkin.tempProperties, TEMP_PROPERTIES);
            } else {
                SkinManager.delete(getAppContext(), TEMP_PROPERTIES);
            }
            // Parses the number after the prefix, e.g. skinid_selfskin_7 gives 7, and raises the
            // stored max id when higher; a non-numeric tail throws NumberFormatException.
            int maxId = Integer.parseInt(mSkin.id.substring(PICTURE_PREFIX_LENGTH, mSkin.id.length()));
            int currentId = SimejiPreference.getIntPreference(getAppContext(), KEY_SELFSKIN_MAX_ID, 4);
            if (maxId > currentId) {
                SimejiPreference.save(getAppContext(), KEY_SELFSKIN_MAX_ID, maxId);
            }
            try {
                // A copy failure is only printed; apply still sets the refresh flags and shows the
                // share dialog.
                setSkin(fileport, fileland);
            } catch (IOException e) {
                e.printStackTrace();
            }
            SimejiPreference.setIsSkinRefresh(getAppContext(), true);
            KeyTopColorManager.getInstance().setNeedRefreshInterProcess(getAppContext(), true);

            setIconVisible();
            mKeyboardPreviewView.saveFrame();
            // The share dialog gets the skin and group info and is shown on the parent fragment
            // manager just before this fragment finishes.
            Bundle bundle = new Bundle();
            bundle.putParcelable("skin", mSkin);
            bundle.putString("group_id", groupId);
            bundle.putString("group_name", groupName);
            bundle.putInt("group_category_type", groupCategory);
            DialogFragment df = new ShareDialogFragment();
            df.setArguments(bundle);
            df.show(getFragmentManager(), "Share");
            finish();
            SimejiPreference.saveBooleanInMulti(getAppContext(), "key_applied_skin", true);

        }
    }

    /**
     * Applies the key-top color to both previews and redraws their keys; also runs at startup from
     * onActivityCreated.
     */
    public void onTextColorSelected(int color) {
        mSelectedColor = color;
        mKeyboardPreviewView.setTopColor(mSelectedColor);
        mKeyboardPreviewView.invalidateKeysWithNewKeytopColor();
        mLandKeyboardPreviewView.setTopColor(mSelectedColor);
        mLandKeyboardPreviewView.invalidateKeysWithNewKeytopColor();
    }

    /**
     * On the first page it defers to the parent's top bar handling; on later pages it steps back
     * one page.
     */
    private class OnPreviousClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (mSettingPager.getCurrentItem() == 0) {
                NewKbdSkinPreviewFragment.super.onTopbarClick();
            } else {
                mSettingPager.setCurrentItem(mSettingPager.getCurrentItem() - 1);
            }
        }
    }

    /**
     * Only the flick popup is redrawn; the keyboard previews do not change for flick colors.
     */
    public void onFlickColorSelected(int index) {
        mFlickSelectedColor = index;
        mFlickView.setCurrentColorIndex(mFlickSelectedColor);
        mFlickView.invalidate();
    }

    /**
     * Rebuilds the whole preview, keyboards and sizes included, so the filtered drawables match
     * the new filter.
     */
    public void onSelectedFilter(int filter) {
        this.filter = filter;
        updateUnButtonSkinPreview();
    }

    /**
     * API 11 and later set view alpha; older versions set the background's alpha instead, e.g. 0.5
     * becomes (int) 127.5 = 127.
     */
    public void onMaskAlphaSelected(float alpha) {
        this.alpha = alpha;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mask.setAlpha(alpha);
            maskLand.setAlpha(alpha);
        } else {
            mask.getBackground().setAlpha((int) (255 * alpha));
            maskLand.getBackground().setAlpha((int) (255 * alpha));
        }
        maskLand.invalidate();
        mask.invalidate();
    }

    /**
     * Filters fresh bitmaps rendered from the originals, so the originals stay untouched and
     * switching filters never stacks effects. Uses getActivity().getResources(), so it needs an
     * attached fragment.
     */
    private void processImageFilter() {
        if (filter != -1) {
            Bitmap originBitmap = drawableToBitamp(mBgDrawable);
            Bitmap newBitmap = BitmapFilter.changeStyle(originBitmap, filter);
            mFilterBgDrawable = new BitmapDrawable(getActivity().getResources(), newBitmap);

            originBitmap = drawableToBitamp(mLandBgDrawable);
            newBitmap = BitmapFilter.changeStyle(originBitmap, filter);
            mFilterLandBgDrawable = new BitmapDrawable(getActivity().getResources(), newBitmap);
        }
    }

    private Bitmap drawableToBitamp(Drawable drawable) {
        return drawableToBitamp(drawable, 0);
    }

    /**
     * Renders at the drawable's intrinsic size, so it needs a drawable with a positive width and
     * height; ARGB_8888 is used unless the drawable reports opaque, when RGB_565 halves the
     * memory. A nonzero alpha draws black over the image, e.g. 0.3 gives alpha 76.
     */
    private Bitmap drawableToBitamp(Drawable drawable, float alpha) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        if (alpha != 0) {
            canvas.drawARGB((int) (255 * alpha), 0, 0, 0);
        }
        return bitmap;
    }
}
