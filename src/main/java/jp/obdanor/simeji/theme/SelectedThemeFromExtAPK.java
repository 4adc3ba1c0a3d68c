/*
 * Supplies keyboard theme resources loaded by name from a separately installed package, falling
 * back to the base theme or the app's own drawables for anything the package lacks. The
 * constructor opens a context on that package, then initKeyBackground resolves the key backgrounds
 * and caches every theme color once. Other resources are resolved lazily in their getters and
 * cached in fields, or, for the candidate and symbol backgrounds, looked up again on each call.
 * The public mIsvaluable flag tells callers whether the package and its four required key
 * backgrounds were found.
 */
package jp.obdanor.simeji.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.obdanor.simeji.newsetting.PreferenceUtil;
import jp.obdanor.simeji.util.SimejiThemeUtils;

public class SelectedThemeFromExtAPK extends AbstractTheme {
	private final static String TAG = "SelectedThemeFromExtAPK";
	private Drawable mKeyboardBackground;// 全局背景和横屏背景
	private Drawable mFuncitonFullKeyBackground;// 功能键盘-全键盘键背景
	private Drawable mFuncitonTenKeyBackground;// 功能键盘-十键盘背景
	private Drawable mFullKeyBackground;// 普通全键盘背景
	private Drawable mTenKeyBackground;// 普通九宫格键盘背景
	private Drawable mFlickUpBackground;
	private Drawable mPopupBackground;// popup弹出框的背景
	private int mKeyColor = Color.BLACK;// 按键的颜色
	private int mKeyTextColor = Color.BLACK;// 按键文字的颜色
	private Drawable mCandidateBackControllerViewBackground;
	private Context mExtContext;

	private int candidateIconColor;
	private int candidateLineDivideColor;
	private int normalDivideColor;
	private int functionDivideColor;
    private int candidateTextColor;
    private int emojiBackgroundColor;
    private int mToggleHighLightColor;
    private int mSymbolCategoryBackground;
    private int mCandidatePlusFlickColor;
    
	/**
	 * Set to false when the package cannot be opened or any of the four key backgrounds is
	 * missing; a missing flick or popup image does not clear it.
	 */
	public boolean mIsvaluable = true;
	private String mThemeName;
	private String mThemePacakgeName;

	/**
	 * Resource names combine a fixed prefix with theme_name, so a theme named "blue" reads
	 * "keyboard_bg_blue". If the package is not found, every drawable field stays null,
	 * initKeyBackground never runs and the int color fields keep their default of 0.
	 */
	public SelectedThemeFromExtAPK(Context context, String packName, String theme_name) {
		mThemeName = theme_name;
		mThemePacakgeName = packName;
		try {
			mExtContext = context.createPackageContext(packName,
					Context.CONTEXT_IGNORE_SECURITY);

			mKeyboardBackground = SimejiThemeUtils.getDrawableByResName(
					mExtContext, mThemePacakgeName, "keyboard_bg_"
							+ theme_name);
			// init runs before initKeyBackground, so the base-theme getters used there as color
			// fallbacks are called after super.init.
			init(context);
			initKeyBackground(context);

		} catch (PackageManager.NameNotFoundException e) {
			mIsvaluable = false;
			e.printStackTrace();
		}
	}

