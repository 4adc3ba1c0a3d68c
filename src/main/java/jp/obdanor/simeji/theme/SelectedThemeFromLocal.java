/*
 * Builds a keyboard theme from drawables packaged in the app itself. Each drawable is found by a
 * resource name formed from the theme name. The constructor resolves the keyboard background and,
 * through initKeyBackground, four key backgrounds and the flick-up background, which the getters
 * then return unchanged. Flick and popup backgrounds are reloaded from resources on each call, and
 * the candidate background is taken once from the superclass and cached. Both key colors are read
 * live from a preference shared across processes.
 */
package jp.obdanor.simeji.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.obdanor.simeji.newsetting.PreferenceUtil;
import jp.obdanor.simeji.util.SimejiThemeUtils;

public class SelectedThemeFromLocal extends AbstractTheme {
	private Drawable mFuncitonFullKeyBackground;
	private Drawable mFuncitonTenKeyBackground;
	private Drawable mFullKeyBackground;
	private Drawable mTenKeyBackground;
	private Drawable mKeyboardBackground;
	private Drawable mFlickUpBackground;
	private Drawable mCandidateWordBackground;
	private Drawable mPopupBackground;
	/**
	 * One slot per drawable in a PreferenceUtil.sColors row; the same array is returned on every
	 * call, so each call to getFlickBackground overwrites what earlier callers hold.
	 */
	private Drawable[] mFlickBackground = new Drawable[4];
	private int mKeyColor = Color.BLACK;
	private int mKeyTextColor = Color.BLACK;

	public SelectedThemeFromLocal(Context context, String theme_name) {
		String pkgName = context.getPackageName();
		// The name is the prefix plus the theme name, so theme_name "blue" looks up
		// "keyboard_bg_blue" in the app's own package.
		mKeyboardBackground = SimejiThemeUtils.getDrawableByResName(context, pkgName, "keyboard_bg_" + theme_name);

		initKeyBackground(context, pkgName, theme_name);
	}

	/**
	 * Names follow "keybg_theme_<name>_<fuc|nor>_<qwerty|kakuto>": "fuc" fills the function-key
	 * fields and "nor" the normal ones, while "qwerty" fills the full-key fields and "kakuto" the
	 * ten-key ones. Calling it again replaces these five drawables but leaves the keyboard
	 * background set in the constructor.
	 */
	public void initKeyBackground(Context context, String pkgName, String theme_name) {
		mFuncitonFullKeyBackground = SimejiThemeUtils.getDrawableByResName(context, pkgName, "keybg_theme_" + theme_name + "_fuc_qwerty");
		mFuncitonTenKeyBackground = SimejiThemeUtils.getDrawableByResName(context, pkgName, "keybg_theme_" + theme_name + "_fuc_kakuto");
		mFullKeyBackground = SimejiThemeUtils.getDrawableByResName(context, pkgName, "keybg_theme_" + theme_name + "_nor_qwerty");
		mTenKeyBackground = SimejiThemeUtils.getDrawableByResName(context, pkgName, "keybg_theme_" + theme_name + "_nor_kakuto");
		mFlickUpBackground = SimejiThemeUtils.getDrawableByResName(context, pkgName, "flick_up_num_" + theme_name);
	}

	@Override
	public void init(Context context) {
		super.init(context);
	};
	
	@Override
	public boolean hasSkin() {
		return false;
	}

	@Override
	public boolean showKeyFrame() {
		return false;
	}

	@Override
	public Drawable getKeyboardBackground(Context context) {
		return mKeyboardBackground;
	}

	@Override
	public Drawable getKeyBackground(Context context, boolean isFunctionKey,
			boolean isQwertyKey) {
		Drawable keyBgDrawable = null;
		// The two flags pick one of the four fields: function and qwerty give the function
		// full-key background, function alone gives the function ten-key one, qwerty alone gives
		// the full-key one, and neither gives the ten-key one.
		if (isFunctionKey) {
			if (isQwertyKey) {
				keyBgDrawable = mFuncitonFullKeyBackground;
			}else {
				keyBgDrawable = mFuncitonTenKeyBackground;
			}
		}else {
			if (isQwertyKey) {
				keyBgDrawable = mFullKeyBackground;
			}else {
				keyBgDrawable = mTenKeyBackground;
			}
		}
		return keyBgDrawable;
	}

