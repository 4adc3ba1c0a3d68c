/*
 * Builds a keyboard theme whose key backgrounds, colors and images come from files described by a
 * resource manager's FileInfos, and falls back to the base theme or bundled resources for anything
 * the files lack. The constructor picks the inner or external manager and stores the drawable
 * folder and theme name on that manager. It then resolves a theme index, and initBg loads the four
 * key background sets plus the keyboard, flick-up and popup images. Most color getters share one
 * rule: the index picks an entry from a per-element color array, "ff" is prepended, and an entry
 * that fails the hex check yields the caller's default. Several drawables are loaded once and
 * cached in fields, so later getters return the same object.
 */
package jp.obdanor.simeji.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.util.regex.Pattern;

import jp.obdanor.simeji.newsetting.PreferenceUtil;
import jp.obdanor.simeji.skin.SkinManager;
import jp.obdanor.simeji.util.SimejiThemeUtils;

public class SelectedThemeFromExtFile extends AbstractTheme {

    /**
     * The ordinal of each constant is what is passed to the resource manager to pick a key kind,
     * so inserting or reordering constants changes which data each call receives.
     */
    public static enum KEY_TYPE{
        FUC_FULL_KEY,
        FUC_TEN_KEY,
        NOR_FULL_KEY,
        NOR_TEN_KEY,
        CANDIDATE_ITEM,
        SYMBOL_CATEGORY_FUC_KEY,
        SYMBOL_CATEGORY_ITEM
    }

    /**
     * Shared by both getKeyboardBackground overloads; set during construction from the theme
     * color, or loaded lazily from the default keyboard resource while still null.
     */
    private Drawable mKeyboardBackground;

    private Drawable mFuncitonFullKeyBackground;
    private Drawable mFuncitonTenKeyBackground;
    private Drawable mFullKeyBackground;
    private Drawable mTenKeyBackground;
    private int mKeyColor = Color.BLACK;
    private int mKeyTextColor = Color.BLACK;

    private Drawable mFlickUpBackground;
    private Drawable[] mFlickBackground;
    private Drawable[] mEnFlickBackground;
    private Drawable mPopupBackground;
    private Drawable mCandidateWordBackground;
    /**
     * Cleared when file info or theme ids are missing, or when any of the four key backgrounds
     * stays null after both lookups; nothing here sets it back to true.
     */
    public boolean mIsvaluable = true;
    private IResourcesManager.FileInfos mFileInfos;
    private IResourcesManager mResourcesManager;
    /**
     * Stays -1 only when there are several theme ids and the theme name holds no parsable digits;
     * 0 and 1 both select the first entry of each color array, and n above 1 selects entry n-1.
     */
    private int mThemeIndex = -1;

    public SelectedThemeFromExtFile(Context context,String theme_id,String theme_name,boolean isInner){
        if(isInner) {
            mResourcesManager = ThemeFromInnerResManager.getInstance();
            // Inner themes read images from a folder under the app's private data directory; the
            // path is kept on the manager, and every later path built from mDrawablePath reads it
            // from there.
            mResourcesManager.mDrawablePath = "/data/data/" + App.instance.getPackageName() + "/inner/";
            mFileInfos = mResourcesManager.getFileInfo(theme_id);
        }else {
            mResourcesManager = ThemeFromFileResManager.getInstance();
            // External themes read the xhdpi drawable folder inside the theme's own directory
            // under the manager's main folder.
            mResourcesManager.mDrawablePath = mResourcesManager.mMainFileStr + "/" +theme_id+ "/resource/res/drawable-xhdpi/";
            mFileInfos = mResourcesManager.getFileInfo(theme_id);
        }
        // Set before initBg because image file names are a fixed prefix followed by the theme
        // name, such as popup_key_ plus the name.
        mResourcesManager.mThemeName = theme_name;
        if(mFileInfos == null || mFileInfos.getThemeIds() == null || mFileInfos.getThemeIds().length < 1){
            mIsvaluable = false;
        }else {
            if(mFileInfos.getThemeIds().length == 1){
                mThemeIndex = 0;
            }else{
                // The digits of the theme name are the index: a name such as "blue12" gives "12"
                // and index 12, which reads entry 11 of each color array. A name with no digits
                // gives an empty string, parseInt throws, and the index is -1.
                mThemeIndex = getIntFromStringByRadix(getThemeIndex(theme_name),10);
            }
            initBg(context);
        }
    }