	/**
	 * Resolves all four key backgrounds (function or normal, qwerty or ten-key) from names such as
	 * "keybg_theme_blue_fuc_qwerty" for a theme named "blue". Each color is read once, with the
	 * base theme's value for the same getter passed as the fallback argument, and later getters
	 * return these cached values.
	 */
	public void initKeyBackground(Context localContext) {
		mFuncitonFullKeyBackground = SimejiThemeUtils.getDrawableByResName(
				mExtContext, mThemePacakgeName, "keybg_theme_" + mThemeName
						+ "_fuc_qwerty");
		mFuncitonTenKeyBackground = SimejiThemeUtils.getDrawableByResName(
				mExtContext, mThemePacakgeName, "keybg_theme_" + mThemeName
						+ "_fuc_kakuto");
		mFullKeyBackground = SimejiThemeUtils.getDrawableByResName(mExtContext,
				mThemePacakgeName, "keybg_theme_" + mThemeName + "_nor_qwerty");
		mTenKeyBackground = SimejiThemeUtils.getDrawableByResName(mExtContext,
				mThemePacakgeName, "keybg_theme_" + mThemeName + "_nor_kakuto");
		mFlickUpBackground = SimejiThemeUtils.getDrawableByResName(mExtContext, mThemePacakgeName, "flick_up_num_" + mThemeName);
		mPopupBackground = SimejiThemeUtils.getDrawableByResName(mExtContext, mThemePacakgeName, "popup_key_" + mThemeName);
		
		// Only these four are required; flick-up and popup images have their own fallbacks in
		// their getters.
		if (mFuncitonFullKeyBackground == null
				|| mFuncitonTenKeyBackground == null
				|| mFullKeyBackground == null || mTenKeyBackground == null) {
			mIsvaluable = false;
		}
		
		candidateIconColor = SimejiThemeUtils.getColorByResName(mExtContext, mThemePacakgeName, 
				"theme_"+mThemeName+"_candidate_icon", super.getCandidateIconColor(localContext));
		candidateLineDivideColor = SimejiThemeUtils.getColorByResName(mExtContext, mThemePacakgeName, 
				"theme_"+mThemeName+"_candidate_line_divide", super.getCandidateLineDivideLineColor(localContext));
		normalDivideColor = SimejiThemeUtils.getColorByResName(mExtContext, mThemePacakgeName, 
				"theme_"+mThemeName+"_normal_key_divide", super.getNormalKeyDivideLineColor(localContext));
		functionDivideColor = SimejiThemeUtils.getColorByResName(mExtContext, mThemePacakgeName, 
				"theme_"+mThemeName+"_function_key_divide", super.getFlickModeFunctionKeyDivideLineColor(localContext));
		candidateTextColor = SimejiThemeUtils.getColorByResName(mExtContext, mThemePacakgeName, 
				"theme_"+mThemeName+"_candidate_text", super.getCandidateTextColor(localContext));
		emojiBackgroundColor = SimejiThemeUtils.getColorByResName(mExtContext, mThemePacakgeName, 
				"theme_"+mThemeName+"_emoji_background", super.getEmojiBackgroundColor(localContext));
		mToggleHighLightColor = SimejiThemeUtils.getColorByResName(
                mExtContext, mThemePacakgeName, "theme_" + mThemeName + "_toggle_high_light",
                super.getToggleHighLightColor(localContext));
		mSymbolCategoryBackground = SimejiThemeUtils.getColorByResName(
                mExtContext, mThemePacakgeName, "theme_" + mThemeName + "_symbol_category_background",
                super.getSymbolCategoryBackground(localContext));
		mCandidatePlusFlickColor = SimejiThemeUtils.getColorByResName(
                mExtContext, mThemePacakgeName, "theme_" + mThemeName + "_candidate_plus_flick",
                super.getCandidatePlusFlickColor(localContext));
	}

	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public boolean hasSkin() {
		return false;
	}

	@Override
	public boolean showKeyFrame() {
		return false;
	}

	/**
	 * Falls back to the base theme only on first use when the package had no "keyboard_bg_" image,
	 * then caches that result for later calls.
	 */
	@Override
	public Drawable getKeyboardBackground(Context context) {
		if (mKeyboardBackground == null) {
			mKeyboardBackground = super.getKeyboardBackground(context);
		}
		return mKeyboardBackground;
	}

	/**
	 * Picks one of the four drawables cached by initKeyBackground with no fallback, so it returns
	 * null for any combination the package did not supply.
	 */
	@Override
	public Drawable getKeyBackground(Context context, boolean isFunctionKey,
			boolean isQwertyKey) {
		Drawable result;
		if (isFunctionKey) {
			if (isQwertyKey) {
				result = mFuncitonFullKeyBackground;
			} else {
				result = mFuncitonTenKeyBackground;
			}
		} else {
			if (isQwertyKey) {
				result = mFullKeyBackground;
			} else {
				result = mTenKeyBackground;
			}
		}
		return result;
	}

