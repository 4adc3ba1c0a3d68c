/*
 * Answers theme queries for the keyboard UI by forwarding almost every ITheme call to a base
 * theme, so a subclass only overrides what it wants to change. The base is built lazily on the
 * first forwarded call as a DefaultTheme named "l_white", initialised with the application-wide
 * App.instance context rather than a caller's context. Every forwarding method runs
 * initBaseThemeIfNeed before touching baseTheme. The exceptions keep their own values: the toggle
 * highlight color is set in init, and the two divide-line overloads that take a defaultVal return
 * it unchanged.
 */
package jp.obdanor.simeji.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.talrabex.android.input.riyu.App;

public abstract class AbstractTheme implements ITheme {

    /**
     * Package-private, so other code in this package can set a different base before the first
     * query; once it is non-null the lazy default is never created.
     */
    ITheme baseTheme;
    /**
     * Stays 0 until init runs, so getToggleHighLightColor returns 0 if init was never called.
     */
    private int mToggleHighLightColor;

    /**
     * Only sets the toggle highlight color; it does not create baseTheme, which waits for the
     * first forwarded query.
     */
    @Override
    public void init(Context context) {
        mToggleHighLightColor = Color.parseColor("#1ce8b5");
    }

    /**
     * Creates and initialises the fallback theme once; later calls see a non-null baseTheme and do
     * nothing. Callers must run this before reading baseTheme or it may still be null.
     */
    private void initBaseThemeIfNeed() {
        if (baseTheme == null) {
            baseTheme = new DefaultTheme("l_white");
            baseTheme.init(App.instance);
        }
    }

    @Override
    public boolean hasSkin() {
        initBaseThemeIfNeed();
        return baseTheme.hasSkin();
    }

    @Override
    public boolean showKeyFrame() {
        initBaseThemeIfNeed();
        return baseTheme.showKeyFrame();
    }

    @Override
    public Drawable getKeyboardBackground(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getKeyboardBackground(context);
    }

    @Override
    public Drawable getKeyboardBackground(Context context, boolean portrait) {
        initBaseThemeIfNeed();
        return baseTheme.getKeyboardBackground(context, portrait);
    }

    @Override
    public Drawable getKeyBackground(Context context, boolean isFunctionKey, boolean isQwertyKey) {
        initBaseThemeIfNeed();
        return baseTheme.getKeyBackground(context, isFunctionKey, isQwertyKey);
    }

    @Override
    public int getKeyColor(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getKeyColor(context);
    }

    @Override
    public int getKeyTextColor(Context contex) {
        initBaseThemeIfNeed();
        return baseTheme.getKeyTextColor(contex);
    }

    @Override
    public int getFlickKeyTextColor(Context contex) {
        initBaseThemeIfNeed();
        return baseTheme.getFlickKeyTextColor(contex);
    }

    @Override
    public Drawable getFlickUpBackground(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getFlickUpBackground(context);
    }

    @Override
    public Drawable getPopupBackground(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getPopupBackground(context);
    }

    @Override
    public Drawable[] getFlickBackground(Context context, boolean isQwert) {
        initBaseThemeIfNeed();
        return baseTheme.getFlickBackground(context, isQwert);
    }

    @Override
    public Drawable getCandidateControllerViewBackground(Context context, boolean portrait) {
        initBaseThemeIfNeed();
        return baseTheme.getCandidateControllerViewBackground(context, portrait);
    }

    @Override
    public Drawable getCandidateWordBackground(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getCandidateWordBackground(context);
    }

    @Override
    public Drawable getCandidateWordItemBackground(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getCandidateWordItemBackground(context);
    }

    @Override
    public int getCandidateIconColor(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getCandidateIconColor(context);
    }

    @Override
    public int getCandidateLineDivideLineColor(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getCandidateLineDivideLineColor(context);
    }

    @Override
    public int getNormalKeyDivideLineColor(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getNormalKeyDivideLineColor(context);
    }

    @Override
    public int getFlickModeFunctionKeyDivideLineColor(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getFlickModeFunctionKeyDivideLineColor(context);
    }

    @Override
    public int getCandidateTextColor(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getCandidateTextColor(context);
    }

    @Override
    public int getEmojiBackgroundColor(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getEmojiBackgroundColor(context);
    }

    @Override
    public int getFuctionSectionDividerColor(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getFuctionSectionDividerColor(context);
    }

    @Override
    public boolean showFlickModeFunctionSectionDivide() {
        initBaseThemeIfNeed();
        return baseTheme.showFlickModeFunctionSectionDivide();
    }

    @Override
    public int getSymbolCategoryBackground(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getSymbolCategoryBackground(context);
    }

    @Override
    public Drawable getSymbolCategoryItemBackground(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getSymbolCategoryItemBackground(context);
    }

    @Override
    public Drawable getSymbolCategoryFunctionItemBackground(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getSymbolCategoryFunctionItemBackground(context);
    }

    /**
     * Unlike the one-argument overload, this neither consults the base theme nor creates it; it
     * returns the caller's default, e.g. passing 0xFF000000 yields 0xFF000000.
     */
    @Override
    public int getFlickModeFunctionKeyDivideLineColor(Context context, int defaultVal) {
        return defaultVal;
    }

    /**
     * Same as the flick-mode overload above: the caller's default is returned as is, and the base
     * theme is left untouched.
     */
    @Override
    public int getNormalKeyDivideLineColor(Context context, int defaultVal) {
        return defaultVal;
    }

    @Override
    public int getCandidateIconSelectedColor(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getCandidateIconSelectedColor(context);
    }

    /**
     * Not forwarded: returns this theme's own color parsed in init, whatever the base theme would
     * give.
     */
    @Override
    public int getToggleHighLightColor(Context context) {
        return mToggleHighLightColor;
    }

    @Override
    public int getCandidatePlusFlickColor(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getCandidatePlusFlickColor(context);
    }

    @Override
    public int getQuickSettingBackgroundColor(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getQuickSettingBackgroundColor(context);
    }

    @Override
    public Drawable getQuickSettingItemBackgroundDrawable(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getQuickSettingItemBackgroundDrawable(context);
    }

    @Override
    public int getQuickSettingItemIconColor(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getQuickSettingItemIconColor(context);
    }

    @Override
    public int getQuickSettingItemIconSelectedColor(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getQuickSettingItemIconSelectedColor(context);
    }

    @Override
    public int getQuickSettingKeyboardDividerColor(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getQuickSettingKeyboardDividerColor(context);
    }

    @Override
    public int getQuickSettingItemLabelColor(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getQuickSettingItemLabelColor(context);
    }

    @Override
    public int getStampTabIconColor(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getStampTabIconColor(context);
    }

    @Override
    public int getStampRecommendTitleColor(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getStampRecommendTitleColor(context);
    }

    @Override
    public int getStampRecommendSubtitleColor(Context context) {
        initBaseThemeIfNeed();
        return baseTheme.getStampRecommendSubtitleColor(context);
    }
}
