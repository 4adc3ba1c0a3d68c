/*
 * Supplies the keyboard's built-in look for one named theme: colors, key backgrounds and panel
 * drawables, looked up in app resources whose names are built from the theme name. The constructor
 * resolves most colors and the four key backgrounds once through initRes, so the plain color
 * getters only return fields. A few drawables are loaded on first use and cached, and others are
 * looked up again on every call. Key and key text colors are instead read from a multi-process
 * shared preference on each call, and flick backgrounds come from a preference-selected row of
 * PreferenceUtil.sColors. All name lookups go through SimejiThemeUtils with names such as
 * "theme_l_black_candidate_icon".
 */
package jp.obdanor.simeji.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.obdanor.simeji.newsetting.PreferenceUtil;
import jp.obdanor.simeji.util.SimejiThemeUtils;

/**
 * Each method below overrides one ITheme method, resolving resources for the name held in
 * themeName.
 */
public class DefaultTheme extends AbstractTheme {

	/**
	 * Colors resolved once in initRes from "theme_" + themeName + an element suffix; the getters
	 * return them unchanged.
	 */
	private int candidateTextColor;
	private int candidateIconColor;
	private int candidateIconSelectedColor;
	private int candidateLineDivideColor;

	private int normalDivideColor;
	private int functionDivideColor;

	/**
	 * Key backgrounds for each kind (normal or function) and layout (ten-key or full QWERTY),
	 * chosen by getKeyBackground.
	 */
	private Drawable mTenKeyBackground;
	private Drawable mFullKeyBackground;
	private Drawable mFuncitonTenKeyBackground;
	private Drawable mFuncitonFullKeyBackground;

	private int emojiBackgroundColor;
	private int mSymbolCategoryBackground;

	/**
	 * Set in initRes to a bitmap filled with keyboardBackgroundColor; getKeyboardBackground hands
	 * out this same instance.
	 */
	private Drawable keyboardBackground;
	private int keyboardBackgroundColor;

	/**
	 * Cached on first use, except mCandidateWordBackground, which getCandidateWordBackground
	 * reloads on each call.
	 */
	private Drawable mCandidateWordBackground;
	private Drawable mCandidateControllerViewBackground;
	private Drawable mFlickUpBackground;
	private Drawable mPopupBackground;

	/**
	 * Overwritten by every getKeyColor or getKeyTextColor call, so the white initial value only
	 * holds before the first call.
	 */
	private int mKeyColor = Color.WHITE;
	private int mKeyTextColor = Color.WHITE;

	private int mCandidatePlusFlickColor;
	private int mToggleHighLightColor;

	private int quickSettingBackgroundColor;
	private int quickSettingItemIconColor;
	private int quickSettingItemLabelColor;
	private int quickSettingKeyboardSettingDividerColor;
	private int quickSettingItemIconSelectedColor;

	private int mStampTabIconColor;
	private int mStampRecommendTitleColor;
	private int mStampRecommendSubtitleColor;

	private static final String DEFAULT_THEME_NAME = "l_black";

	/**
	 * Spliced into every resource lookup. A subclass must pass its name through
	 * DefaultTheme(String): initRes runs inside this constructor, before any subclass field
	 * initializer or constructor body could assign this field.
	 */
	protected String themeName = DEFAULT_THEME_NAME;

	/**
	 * Passes null, which keeps the default "l_black" theme.
	 */
	public DefaultTheme() {
		this(null);
	}

	/**
	 * A null name keeps "l_black". Resources are loaded at once from App.instance, not from the
	 * context later given to init, so App.instance must be set before any theme is constructed.
	 */
	public DefaultTheme(String themeName) {
		if (themeName != null) {
			this.themeName = themeName;
		}
		initRes(App.instance);
	}

	/**
	 * Only forwards to AbstractTheme; this class has already loaded its resources in the
	 * constructor.
	 */
	@Override
	public void init(Context context) {
		super.init(context);
	}