	/**
	 * Rereads the shared preference on every call, with MODE_MULTI_PROCESS so a value written by
	 * another process is picked up; the result is white when the key is unset, regardless of the
	 * field's initial black.
	 */
	@Override
	public int getKeyColor(Context context) {
		mKeyColor = (context.getApplicationContext().getSharedPreferences(
				"SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR",
				Context.MODE_MULTI_PROCESS)).getInt(
				"keyboard_preview_keytop_color", Color.WHITE);
		return mKeyColor;
	}

	/**
	 * Uses the app's own flick_up_num drawable when the package had no "flick_up_num_" image and
	 * caches it.
	 */
	@Override
	public Drawable getFlickUpBackground(Context context) {
		if (mFlickUpBackground == null) {
			mFlickUpBackground = context.getResources().getDrawable(R.drawable.flick_up_num);
		}
		return mFlickUpBackground;
	}

	@Override
	public Drawable getPopupBackground(Context context) {
		if (mPopupBackground == null) {
			mPopupBackground = context.getResources().getDrawable(R.drawable.keybg_feedback);
		}
		return mPopupBackground;
	}

	/**
	 * Returns the field unchanged, without the base-theme fallback applied by the one-argument
	 * overload.
	 */
	@Override
	public Drawable getKeyboardBackground(Context context, boolean isPort) {
		return mKeyboardBackground;
	}
	
	/**
	 * One array reused by every call, so each call overwrites the contents of the array returned
	 * by earlier calls.
	 */
	private Drawable[] mFlickBackground = new Drawable[4];
	/**
	 * A stored index below sColors.length selects one of the app's own colour rows, four drawables
	 * each; any larger index means the theme package's own images. With the default of 5, row 5 is
	 * used when sColors has at least six rows.
	 */
	@Override
	public Drawable[] getFlickBackground(Context context, boolean isEnKeyboard) {
        int currentIndex;
        int prevIndex;
        if (isEnKeyboard) {
            currentIndex = SimejiPreference.getIntAboutThemePreference(context,
                    "flick_pref_color_index_en",
                    5);
        } else {
            currentIndex = SimejiPreference.getIntAboutThemePreference(context,
                    "flick_pref_color_index",
                    5);
        }
        if (currentIndex < PreferenceUtil.sColors.length) {
            Resources res = context.getResources();
            for (int i = 0; i < 4; i++) {
                mFlickBackground[i] = res.getDrawable(PreferenceUtil.sColors[currentIndex][i]);
            }
        }
        else {
         // Slots 0 to 3 load the "_b", "_l", "_r" and "_t" images for the theme, for example
         // "flick_key_blue_l" for slot 1.
         mFlickBackground[0] = SimejiThemeUtils.getDrawableByResName(mExtContext,
                mThemePacakgeName, "flick_key_" + mThemeName + "_b");
        mFlickBackground[1] = SimejiThemeUtils.getDrawableByResName(mExtContext,
                mThemePacakgeName, "flick_key_" + mThemeName + "_l");
        mFlickBackground[2] = SimejiThemeUtils.getDrawableByResName(mExtContext,
                mThemePacakgeName, "flick_key_" + mThemeName + "_r");
        mFlickBackground[3] = SimejiThemeUtils.getDrawableByResName(mExtContext,
                mThemePacakgeName, "flick_key_" + mThemeName + "_t");
        }
        // fall back to the previous flick colors when any flick image is missing
        if(mFlickBackground[0] == null|| mFlickBackground[1] == null || mFlickBackground[2] == null || mFlickBackground[3] == null){
            // The previous index read here must lie within sColors, since it indexes the table
            // directly with no bounds check.
            if (isEnKeyboard) {
                prevIndex = SimejiPreference.getIntAboutThemePreference(context,
                        "flick_prev_pref_color_index_en",
                        5);
            } else {
                prevIndex = SimejiPreference.getIntAboutThemePreference(context,
                        "flick_prev_pref_color_index",
                        5);
            }
            Resources res = context.getResources();
            for (int i = 0; i < 4; i++) {
                mFlickBackground[i] = res.getDrawable(PreferenceUtil.sColors[prevIndex][i]);
            }
        }
        return mFlickBackground;

	}