	@Override
	public int getKeyColor(Context context) {
		// MODE_MULTI_PROCESS lets values written by another process be read
		// back. When the key is absent the color is opaque white (0xffffffff). getKeyTextColor
		// reads the same key, so both methods always return the same color.
		SharedPreferences sharedPreference = context.getApplicationContext().getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR", Context.MODE_MULTI_PROCESS);
		mKeyColor = sharedPreference.getInt("keyboard_preview_keytop_color", 0xffffffff);
        return mKeyColor;		
	}

	@Override
	public Drawable getFlickUpBackground(Context context) {
		return mFlickUpBackground;
	}

	@Override
	public Drawable getPopupBackground(Context context) {
		// Loaded again on every call and stored over the previous field value, so the theme name
		// plays no part in the popup.
		mPopupBackground = context.getResources().getDrawable(R.drawable.keybg_feedback);
		return mPopupBackground; 
	}

	@Override
	public Drawable getKeyboardBackground(Context context, boolean isPort) {
		// isPort is ignored, so both orientations share the drawable resolved in the constructor.
		return mKeyboardBackground;
	}

	@Override
	public Drawable[] getFlickBackground(Context context, boolean isEnKeyboard) {
		Logging.D("DefaultTheme", "getFlickBackground");
		int nowType;
		if (isEnKeyboard) {
			nowType = SimejiPreference.getIntAboutThemePreference(context, "flick_pref_color_index_en", 5);
		}else {
			nowType = SimejiPreference.getIntAboutThemePreference(context, "flick_pref_color_index", 5);
		}
		Resources resources = context.getResources();
		// The stored index picks a row of sColors whose first four ids fill the four slots in
		// order.
		if (nowType < PreferenceUtil.sColors.length) {
			for (int i = 0; i < 4; i++) {
				mFlickBackground[i] = resources.getDrawable(PreferenceUtil.sColors[nowType][i]);
			}	
		}else { // stored index out of range: restore the previous one
			// Example: with 6 rows and a stored index of 9, the previous index (5 if none was
			// stored) is read and written back as the current one, so later calls find it
			// directly. If that index is out of range too, the slots keep what earlier calls
			// loaded, or null on the first call.
			if (isEnKeyboard) {
				nowType = SimejiPreference.getIntAboutThemePreference(context, "flick_prev_pref_color_index_en", 5);
				SimejiPreference.saveIntAboutThemePreference(context, "flick_pref_color_index_en", nowType);
			}else {
				nowType = SimejiPreference.getIntAboutThemePreference(context, "flick_prev_pref_color_index", 5);
				SimejiPreference.saveIntAboutThemePreference(context, "flick_pref_color_index", nowType);
			}
			if (nowType < PreferenceUtil.sColors.length) {
				for (int i = 0; i < 4; i++) {
					mFlickBackground[i] = resources.getDrawable(PreferenceUtil.sColors[nowType][i]);
				}	
			}
		}
		return mFlickBackground;
	}

	@Override
	public Drawable getCandidateControllerViewBackground(Context context,
			boolean isPort) {
		// Fetched from the superclass on the first call only; the isPort passed then decides the
		// drawable for every later call.
		if (mCandidateWordBackground == null) {
			mCandidateWordBackground = super.getCandidateControllerViewBackground(context, isPort);
		}
		return mCandidateWordBackground;
	}

	@Override
	public int getKeyTextColor(Context context) {
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR", Context.MODE_MULTI_PROCESS);
		mKeyTextColor = shared.getInt("keyboard_preview_keytop_color", 0xffffffff);
		return mKeyTextColor;
	}
	
	@Override
	public int getFlickKeyTextColor(Context contex) {
		// Fixed opaque white whatever theme name was given.
		return 0xffffffff;
	}

	@Override
	public boolean isKeyboardBackgroundScaled() {
		return false;
	}

}