	/**
	 * Initialize resource of theme.
	 */
	private void initRes(Context context) {
		// Example for "l_black": the full-QWERTY function key background is
		// "keybg_theme_l_black_fuc_qwerty", and the candidate icon color is
		// "theme_l_black_candidate_icon". All names are looked up in the app's own package.
		String pkg = context.getPackageName();
		mFuncitonFullKeyBackground = SimejiThemeUtils.getDrawableByResName(context, pkg, ImageForTheme.IMAGE_PRFX + this.themeName + ImageForTheme.FUC_FULL_KEY);
		mFuncitonTenKeyBackground = SimejiThemeUtils.getDrawableByResName(context, pkg, ImageForTheme.IMAGE_PRFX + this.themeName + ImageForTheme.FUC_TEN_KEY);

		mFullKeyBackground = SimejiThemeUtils.getDrawableByResName(context, pkg, ImageForTheme.IMAGE_PRFX + this.themeName + ImageForTheme.NOR_FULL_KEY);
		mTenKeyBackground = SimejiThemeUtils.getDrawableByResName(context, pkg, ImageForTheme.IMAGE_PRFX + this.themeName + ImageForTheme.NOR_TEN_KEY);

		// Unlike getNormalKeyDivideLineColor(Context, int), these lookups pass no default color,
		// so whatever SimejiThemeUtils returns for a name is stored as is.
		candidateIconColor = SimejiThemeUtils.getColorByResName(context, pkg, ImageForTheme.COLOR_ELEMENT_PREX + this.themeName + ImageForTheme.COLOR_ELEMENT_CANDIDATE_ICON);
		candidateIconSelectedColor = SimejiThemeUtils.getColorByResName(context, pkg, ImageForTheme.COLOR_ELEMENT_PREX + this.themeName + ImageForTheme.COLOR_ELEMENT_CANDIDATE_ICON_SELECTED);
		candidateLineDivideColor = SimejiThemeUtils.getColorByResName(context, pkg, ImageForTheme.COLOR_ELEMENT_PREX + this.themeName + ImageForTheme.COLOR_ELEMENT_CANDIDATE_LINE_DIVIDE);
		normalDivideColor = SimejiThemeUtils.getColorByResName(context, pkg, ImageForTheme.COLOR_ELEMENT_PREX + this.themeName + ImageForTheme.COLOR_ELEMENT_NORMAL_KEY_DIVIDE);
		functionDivideColor = SimejiThemeUtils.getColorByResName(context, pkg, ImageForTheme.COLOR_ELEMENT_PREX + this.themeName + ImageForTheme.COLOR_ELEMENT_FUNCTION_KEY_DIVIDE);
		candidateTextColor = SimejiThemeUtils.getColorByResName(context, pkg, ImageForTheme.COLOR_ELEMENT_PREX + this.themeName + ImageForTheme.COLOR_ELEMENT_CANDIDATE_TEXT);
		emojiBackgroundColor = SimejiThemeUtils.getColorByResName(context, pkg, ImageForTheme.COLOR_ELEMENT_PREX + this.themeName + ImageForTheme.COLOR_ELEMENT_EMOJI_BACKGROUND);
		keyboardBackgroundColor = SimejiThemeUtils.getColorByResName(context, pkg, ImageForTheme.COLOR_ELEMENT_PREX + this.themeName + ImageForTheme.COLOR_ELEMENT_KEYBOARD_BACKGROUND);
		mSymbolCategoryBackground = SimejiThemeUtils.getColorByResName(context, pkg, ImageForTheme.COLOR_ELEMENT_PREX + this.themeName + ImageForTheme.SYMBOL_CATEGORY_BACKGROUND);
		mToggleHighLightColor = SimejiThemeUtils.getColorByResName(context, pkg, ImageForTheme.COLOR_ELEMENT_PREX + this.themeName + ImageForTheme.COLOR_ELEMENT_TOGGLE_HIGH_LIGHT);
		mCandidatePlusFlickColor = SimejiThemeUtils.getColorByResName(context, pkg, ImageForTheme.COLOR_ELEMENT_PREX + this.themeName + ImageForTheme.COLOR_ELEMENT_CANDIDATE_PLUS_FLICK);

		quickSettingBackgroundColor = SimejiThemeUtils.getColorByResName(context, pkg, ImageForTheme.COLOR_ELEMENT_PREX + this.themeName + ImageForTheme.COLOR_ELEMENT_QUICK_SETTING_BACKGROUND);
		quickSettingItemIconColor = SimejiThemeUtils.getColorByResName(context, pkg, ImageForTheme.COLOR_ELEMENT_PREX + this.themeName + ImageForTheme.COLOR_ELEMENT_QUICK_SETTING_ITEM_ICON);
		quickSettingItemIconSelectedColor = SimejiThemeUtils.getColorByResName(context, pkg, ImageForTheme.COLOR_ELEMENT_PREX + this.themeName + ImageForTheme.COLOR_ELEMENT_QUICK_SETTING_ITEM_ICON_SELECTED);
		quickSettingKeyboardSettingDividerColor = SimejiThemeUtils.getColorByResName(context, pkg, ImageForTheme.COLOR_ELEMENT_PREX + this.themeName + ImageForTheme.COLOR_ELEMENT_QUICK_SETTING_KEYBOARD_SETTING_DIVIDER);
		quickSettingItemLabelColor = SimejiThemeUtils.getColorByResName(context, pkg, ImageForTheme.COLOR_ELEMENT_PREX + this.themeName + ImageForTheme.COLOR_ELEMENT_QUICK_SETTING_ITEM_LABEL);

		mStampTabIconColor = SimejiThemeUtils.getColorByResName(context, pkg, ImageForTheme.COLOR_ELEMENT_PREX + this.themeName + ImageForTheme.COLOR_ELEMENT_STAMP_TAB_ICON);
		mStampRecommendTitleColor = SimejiThemeUtils.getColorByResName(context, pkg, ImageForTheme.COLOR_ELEMENT_PREX + this.themeName + ImageForTheme.COLOR_ELEMENT_STAMP_RECOMMEND_TITLE);
		mStampRecommendSubtitleColor = SimejiThemeUtils.getColorByResName(context, pkg, ImageForTheme.COLOR_ELEMENT_PREX + this.themeName + ImageForTheme.COLOR_ELEMENT_STAMP_RECOMMEND_SUBTITLE);

		// Solid-color keyboard background built from the theme's background color
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		// A 2x2 ARGB_8888 bitmap filled with one color is enough for a solid background, because
		// the drawable is stretched to its bounds when drawn. This step must come after
		// keyboardBackgroundColor is read.
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(keyboardBackgroundColor);
		keyboardBackground = new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Unlike the one-argument overload, which returns the color cached at construction, this looks
	 * the name up on every call and passes the caller's color as the extra default-color argument.
	 */
	@Override
	public int getFlickModeFunctionKeyDivideLineColor(Context context, int color) {
		return SimejiThemeUtils.getColorByResName(context, context.getPackageName(), ImageForTheme.COLOR_ELEMENT_PREX + themeName + ImageForTheme.COLOR_ELEMENT_FUNCTION_KEY_DIVIDE, color);
	}

	/**
	 * Same per-call lookup as the function-key variant, for the "_normal_key_divide" name, with
	 * the caller's color passed along.
	 */
	@Override
	public int getNormalKeyDivideLineColor(Context context, int color) {
		return SimejiThemeUtils.getColorByResName(context, context.getPackageName(), ImageForTheme.COLOR_ELEMENT_PREX + themeName + ImageForTheme.COLOR_ELEMENT_NORMAL_KEY_DIVIDE, color);
	}

	@Override
	public boolean hasSkin() {
		return false;
	}

	@Override
	public boolean showKeyFrame() {
		return true;
	}

	/**
	 * Delegates with port=true; the two-argument form returns the same drawable for either
	 * orientation.
	 */
	@Override
	public Drawable getKeyboardBackground(Context context) {
		return getKeyboardBackground(context, true);
	}

	@Override
	public Drawable getKeyBackground(Context context, boolean isFuntion, boolean isFullQwerty) {
		Drawable drawable;
		if (isFuntion) {
			if (isFullQwerty) {
				drawable = mFuncitonFullKeyBackground;
			} else {
				drawable = mFuncitonTenKeyBackground;
			}
		} else {
			if (isFullQwerty) {
				drawable = mFullKeyBackground;
			} else {
				drawable = mTenKeyBackground;
			}
		}
		return drawable;
	}

	@Override
	public int getKeyColor(Context context) {
		// Read fresh on each call with MODE_MULTI_PROCESS so that a value written by another
		// process is picked up; white when the key is unset.
		final String file_name = "SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR";
		mKeyColor = context.getApplicationContext().getSharedPreferences(file_name, Context.MODE_MULTI_PROCESS).getInt("keyboard_preview_keytop_color",
				Color.WHITE);
		return mKeyColor;
	}

	@Override
	public Drawable getFlickUpBackground(Context context) {
		if (mFlickUpBackground == null) {
			// Loaded on the first call with that call's context and reused afterwards.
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

	@Override
	public Drawable getKeyboardBackground(Context context, boolean port) {
		// Returns the bitmap built in initRes whenever it is set; the resource drawable is only
		// loaded when the field is null.
		if (keyboardBackground == null) {
			keyboardBackground = context.getResources().getDrawable(R.drawable.keybg_default_bg);
		}
		return keyboardBackground;
	}

	@Override
	public Drawable[] getFlickBackground(Context context, boolean isFlickKeyboardForEn) {
		Logging.D("DefaultTheme", "getFlickBackground");
		Drawable[] flickBackgrounds = new Drawable[4];
		int pos;
		if (isFlickKeyboardForEn) {
			pos = SimejiPreference.getIntAboutThemePreference(context, "flick_pref_color_index_en", 5);
		} else {
			pos = SimejiPreference.getIntAboutThemePreference(context, "flick_pref_color_index", 5);
		}
		Resources resources = context.getResources();

		// Each row is read at indexes 0 to 3, so every row must hold at least four resource ids.
		if (pos < PreferenceUtil.sColors.length) {
			for (int i = 0; i < 4; i++) {
				flickBackgrounds[i] = resources.getDrawable(PreferenceUtil.sColors[pos][i]);
			}
		} else {
			// Stored index is out of range: fall back to the previous index and persist it
			if (isFlickKeyboardForEn) {
				// Writing the previous index back under the current key lets later calls pass the
				// range check, if that previous index is in range. Say sColors had 6 rows: a
				// stored 7 fails, a previous 2 is read and saved, and row 2 is used.
				pos = SimejiPreference.getIntAboutThemePreference(context,
						"flick_prev_pref_color_index_en", 5);
				SimejiPreference.saveIntAboutThemePreference(context, "flick_pref_color_index_en",
						pos);
			} else {
				pos = SimejiPreference.getIntAboutThemePreference(context,
						"flick_prev_pref_color_index", 5);
				SimejiPreference.saveIntAboutThemePreference(context, "flick_pref_color_index",
						pos);
			}
			// If the previous index is out of range too, the array is returned with all four slots
			// null.
			if (pos < PreferenceUtil.sColors.length) {
				for (int i = 0; i < 4; i++) {
					flickBackgrounds[i] = resources.getDrawable(PreferenceUtil.sColors[pos][i]);
				}
			}
		}
		return flickBackgrounds;
	}

	@Override
	public Drawable getCandidateControllerViewBackground(Context context, boolean portrait) {
		// Cached after the first call, so a later portrait value does not select a different
		// drawable; the name is "controlpanel_background_" + themeName.
		if (mCandidateControllerViewBackground == null) {
			mCandidateControllerViewBackground = SimejiThemeUtils.getDrawableByResName(context, context.getPackageName(), ImageForTheme.CONTROL_PANEL_TYPE_PREF + this.themeName);
		}
		return mCandidateControllerViewBackground;
	}

	@Override
	public Drawable getCandidateWordBackground(Context context) {
		// Looked up again on every call; the field only keeps the latest result.
		mCandidateWordBackground = SimejiThemeUtils.getDrawableByResName(context, context.getPackageName(), ImageForTheme.CANDIDATE_PANEL_TYPE_PREF + this.themeName);
		return mCandidateWordBackground;
	}

	@Override
	public Drawable getCandidateWordItemBackground(Context context) {
		// Looked up on every call from "candidate_item_background_" + themeName, without caching.
		return SimejiThemeUtils.getDrawableByResName(context, context.getPackageName(), ImageForTheme.CANDIDATE_ITEM_TYPE_PREF + this.themeName);
	}

	@Override
	public int getKeyTextColor(Context context) {
		// Same file and key as getKeyColor, so at any moment it yields the same value getKeyColor
		// would.
		final String file_name = "SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR";
		mKeyTextColor = context.getApplicationContext().getSharedPreferences(file_name, Context.MODE_MULTI_PROCESS).getInt("keyboard_preview_keytop_color",
				Color.WHITE);
		return mKeyTextColor;
	}

	@Override
	public int getFlickKeyTextColor(Context context) {
		// Fixed white, whatever the theme or preference.
		return Color.WHITE;
	}

	@Override
	public int getCandidateIconColor(Context context) {
		return this.candidateIconColor;
	}

	@Override
	public int getCandidateLineDivideLineColor(Context context) {
		return this.candidateLineDivideColor;
	}

	@Override
	public int getNormalKeyDivideLineColor(Context context) {
		return this.normalDivideColor;
	}

	@Override
	public int getFlickModeFunctionKeyDivideLineColor(Context context) {
		return this.functionDivideColor;
	}

	@Override
	public int getCandidateTextColor(Context context) {
		return this.candidateTextColor;
	}

	@Override
	public int getEmojiBackgroundColor(Context context) {
		return this.emojiBackgroundColor;
	}

	@Override
	public Drawable getSymbolCategoryFunctionItemBackground(Context context) {
		// Looked up on each call; for "l_black" the name is
		// "keybg_theme_l_black_symbol_category_function_item_background".
		return SimejiThemeUtils.getDrawableByResName(context, context.getPackageName(), ImageForTheme.IMAGE_PRFX + this.themeName + ImageForTheme.SYMBOL_CATEGORY_FUNCTION_ITEM);
	}

	@Override
	public int getSymbolCategoryBackground(Context context) {
		return mSymbolCategoryBackground;
	}

	@Override
	public Drawable getSymbolCategoryItemBackground(Context context) {
		return SimejiThemeUtils.getDrawableByResName(context, context.getPackageName(), ImageForTheme.IMAGE_PRFX + this.themeName + ImageForTheme.SYMBOL_CATEGORY_ITEM);
	}

	@Override
	public boolean showFlickModeFunctionSectionDivide() {
		return false;
	}

	/**
	 * 0 as an ARGB int is fully transparent; showFlickModeFunctionSectionDivide returns false
	 * alongside it.
	 */
	@Override
	public int getFuctionSectionDividerColor(Context context) {
		return 0;
	}

	@Override
	public int getCandidateIconSelectedColor(Context context) {
		return this.candidateIconSelectedColor;
	}

	@Override
	public int getToggleHighLightColor(Context context) {
		return this.mToggleHighLightColor;
	}

	@Override
	public int getCandidatePlusFlickColor(Context context) {
		return this.mCandidatePlusFlickColor;
	}

	@Override
	public boolean isKeyboardBackgroundScaled() {
		return false;
	}

	@Override
	public int getQuickSettingBackgroundColor(Context context) {
		return this.quickSettingBackgroundColor;
	}

	@Override
	public Drawable getQuickSettingItemBackgroundDrawable(Context context) {
		// Looked up on each call from "keybg_theme_" + themeName +
		// "_quick_setting_item_background", without caching.
		return SimejiThemeUtils.getDrawableByResName(context, context.getPackageName(), ImageForTheme.IMAGE_PRFX
				+ this.themeName + ImageForTheme.QUICK_SETTING_ITEM_BACKGROUND);
	}

	@Override
	public int getQuickSettingItemIconColor(Context context) {
		return this.quickSettingItemIconColor;
	}

	@Override
	public int getQuickSettingKeyboardDividerColor(Context context) {
		return this.quickSettingKeyboardSettingDividerColor;
	}

	@Override
	public int getQuickSettingItemLabelColor(Context context) {
		return this.quickSettingItemLabelColor;
	}

	@Override
	public int getQuickSettingItemIconSelectedColor(Context context) {
		return this.quickSettingItemIconSelectedColor;
	}

	/**
	 * The stamp colors were read once in initRes from names such as
	 * "theme_l_black_stamp_tab_icon".
	 */
	@Override
	public int getStampTabIconColor(Context context) {
		return mStampTabIconColor;
	}

	@Override
	public int getStampRecommendTitleColor(Context context) {
		return mStampRecommendTitleColor;
	}

	@Override
	public int getStampRecommendSubtitleColor(Context context) {
		return mStampRecommendSubtitleColor;
	}

}