    private void initBg(Context context){
        // Each key kind first tries a state-list built from the theme's colors and falls back to
        // the manager's image-based state-list only when that returns null.
        mFuncitonFullKeyBackground = mResourcesManager.getStateListDrawableFromColors(context, KEY_TYPE.FUC_FULL_KEY.ordinal(), mFileInfos,mThemeIndex);
        if(mFuncitonFullKeyBackground == null) {
            mFuncitonFullKeyBackground = mResourcesManager.getStateListDrawable(context, KEY_TYPE.FUC_FULL_KEY.ordinal());
        }
        mFuncitonTenKeyBackground = mResourcesManager.getStateListDrawableFromColors(context, KEY_TYPE.FUC_TEN_KEY.ordinal(), mFileInfos,mThemeIndex);
        if(mFuncitonTenKeyBackground == null) {
            mFuncitonTenKeyBackground = mResourcesManager.getStateListDrawable(context, KEY_TYPE.FUC_TEN_KEY.ordinal());
        }
        mFullKeyBackground = mResourcesManager.getStateListDrawableFromColors(context, KEY_TYPE.NOR_FULL_KEY.ordinal(), mFileInfos,mThemeIndex);
        if(mFullKeyBackground == null) {
            mFullKeyBackground = mResourcesManager.getStateListDrawable(context, KEY_TYPE.NOR_FULL_KEY.ordinal());
        }
        mTenKeyBackground = mResourcesManager.getStateListDrawableFromColors(context, KEY_TYPE.NOR_TEN_KEY.ordinal(), mFileInfos,mThemeIndex);
        if(mTenKeyBackground == null) {
            mTenKeyBackground = mResourcesManager.getStateListDrawable(context, KEY_TYPE.NOR_TEN_KEY.ordinal());
        }
        // All four key backgrounds are required; getKeyBackground returns these fields directly,
        // so a theme missing one is marked unusable instead of handing out null later.
        if(mFuncitonFullKeyBackground == null || mFuncitonTenKeyBackground == null || mFullKeyBackground == null || mTenKeyBackground == null){
            mIsvaluable = false;
        }else {
            // Runs only on the valid path, so an unusable theme leaves mKeyboardBackground null
            // and the getters load the default resource.
            setColorKeyBackground(context);
            // These are null when the image file is missing; getFlickUpBackground and
            // getPopupBackground then substitute bundled resources on first use.
            mFlickUpBackground = mResourcesManager.getNormalDrawable(mResourcesManager.mDrawablePath +"flick_up_num_"+mResourcesManager.mThemeName);
            mPopupBackground = mResourcesManager.getNinePatchDrawable(context, mResourcesManager.mDrawablePath + "popup_key_" + mResourcesManager.mThemeName);
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public boolean hasSkin(){
        return false;
    }

    @Override
    public boolean showKeyFrame(){
        // True only when the theme defines at least one normal key divide line color; whether the
        // selected entry is a valid color is not checked here.
        return mFileInfos.getThemeNormalKeyDivideLineColors() != null && mFileInfos.getThemeNormalKeyDivideLineColors().length > 0;
    }

    @Override
    public Drawable getKeyboardBackground(Context context) {
        if(mKeyboardBackground == null ) {
            mKeyboardBackground = context.getResources().getDrawable(R.drawable.keybg_simeji_def);
        }
        return mKeyboardBackground;
    }

    @Override
    public Drawable getKeyBackground(Context context, boolean isFunctionKey, boolean isQwertyKey) {
        Drawable background;
        if(isFunctionKey){
            if(isQwertyKey){
                background = mFuncitonFullKeyBackground;
            }else {
                background = mFuncitonTenKeyBackground;
            }
        }else {
            if(isQwertyKey){
                background = mFullKeyBackground;
            }else {
                background = mTenKeyBackground;
            }
        }
        return background;
    }

    @Override
    public Drawable getKeyboardBackground(Context context, boolean isPort) {
        if(mKeyboardBackground == null ) {
            mKeyboardBackground = context.getResources().getDrawable(R.drawable.keybg_simeji_def);
        }
        return mKeyboardBackground;
    }

    @Override
    public int getKeyColor(Context context) {
        // Reads from a multi-process preference file on every call, so a color saved by another
        // process is picked up; white is the default when nothing is stored.
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR",Context.MODE_MULTI_PROCESS);
        mKeyColor = sp.getInt("keyboard_preview_keytop_color", Color.WHITE);
        return mKeyColor;
    }

    @Override
    public int getKeyTextColor(Context context) {
        // The stored preference color is the fallback, and a valid theme text color selected below
        // replaces it.
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR",Context.MODE_MULTI_PROCESS);
        mKeyTextColor = sp.getInt("keyboard_preview_keytop_color",Color.WHITE);
        if(mFileInfos.getThemeTextColors() != null && mFileInfos.getThemeTextColors().length > 0) {
            String colorValueStr;
            if (this.mThemeIndex == -1) {
                // At -1 this returns the preference color read above.
                return mKeyTextColor;
            } else if (this.mThemeIndex == 0) {
                colorValueStr = mFileInfos.getThemeTextColors()[0];
            } else if (this.mThemeIndex > 0 && this.mThemeIndex <= mFileInfos.getThemeTextColors().length) {
                colorValueStr = mFileInfos.getThemeTextColors()[this.mThemeIndex - 1];
            } else {
                return mKeyTextColor;
            }
            // An entry such as 3366cc becomes ff3366cc before decoding; find() looks for six hex
            // digits in a row anywhere in the prefixed string, so the added ff counts toward the
            // six.
            String regEx = "[A-Fa-f0-9]{6}";
            colorValueStr = "ff" + colorValueStr;
            boolean valid = Pattern.compile(regEx).matcher(colorValueStr).find();
            if(valid){
                mKeyTextColor = SkinManager.getHexIntFromStringByDecode(colorValueStr);
            }
        }
        return mKeyTextColor;
    }

    @Override
    public int getFlickKeyTextColor(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR",Context.MODE_MULTI_PROCESS);
        // The default here is white, not the stored keytop color used by getKeyTextColor.
        int flickKeyTextColor = Color.WHITE;
        if(mFileInfos.getThemeFlickTextColors() != null && mFileInfos.getThemeFlickTextColors().length > 0) {
            String colorValueStr = null;
            if (this.mThemeIndex == -1) {
                return flickKeyTextColor;
            } else if (this.mThemeIndex == 0) {
                colorValueStr = mFileInfos.getThemeFlickTextColors()[0];
            } else if (this.mThemeIndex > 0 && this.mThemeIndex <= mFileInfos.getThemeFlickTextColors().length) {
                colorValueStr = mFileInfos.getThemeFlickTextColors()[this.mThemeIndex - 1];
            } else {
                return flickKeyTextColor; /* index out of range, return default value */
            }
            String regEx = "[A-Fa-f0-9]{6}";
            colorValueStr = "ff" + colorValueStr;
            boolean valid = Pattern.compile(regEx).matcher(colorValueStr).find();
            if(valid){
                flickKeyTextColor = SkinManager.getHexIntFromStringByDecode(colorValueStr);
            }
        }
        return flickKeyTextColor;
    }

    @Override
    public Drawable getFlickUpBackground(Context context) {
        // Null when initBg skipped it or the theme had no flick_up_num image; the bundled image is
        // then loaded and cached instead.
        if( mFlickUpBackground == null) {
            mFlickUpBackground = context.getResources().getDrawable(R.drawable.flick_up_num);
        }
        return mFlickUpBackground;
    }

    @Override
    public Drawable getPopupBackground(Context context) {
        // Same lazy fallback as the flick-up image, using the bundled feedback background when the
        // theme has no popup_key image.
        if( mPopupBackground == null){
            mPopupBackground = context.getResources().getDrawable(R.drawable.keybg_feedback);
        }
        return mPopupBackground;
    }

    @Override
    public Drawable[] getFlickBackground(Context context,boolean isEnKeyboard) {
        if (isEnKeyboard){
            if(mEnFlickBackground == null ) {
                mEnFlickBackground = getFlickBackground(context,isEnKeyboard,false);
            }
            return mEnFlickBackground;
        }else{
            if(mFlickBackground == null ) {
                mFlickBackground = getFlickBackground(context,isEnKeyboard,false);
            }
            return mFlickBackground;
        }
    }

    /**
     * Returns four drawables, either a bundled color set chosen by a stored preference index
     * (default 5) or the theme's own image files; isStoreImage forces the image files.
     */
    public Drawable[] getFlickBackground(Context context,boolean isEn,boolean isStoreImage) {
        Drawable[] background = new Drawable[4];
        int index;
        if (isEn) {
            index = SimejiPreference.getIntAboutThemePreference(context, "flick_pref_color_index_en", 5);
        } else {
            index = SimejiPreference.getIntAboutThemePreference(context, "flick_pref_color_index", 5);
        }

        if (isStoreImage) {
            // Setting the index to the array length makes the bounds check below fail, which sends
            // control to the theme image branch.
            index = PreferenceUtil.sColors.length;
        }

        // Example: with a stored index of 2 and sColors holding more than 2 rows, row 2's four
        // resource ids are loaded; an index at or past the length selects theme images.
        if (index < PreferenceUtil.sColors.length) {
            Resources res = context.getResources();
            for (int i = 0; i < 4; i++) {
                background[i] = res.getDrawable(PreferenceUtil.sColors[index][i]);
            }
        } else {
            // Images are named flick_key_ plus the theme name plus a suffix; slots 0 to 3 take the
            // _b, _l, _r and _t files in that order.
            String fileNamePathPrefix = mResourcesManager.mDrawablePath + "flick_key_" + mResourcesManager.mThemeName;
            background[0] = mResourcesManager.getNormalDrawable(fileNamePathPrefix + "_b");
            background[1] = mResourcesManager.getNormalDrawable(fileNamePathPrefix + "_l");
            background[2] = mResourcesManager.getNormalDrawable(fileNamePathPrefix + "_r");
            background[3] = mResourcesManager.getNormalDrawable(fileNamePathPrefix + "_t");
        }
        // Any single missing image discards the whole set, and a bundled color set chosen by the
        // previously stored index, default 5, fills all four slots.
        if(background[0] == null || background[1] == null || background[2] == null || background[3] == null){ /* use previously saved index when an image is missing */
            if (isEn) {
                index = SimejiPreference.getIntAboutThemePreference(context, "flick_prev_pref_color_index_en", 5);
            } else {
                index = SimejiPreference.getIntAboutThemePreference(context, "flick_prev_pref_color_index", 5);
            }
            Resources res = context.getResources();
            for (int i = 0; i < 4; i++) {
                background[i] = res.getDrawable(PreferenceUtil.sColors[index][i]);
            }
        }
        return background;
    }

    @Override
    public Drawable getCandidateControllerViewBackground(Context context,boolean isPort) {
        if(mCandidateWordBackground == null){
            String fileNamePath = mResourcesManager.mDrawablePath + "controlpanel_background_" + mResourcesManager.mThemeName;
            if (mResourcesManager.isFileExist(fileNamePath)) {
                mCandidateWordBackground = mResourcesManager.getNormalDrawable(fileNamePath);
            }
            fileNamePath = mResourcesManager.mDrawablePath + "controlpanel_background_" + mResourcesManager.mThemeName;
            // This check tests the name with .9.png appended, while the first check tests the bare
            // path.
            if (mCandidateWordBackground == null && mResourcesManager.isFileExist(fileNamePath + ".9.png")){
                mCandidateWordBackground = mResourcesManager.getNinePatchDrawable(context, fileNamePath);
            }
            if(mCandidateWordBackground == null){
                mCandidateWordBackground = mResourcesManager.getNormalDrawable(fileNamePath);
            }
            if(mCandidateWordBackground == null) {
                // getElementDrawable returns the base theme's drawable when the color array is
                // empty or the entry fails the hex check, so the next step runs only if that
                // drawable is itself null.
                mCandidateWordBackground = getElementDrawable(mFileInfos.getThemeControlPannelBackgroundColors(), super.getCandidateControllerViewBackground(context,isPort));
            }
            if(mCandidateWordBackground == null) {
                mCandidateWordBackground = SimejiThemeUtils.getDrawableByResName(context, context.getPackageName(), "controlpanel_background_default");
            }
        }
        return mCandidateWordBackground;
    }

    /**
     * Removes every non-digit character, so "ab1c2" becomes "12"; with only digits left, trim has
     * nothing to remove.
     */
    private String getThemeIndex(String strInput){
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        return p.matcher(strInput).replaceAll("").trim();
    }

    /**
     * Sets the keyboard background to the selected theme color. It leaves the field untouched when
     * the theme has no colors, so getKeyboardBackground loads the default later.
     */
    private void setColorKeyBackground(Context context){
        if(mFileInfos.getThemeColors() != null && mFileInfos.getThemeColors().length > 0) {
            String colorValueStr;
            if (this.mThemeIndex == -1) {
                mKeyboardBackground = context.getResources().getDrawable(R.drawable.keybg_simeji_def);
            } else {
                if (this.mThemeIndex == 0) {
                    colorValueStr = mFileInfos.getThemeColors()[0];
                } else if (this.mThemeIndex > 0 && this.mThemeIndex <= mFileInfos.getThemeColors().length) {
                    colorValueStr = mFileInfos.getThemeColors()[this.mThemeIndex - 1];
                } else {
                    // Out of range gives null, which becomes "ffnull" below; that fails the hex
                    // check, so the default background is used.
                    colorValueStr = null;
                }
                String regEx = "[A-Fa-f0-9]{6}";
                colorValueStr = "ff" + colorValueStr;
                boolean valid = Pattern.compile(regEx).matcher(colorValueStr).find();
                if (valid) {
                    // The bitmap is filled with a single color, so its 2x2 size carries no detail.
                    Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(SkinManager.getHexIntFromStringByDecode(colorValueStr));
                    mKeyboardBackground = new BitmapDrawable(context.getResources(), bitmap);
                } else {
                    mKeyboardBackground = context.getResources().getDrawable(R.drawable.keybg_simeji_def);
                }
            }
        }
    }

    /**
     * Returns the parsed value, such as 7 for "07" in radix 10, or -1 whenever parseInt throws,
     * for example on an empty string; the exception is printed and swallowed so construction
     * continues.
     */
    private int getIntFromStringByRadix(String str,int radix){
        int result = -1;
        try {
            result = Integer.parseInt(str,radix);
        }catch (NumberFormatException E){
            E.printStackTrace();
        }
        return result;
    }

    /**
     * Shared selection rule for int colors: an index of -1, a null or empty array, an index past
     * the array, or an entry failing the hex check all yield defaultColor.
     */
    private int getElementColor(String[] colors,int defaultColor){
        if(colors != null && colors.length > 0) {
            String colorValueStr;
            if (this.mThemeIndex == -1) {
                return defaultColor;
            } else if (this.mThemeIndex == 0) {
                colorValueStr = colors[0];
            } else if (this.mThemeIndex > 0 && this.mThemeIndex <= colors.length) {
                colorValueStr = colors[this.mThemeIndex - 1];
            } else {
                return defaultColor;
            }
            String regEx = "[A-Fa-f0-9]{6}";
            colorValueStr = "ff" + colorValueStr;
            boolean valid = Pattern.compile(regEx).matcher(colorValueStr).find();
            if(valid){
                return SkinManager.getHexIntFromStringByDecode(colorValueStr);
            }
        }
        return defaultColor;
    }

    /**
     * Same selection as getElementColor, but wraps the decoded color in a new ColorDrawable on
     * each call and returns defaultDraw in every other case.
     */
    private Drawable getElementDrawable(String[] colors,Drawable defaultDraw){
        if(colors != null && colors.length > 0) {
            String colorValueStr;
            if (this.mThemeIndex == -1) {
                return defaultDraw;
            } else if (this.mThemeIndex == 0) {
                colorValueStr = colors[0];
            } else if (this.mThemeIndex > 0 && this.mThemeIndex <= colors.length) {
                colorValueStr = colors[this.mThemeIndex - 1];
            } else {
                return defaultDraw;
            }
            String regEx = "[A-Fa-f0-9]{6}";
            colorValueStr = "ff" + colorValueStr;
            boolean valid = Pattern.compile(regEx).matcher(colorValueStr).find();
            if(valid){
                return new ColorDrawable(SkinManager.getHexIntFromStringByDecode(colorValueStr));
            }
        }
        return defaultDraw;
    }

    @Override
    public int getCandidateIconColor(Context context) {
        // Each of these color getters passes its own FileInfos array through getElementColor, with
        // the base theme's value as the default.
        return getElementColor(mFileInfos.getThemeCandidateIconColors(),super.getCandidateIconColor(context));
    }

    @Override
    public int getCandidateIconSelectedColor(Context context) {
        return getElementColor(mFileInfos.getThemeCandidateIconSelectedColors(),super.getCandidateIconSelectedColor(context));
    }

    @Override
    public int getCandidateLineDivideLineColor(Context context) {
        return getElementColor(mFileInfos.getThemeCandidateLineDivideLineColors(), super.getCandidateLineDivideLineColor(context));
    }

    @Override
    public int getCandidateTextColor(Context context) {
        return getElementColor(mFileInfos.getThemeCandidateTextColors(), super.getCandidateTextColor(context));
    }

    @Override
    public Drawable getCandidateWordBackground(Context context) {
        return getElementDrawable(mFileInfos.getThemeCandidateBackgroundColors(), super.getCandidateWordBackground(context));
    }

    @Override
    public Drawable getCandidateWordItemBackground(Context context) {
        // Not cached: a new state-list is requested from the manager on every call, and the base
        // theme's drawable is used when the manager returns null.
        Drawable background = mResourcesManager.getStateListDrawableFromColors(context, KEY_TYPE.CANDIDATE_ITEM.ordinal(),mFileInfos,mThemeIndex);
        if(background == null){
            background = super.getCandidateWordItemBackground(context);
            return background;
        }else {
            return background;
        }
    }

    @Override
    public int getEmojiBackgroundColor(Context context) {
        return getElementColor(mFileInfos.getThemeEmojiBackgroundColors(), super.getEmojiBackgroundColor(context));
    }

    @Override
    public int getFlickModeFunctionKeyDivideLineColor(Context context) {
        // The fallback is this theme's key text color rather than the base theme's, so the divide
        // line follows the text color when no divider colors are given.
        return getElementColor(mFileInfos.getThemeFlickModeFunctionKeyDivideLineColors(), getKeyTextColor(context));
    }

    @Override
    public int getFuctionSectionDividerColor(Context context) {
        return getElementColor(mFileInfos.getThemeFunctionSectionDividerColors(), super.getFuctionSectionDividerColor(context));
    }

    @Override
    public boolean isKeyboardBackgroundScaled() {
        return false;
    }

    @Override
    public int getNormalKeyDivideLineColor(Context context) {
        return getElementColor(mFileInfos.getThemeNormalKeyDivideLineColors(), getKeyTextColor(context));
    }

    @Override
    public int getFlickModeFunctionKeyDivideLineColor(Context context, int defaultVal) {
        return getElementColor(mFileInfos.getThemeFlickModeFunctionKeyDivideLineColors(), defaultVal);
    }

    @Override
    public int getNormalKeyDivideLineColor(Context context, int defaultVal) {
        return getElementColor(mFileInfos.getThemeNormalKeyDivideLineColors(), defaultVal);
    }

    @Override
    public int getToggleHighLightColor(Context context) {
        return getElementColor(mFileInfos.getThemeToggleHighLightColor(), super.getToggleHighLightColor(context));
    }

    @Override
    public int getCandidatePlusFlickColor(Context context) {
        return getElementColor(mFileInfos.getThemeCandidatePlusFlickColor(), super.getCandidatePlusFlickColor(context));
    }

    @Override
    public int getSymbolCategoryBackground(Context context) {
        return getElementColor(mFileInfos.getThemeSymbolCategoryBackgroundColor(), super.getSymbolCategoryBackground(context));
    }

    @Override
    public Drawable getSymbolCategoryFunctionItemBackground(Context context) {
        // Symbol category backgrounds use the same colors-first, base-theme-fallback rule, each
        // keyed by its own KEY_TYPE ordinal.
        Drawable background = mResourcesManager.getStateListDrawableFromColors(context, KEY_TYPE.SYMBOL_CATEGORY_FUC_KEY.ordinal(),mFileInfos,mThemeIndex);
        if(background == null){
            background = super.getSymbolCategoryFunctionItemBackground(context);
        }
        return background;
    }

    @Override
    public Drawable getSymbolCategoryItemBackground(Context context) {
        Drawable background = mResourcesManager.getStateListDrawableFromColors(context, KEY_TYPE.SYMBOL_CATEGORY_ITEM.ordinal(), mFileInfos,mThemeIndex);
        if(background == null){
            background = super.getSymbolCategoryItemBackground(context);
        }
        return background;
    }

    @Override
    public boolean showFlickModeFunctionSectionDivide() {
        // Same presence test as showKeyFrame, applied to the function section divider colors.
        return mFileInfos.getThemeFunctionSectionDividerColors() != null && mFileInfos.getThemeFunctionSectionDividerColors().length > 0;
    }
}
