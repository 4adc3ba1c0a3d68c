/*
 * Declares what a keyboard theme must supply: drawables for the keyboard, keys, popups, flick
 * panels, candidate bar, symbol categories and quick-setting panel, and ARGB int colors for their
 * text, icons and divider lines. Most methods take a Context so an implementation can resolve
 * resources when called, as DefaultTheme does for several drawables.
 */
package jp.obdanor.simeji.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface ITheme {

	/**
	 * In DefaultTheme the resources are already loaded by the constructor before init is called.
	 */
	public abstract void init(Context context);

	public abstract Drawable getKeyboardBackground(Context context, boolean isPortrait);

	public abstract Drawable getKeyboardBackground(Context context);

	public abstract Drawable getPopupBackground(Context context);

	public abstract Drawable getKeyBackground(Context context, boolean isFunc, boolean isFulQwertyLayout);

	public abstract Drawable getFlickUpBackground(Context context);

	public abstract int getKeyColor(Context context);

	public abstract int getKeyTextColor(Context context);

	public abstract int getFlickKeyTextColor(Context context);

	public abstract int getNormalKeyDivideLineColor(Context context);

	public abstract int getFlickModeFunctionKeyDivideLineColor(Context context);

	/**
	 * These overloads carry a caller-supplied defaultColor; DefaultTheme passes it to its name
	 * lookup, while the one-argument forms return colors fixed at construction.
	 */
	public abstract int getNormalKeyDivideLineColor(Context context, int defaultColor);

	public abstract int getFlickModeFunctionKeyDivideLineColor(Context context, int defaultColor);

	/**
	 * Returns four drawables; DefaultTheme reads isConfig as choosing the English flick keyboard's
	 * stored color index.
	 */
	public abstract Drawable[] getFlickBackground(Context context, boolean isConfig);

	public abstract Drawable getCandidateControllerViewBackground(Context context, boolean isPortrait);

	public abstract Drawable getCandidateWordBackground(Context context);

	public abstract Drawable getCandidateWordItemBackground(Context context);

	public abstract int getCandidateIconColor(Context context);

	public abstract int getCandidateIconSelectedColor(Context context);

	public abstract int getCandidateLineDivideLineColor(Context context);

	public abstract int getCandidateTextColor(Context context);

	public abstract int getEmojiBackgroundColor(Context context);

	public abstract Drawable getSymbolCategoryFunctionItemBackground(Context context);

	public abstract int getSymbolCategoryBackground(Context context);

	public abstract Drawable getSymbolCategoryItemBackground(Context context);

	/**
	 * DefaultTheme pairs this with showFlickModeFunctionSectionDivide, returning 0 here and false
	 * there.
	 */
	public abstract int getFuctionSectionDividerColor(Context context);

	public abstract boolean showFlickModeFunctionSectionDivide();

	boolean showKeyFrame();

	boolean hasSkin();

	int getToggleHighLightColor(Context context);

	int getCandidatePlusFlickColor(Context context);

	boolean isKeyboardBackgroundScaled();

	int getQuickSettingBackgroundColor(Context context);

	Drawable getQuickSettingItemBackgroundDrawable(Context context);

	int getQuickSettingItemIconColor(Context context);

	int getQuickSettingItemIconSelectedColor(Context context);

	int getQuickSettingKeyboardDividerColor(Context context);

	int getQuickSettingItemLabelColor(Context context);

	int getStampTabIconColor(Context context);

	int getStampRecommendTitleColor(Context context);

	int getStampRecommendSubtitleColor(Context context);

}