	/**
	 * The package's control panel image, or the base one when absent, is resolved on first call
	 * and cached; the port flag only affects that first fallback lookup.
	 */
	@Override
	public Drawable getCandidateControllerViewBackground(Context context,
			boolean port) {
		if (mCandidateBackControllerViewBackground == null) {
			mCandidateBackControllerViewBackground = SimejiThemeUtils.getDrawableByResName(
					mExtContext, mThemePacakgeName, 
					"controlpanel_background_"+mThemeName);
			if(mCandidateBackControllerViewBackground == null) {
				mCandidateBackControllerViewBackground =
			    		super.getCandidateControllerViewBackground(context, port);
			}
		}
		return mCandidateBackControllerViewBackground;
	}

	/**
	 * Reads the same preference key as getKeyColor, so key and key text colors always match.
	 */
	@Override
	public int getKeyTextColor(Context context) {
		mKeyTextColor = (context.getApplicationContext().getSharedPreferences(
				"SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR",
				Context.MODE_MULTI_PROCESS)).getInt(
				"keyboard_preview_keytop_color", Color.WHITE);
		return mKeyTextColor;
	}

	/**
	 * Fixed white regardless of the theme package.
	 */
	@Override
	public int getFlickKeyTextColor(Context contex) {
		return Color.WHITE;
	}
	
	@Override
	public boolean isKeyboardBackgroundScaled() {
		return false;
	}
	
	/**
	 * This and the following color getters return the values cached by initKeyBackground, ignoring
	 * the context passed in.
	 */
	@Override
	public int getCandidateIconColor(Context context) {
		return candidateIconColor;
	}

	@Override
	public int getCandidateLineDivideLineColor(Context context) {
		return candidateLineDivideColor;
	}

	@Override
	public int getNormalKeyDivideLineColor(Context context) {
		return normalDivideColor;
	}

	@Override
	public int getFlickModeFunctionKeyDivideLineColor(Context context) {
		return functionDivideColor;
	}
	
	@Override
	public int getCandidateTextColor(Context context) {
	    return candidateTextColor;
	}
	
	@Override
	public int getEmojiBackgroundColor(Context context) {
	    return emojiBackgroundColor;
    }
	
	/**
	 * Looked up afresh on each call; the base drawable is fetched every time as the fallback
	 * argument, even when the package has its own image.
	 */
	@Override
	public Drawable getCandidateWordBackground(Context context) {
	    return SimejiThemeUtils.getDrawableByResName(mExtContext, mThemePacakgeName,
                "candidate_background_" + mThemeName,
	            super.getCandidateWordBackground(context));
	}

	@Override
    public Drawable getCandidateWordItemBackground(Context context) {
	    return SimejiThemeUtils.getDrawableByResName(mExtContext, mThemePacakgeName,
                "candidate_item_background_" + mThemeName,
                super.getCandidateWordItemBackground(context));
	}
	
	@Override
    public int getFuctionSectionDividerColor(Context context) {
        return super.getFuctionSectionDividerColor(context);
    }
	
	@Override
    public Drawable getSymbolCategoryFunctionItemBackground(Context context) {
	    return SimejiThemeUtils.getDrawableByResName(mExtContext, mThemePacakgeName,
                "keybg_theme_" + mThemeName + "_symbol_category_function_item_background",
	            super.getSymbolCategoryFunctionItemBackground(context));
	}
	
	@Override
    public Drawable getSymbolCategoryItemBackground(Context context) {
	    return SimejiThemeUtils.getDrawableByResName(mExtContext, mThemePacakgeName,
                "keybg_theme_" + mThemeName + "_symbol_category_item_background",
                super.getSymbolCategoryItemBackground(context));
	}
	
	@Override
    public boolean showFlickModeFunctionSectionDivide() {
	    return super.showFlickModeFunctionSectionDivide();
	}
	
	@Override
	public int getToggleHighLightColor(Context context) {
	    return mToggleHighLightColor;
	}
	
	@Override
	public int getSymbolCategoryBackground(Context context) {
	    return mSymbolCategoryBackground;
	}
	 
	@Override
	public int getCandidatePlusFlickColor(Context context) {
	    return mCandidatePlusFlickColor;
	}
}
