/*
 * Turns a theme's image files and color tables into Android drawables for keyboard keys, candidate
 * items and symbol-category items. Subclasses say how to find files, open streams, check that
 * files exist and load a FileInfos. The concrete methods here build file names from mDrawablePath
 * and mThemeName, load nine-patch images through ImageManager or by decoding them from disk, and
 * add them to StateListDrawables for each key type. A parallel path builds the same state lists
 * from FileInfos color strings, choosing one entry per table by themeId. mDrawablePath and
 * mThemeName must be set before the image-based state lists are built, because every file name is
 * made from them.
 */
package jp.obdanor.simeji.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import com.talrabex.android.input.riyu.util.ExternalStrageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.obdanor.simeji.image.ImageManager;
import jp.obdanor.simeji.skin.SkinManager;

/**
 * Responsible for load all resources, such as FileInfos.
 */
public abstract class IResourcesManager {

    /**
     * Platform state attribute ids used in state sets; a negated id in a set means that state must
     * be off for the set to match.
     */
    public static final int STATE_PRESS = android.R.attr.state_pressed;
    public static final int STATE_FOCUSED = android.R.attr.state_focused;

    public static final int STATE_ENABLED = android.R.attr.state_enabled;
    public static final int STATE_SELECTED = android.R.attr.state_selected;

    /**
     * Set once when the object is created from the external-storage helper; mMainFileStr below
     * holds the absolute path of that same File.
     */
    public File mMainFile = ExternalStrageUtil.createSkinDir();
    public String mMainFileStr = mMainFile.getAbsolutePath();
    /**
     * Prefix of every image name built in getStateListDrawable; mThemeName is the suffix, so both
     * must be assigned before that method runs or the literal text null ends up in the file names.
     */
    public String mDrawablePath;
    public String mThemeName;
    /**
     * Load File Information of selected theme
     * @param path:path of selected theme
     * @return FileInfos
     */
    public abstract FileInfos getFileInfo(final String path);

    /**
     * Mutable holder for one loaded theme profile: each field is an array of strings with one
     * entry per theme variant, read by getElementColorDrawable, where themeId 0 or 1 picks entry 0
     * and themeId n picks entry n-1. Setters store the array reference they are given, and getters
     * return that same reference.
     */
    public static class FileInfos {

        private String[] themeIds;
        private String[] themeNames;
        /**
         * Color tables are read as hex text: getElementColorDrawable puts ff in front of the
         * chosen entry and accepts it only if six hex digits in a row can be found in the result.
         */
        private String[] themeColors;
        private String[] themeTextColors;
        private String[] themeFlickTextColors;
        private String[] themeControlPannelBackgroundColors;
        private String[] themeCandidateBackgroundColors;
        private String[] themeCandidateIconColors;
        private String[] themeCandidateIconSelectedColors;
        private String[] themeCandidateItemFocusedBackgroundColors;
        private String[] themeCandidateLineDivideLineColors;
        private String[] themeCandidateTextColors;
        private String[] themeNormalKeyBackgroundColors;
        private String[] themeNormalKeyTappedBackgroundColors;
        private String[] themeNormalKeyDivideLineColors;
        private String[] themeFunctionKeyBackgroundColors;
        private String[] themeFunctionKeyTappedBackgroundColors;
        private String[] themeEmojiBackgroundColors;
        private String[] themeSymbolCategoryItemColors;
        private String[] themeSymbolCategoryFunctionKeyColors;
        private String[] themeSymbolCategoryFunctionKeyPressedColors;
        private String[] themeSymbolCategoryItemSelectedColors;
        private String[] themeFlickModeFunctionKeyDivideLineColors;
        private String[] themeFlickModeShowFunctionSectionDivideFlags;
        private String[] themeFunctionSectionDividerColors;
        private String[] themeToggleHighLightColor;
        private String[] themeCandidatePlusFlickColor;
        private String[] themeSymbolCategoryBackgroundColor;


        /**
         * Stays false unless a loader calls setKeyboardBackgroundScale, so a profile that never
         * sets it reports no scaling.
         */
        private boolean themeKeyboardBackgroundScale = false;


        public String[] getThemeColors() {
            return themeColors;
        }

        public void setThemeColors(String[] themeColors) {
            this.themeColors = themeColors;
        }
        public String[] getThemeTextColors() {
            return themeTextColors;
        }

        public void setThemeTextColors(String[] themeTextColors) {
            this.themeTextColors = themeTextColors;
        }
        public String[] getThemeFlickTextColors() {
            return themeFlickTextColors;
        }

        public void setThemeFlickTextColors(String[] themeFlickTextColors) {
            this.themeFlickTextColors = themeFlickTextColors;
        }
        public String[] getThemeIds() {
            return themeIds;
        }

        public void setThemeIds(String[] themeIds) {
            this.themeIds = themeIds;
        }

        public String[] getThemeNames() {
            return themeNames;
        }

        public void setThemeNames(String[] themeNames) {
            this.themeNames = themeNames;
        }

        public String[] getThemeCandidateBackgroundColors() {
            return themeCandidateBackgroundColors;
        }

        public String[] getThemeCandidateIconColors() {
            return themeCandidateIconColors;
        }

        public String[] getThemeCandidateIconSelectedColors() {
            return themeCandidateIconSelectedColors;
        }

        public String[] getThemeCandidateItemFocusedBackgroundColors() {
            return themeCandidateItemFocusedBackgroundColors;
        }

        public String[] getThemeCandidateLineDivideLineColors() {
            return themeCandidateLineDivideLineColors;
        }

        public String[] getThemeCandidateTextColors() {
            return themeCandidateTextColors;
        }

        public String[] getThemeControlPannelBackgroundColors() {
            return themeControlPannelBackgroundColors;
        }

        public String[] getThemeEmojiBackgroundColors() {
            return themeEmojiBackgroundColors;
        }

        public String[] getThemeFlickModeFunctionKeyDivideLineColors() {
            return themeFlickModeFunctionKeyDivideLineColors;
        }

        public String[] getThemeFlickModeShowFunctionSectionDivideFlags() {
            return themeFlickModeShowFunctionSectionDivideFlags;
        }

        public String[] getThemeFunctionKeyBackgroundColors() {
            return themeFunctionKeyBackgroundColors;
        }

        public String[] getThemeFunctionKeyTappedBackgroundColors() {
            return themeFunctionKeyTappedBackgroundColors;
        }

        public String[] getThemeFunctionSectionDividerColors() {
            return themeFunctionSectionDividerColors;
        }

        public String[] getThemeNormalKeyBackgroundColors() {
            return themeNormalKeyBackgroundColors;
        }

        public String[] getThemeNormalKeyDivideLineColors() {
            return themeNormalKeyDivideLineColors;
        }

        public String[] getThemeNormalKeyTappedBackgroundColors() {
            return themeNormalKeyTappedBackgroundColors;
        }
        public String[] getThemeSymbolCategoryFunctionKeyColors() {
            return themeSymbolCategoryFunctionKeyColors;
        }

        public String[] getThemeSymbolCategoryFunctionKeyPressedColors() {
            return themeSymbolCategoryFunctionKeyPressedColors;
        }

        public String[] getThemeSymbolCategoryItemColors() {
            return themeSymbolCategoryItemColors;
        }

        public String[] getThemeSymbolCategoryItemSelectedColors() {
            return themeSymbolCategoryItemSelectedColors;
        }

        public void setThemeSymbolCategoryFunctionKeyColors(
                String[] themeSymbolCategoryFunctionKeyColors) {
            this.themeSymbolCategoryFunctionKeyColors = themeSymbolCategoryFunctionKeyColors;
        }

        public void setThemeSymbolCategoryFunctionKeyPressedColors(
                String[] themeSymbolCategoryFunctionKeyPressedColors) {
            this.themeSymbolCategoryFunctionKeyPressedColors = themeSymbolCategoryFunctionKeyPressedColors;
        }

        public void setThemeSymbolCategoryItemColors(
                String[] themeSymbolCategoryItemColors) {
            this.themeSymbolCategoryItemColors = themeSymbolCategoryItemColors;
        }

        public void setThemeSymbolCategoryItemSelectedColors(
                String[] themeSymbolCategoryItemSelectedColors) {
            this.themeSymbolCategoryItemSelectedColors = themeSymbolCategoryItemSelectedColors;
        }

        public void setThemeCandidateBackgroundColors(
                String[] themeCandidateBackgroundColors) {
            this.themeCandidateBackgroundColors = themeCandidateBackgroundColors;
        }

        public void setThemeCandidateIconColors(String[] themeCandidateIconColors) {
            this.themeCandidateIconColors = themeCandidateIconColors;
        }

        public void setThemeCandidateIconSelectedColors(
                String[] themeCandidateIconSelectedColors) {
            this.themeCandidateIconSelectedColors = themeCandidateIconSelectedColors;
        }

        public void setThemeCandidateItemFocusedBackgroundColors(
                String[] themeCandidateItemFocusedBackgroundColors) {
            this.themeCandidateItemFocusedBackgroundColors = themeCandidateItemFocusedBackgroundColors;
        }

        public void setThemeCandidateLineDivideLineColors(
                String[] themeCandidateLineDivideLineColors) {
            this.themeCandidateLineDivideLineColors = themeCandidateLineDivideLineColors;
        }

        public void setThemeCandidateTextColors(String[] themeCandidateTextColors) {
            this.themeCandidateTextColors = themeCandidateTextColors;
        }

        public void setThemeControlPannelBackgroundColors(
                String[] themeControlPannelBackgroundColors) {
            this.themeControlPannelBackgroundColors = themeControlPannelBackgroundColors;
        }

        public void setThemeEmojiBackgroundColors(String[] themeEmojiBackgroundColors) {
            this.themeEmojiBackgroundColors = themeEmojiBackgroundColors;
        }

        public void setThemeFlickModeFunctionKeyDivideLineColors(
                String[] themeFlickModeFunctionKeyDivideLineColors) {
            this.themeFlickModeFunctionKeyDivideLineColors = themeFlickModeFunctionKeyDivideLineColors;
        }

        public void setThemeFlickModeShowFunctionSectionDivideFlags(
                String[] themeFlickModeShowFunctionSectionDivideFlags) {
            this.themeFlickModeShowFunctionSectionDivideFlags = themeFlickModeShowFunctionSectionDivideFlags;
        }

        public void setThemeFunctionKeyBackgroundColors(
                String[] themeFunctionKeyBackgroundColors) {
            this.themeFunctionKeyBackgroundColors = themeFunctionKeyBackgroundColors;
        }

        public void setThemeFunctionKeyTappedBackgroundColors(
                String[] themeFunctionKeyTappedBackgroundColors) {
            this.themeFunctionKeyTappedBackgroundColors = themeFunctionKeyTappedBackgroundColors;
        }

        public void setThemeFunctionSectionDividerColors(
                String[] themeFunctionSectionDividerColors) {
            this.themeFunctionSectionDividerColors = themeFunctionSectionDividerColors;
        }

        public void setThemeNormalKeyBackgroundColors(
                String[] themeNormalKeyBackgroundColors) {
            this.themeNormalKeyBackgroundColors = themeNormalKeyBackgroundColors;
        }

        public void setThemeNormalKeyDivideLineColors(
                String[] themeNormalKeyDivideLineColors) {
            this.themeNormalKeyDivideLineColors = themeNormalKeyDivideLineColors;
        }

        public void setThemeNormalKeyTappedBackgroundColors(
                String[] themeNormalKeyTappedBackgroundColors) {
            this.themeNormalKeyTappedBackgroundColors = themeNormalKeyTappedBackgroundColors;
        }

        public String[] getThemeToggleHighLightColor() {
            return themeToggleHighLightColor;
        }

        public void setThemeToggleHighLightColor(String[] themeToggleHighLightColor) {
            this.themeToggleHighLightColor = themeToggleHighLightColor;
        }

        public String[] getThemeCandidatePlusFlickColor() {
            return themeCandidatePlusFlickColor;
        }

        public void setThemeCandidatePlusFlickColor(String[] themeCandidatePlusFlickColor) {
            this.themeCandidatePlusFlickColor = themeCandidatePlusFlickColor;
        }

        public String[] getThemeSymbolCategoryBackgroundColor() {
            return themeSymbolCategoryBackgroundColor;
        }

        public void setThemeSymbolCategoryBackgroundColor(
                String[] themeSymbolCategoryBackgroundColor) {
            this.themeSymbolCategoryBackgroundColor = themeSymbolCategoryBackgroundColor;
        }

        public boolean getKeyboardBackgroundScale() {
            return themeKeyboardBackgroundScale;
        }

        public void setKeyboardBackgroundScale(boolean themeKeyboardBackgroundScale) {
            this.themeKeyboardBackgroundScale = themeKeyboardBackgroundScale;
        }

    }

    /**
     * Opens the named resource for reading; any Context-specific lookup is left to the subclass.
     */
    public abstract InputStream getStream(Context context, String name);

    /**
     * Get file of selected theme
     * @param fileName:path of file
     */
    public abstract File getFile(final String fileName);

    /**
     * Lets callers check that a theme file is there before asking getFile or getStream for it.
     */
    public abstract boolean isFileExist(final String fileName);


    /**
     * Adds the .png extension, resolves the file through getFile and decodes it with ImageManager.
     * If decoding runs out of memory, it asks for garbage collection and returns null instead of
     * letting the error spread, so callers must handle a null result.
     */
    public Drawable getNormalDrawable(String name) {
        name += ".png";
        File file = getFile(name);
        Drawable d = null;
        try {
            d = ImageManager.getDrawableOld(file.getAbsolutePath(), true);
        } catch (final OutOfMemoryError e) {
            System.gc();
        }
        return d;
    }

    /**
     * Adds the .9.png extension, so a name like separatedkey_norm_X resolves through getFile to
     * separatedkey_norm_X.9.png. It first asks ImageManager for a drawable at that absolute path.
     * Only when that returns null does it decode the file itself and register the result with
     * ImageManager under the same path.
     */
    public Drawable getNinePatchDrawable(Context context, String name) {
        name += ".9.png";
        File file = getFile(name);
        NinePatchDrawable d = ImageManager.getNinePatchDrawableOld(file.getAbsolutePath());
        if (d == null) {
            d = getNinePathDrawableFromLocal(context, file);
            if (d != null) {
                // The ConstantState is stored rather than the drawable, and the path is the key,
                // which is the same string passed to getNinePatchDrawableOld above.
                ImageManager.addCache(file.getAbsolutePath(), d.getConstantState());
            }
        }
        return d;
    }

    /**
     * Decodes a nine-patch PNG straight from disk. It returns null on a missing file, on any
     * exception, on running out of memory, or when the decoded bitmap has no valid nine-patch
     * chunk. The stream is closed in finally on every path that opened it.
     */
    private NinePatchDrawable getNinePathDrawableFromLocal(Context context, File file) {
        NinePatchDrawable d = null;
        InputStream inputS = null;
        try {
            inputS = new FileInputStream(file.getPath());
            Bitmap bmp = NinePatchUtils.decodeFromStream(inputS);
            // The chunk holds the stretch and padding data stored in the PNG; the padding is
            // copied into rect, which becomes the drawable's content padding.
            byte[] chunk = bmp.getNinePatchChunk();
            Rect rect = new Rect();
            NinePatchUtils.readPaddingFromChunk(chunk, rect);
            // The drawable is built only when the chunk is a real nine-patch chunk; otherwise d
            // stays null and the caller gets no drawable for this file.
            if (NinePatch.isNinePatchChunk(chunk)) {
                d = new NinePatchDrawable(context.getResources(), bmp, chunk, rect, null);
            }
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        } catch (final OutOfMemoryError e) {
            // Out-of-memory while decoding is caught separately because it is an Error, not an
            // Exception, and so would slip past the catch above it.
            System.gc();
            d = null;
        } finally {
            if (inputS != null) {
                try {
                    inputS.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return d;
    }

    /**
     * Builds a pressed/normal (and for ten-key layouts, toggled) StateListDrawable from the
     * theme's nine-patch images. STYLE_KEY is compared with KEY_TYPE ordinals, and a value
     * matching no branch returns null. StateListDrawable uses the first state set that matches, so
     * the order of addState calls decides which image is shown.
     */
    public StateListDrawable getStateListDrawable(Context context,
                                                  int STYLE_KEY) {
        Drawable drawable = null;
        StateListDrawable d = new StateListDrawable();
        //FUNCTION KEY
        if (STYLE_KEY == SelectedThemeFromExtFile.KEY_TYPE.FUC_FULL_KEY.ordinal()) {
            // Full-keyboard function keys share the tapped image with normal full keys; only the
            // resting image differs (separatedkey_function_norm_ against separatedkey_norm_).
            drawable = getNinePatchDrawable(context, mDrawablePath + "separatedkey_tapped_" + mThemeName);
            // Matches while pressed and not selected, so a selected key never shows the tapped
            // image through this entry.
            int[] states = new int[]{STATE_PRESS, -STATE_SELECTED};
            d.addState(states, drawable != null ? drawable : null);

            drawable = getNinePatchDrawable(context, mDrawablePath + "separatedkey_function_norm_" + mThemeName);
            // An empty state set matches every state, so it acts as the fallback and has to be
            // added last; added first, it would hide the pressed entry.
            int[] states2 = new int[]{};
            d.addState(states2, drawable != null ? drawable : null);

        } else if (STYLE_KEY == SelectedThemeFromExtFile.KEY_TYPE.FUC_TEN_KEY.ordinal()) {
            //FUNCTION KEY PRESS
            drawable = getNinePatchDrawable(context, mDrawablePath + "separatedkey_tapped_tenkey_" + mThemeName);
            // The ten-key layout uses three sets with no catch-all: pressed and not selected,
            // neither pressed nor selected, and selected. Together they cover every
            // pressed/selected combination, so a selected key shows the toggled image whether it
            // is pressed or not.
            int[] states1 = new int[]{STATE_PRESS, -STATE_SELECTED};
            d.addState(states1, drawable != null ? drawable : null);
            //FUNCTION KEY UNPRESS
            drawable = getNinePatchDrawable(context, mDrawablePath + "separatedkey_function_norm_tenkey_" + mThemeName);
            int[] states2 = new int[]{-STATE_PRESS, -STATE_SELECTED};
            d.addState(states2, drawable != null ? drawable : null);
            //FUNCTION KEY LOCK
            drawable = getNinePatchDrawable(context, mDrawablePath + "separatedkey_toggled_tenkey_" + mThemeName);
            int[] states3 = new int[]{STATE_SELECTED};
            d.addState(states3, drawable != null ? drawable : null);

        } else if (STYLE_KEY == SelectedThemeFromExtFile.KEY_TYPE.NOR_FULL_KEY.ordinal()) {
            //NORMAL KEY PRESS
            drawable = getNinePatchDrawable(context, mDrawablePath + "separatedkey_tapped_" + mThemeName);
            int[] states = new int[]{STATE_PRESS, -STATE_SELECTED};
            d.addState(states, drawable != null ? drawable : null);
            //NORMAL KEY UNPRESS
            drawable = getNinePatchDrawable(context, mDrawablePath + "separatedkey_norm_" + mThemeName);
            int[] states2 = new int[]{};
            d.addState(states2, drawable != null ? drawable : null);
        } else if (STYLE_KEY == SelectedThemeFromExtFile.KEY_TYPE.NOR_TEN_KEY.ordinal()) {
            //NORMAL KEY PRESS
            drawable = getNinePatchDrawable(context, mDrawablePath + "separatedkey_tapped_tenkey_" + mThemeName);
            int[] states1 = new int[]{STATE_PRESS, -STATE_SELECTED};
            d.addState(states1, drawable != null ? drawable : null);
            //NORMAL KEY UNPRESS
            drawable = getNinePatchDrawable(context, mDrawablePath + "separatedkey_norm_tenkey_" + mThemeName);
            int[] states2 = new int[]{-STATE_PRESS, -STATE_SELECTED};
            d.addState(states2, drawable != null ? drawable : null);
            //NORMAL KEY LOCK
            drawable = getNinePatchDrawable(context, mDrawablePath + "separatedkey_toggled_tenkey_" + mThemeName);
            int[] states3 = new int[]{STATE_SELECTED};
            d.addState(states3, drawable != null ? drawable : null);
        }
        // Only the last image loaded decides the result. For example, on the ten-key branch, if
        // only the toggled file fails to load, the whole method returns null even though the other
        // two states were filled.
        return drawable != null ? d : null;

    }

    /**
     * Same state layout as getStateListDrawable, but each state gets a flat ColorDrawable taken
     * from the FileInfos color tables for the given themeId instead of an image. It also handles
     * candidate items and the two symbol-category types. As there, the result is null when
     * STYLE_KEY matches no branch or when the last color looked up gives no drawable.
     */
    public StateListDrawable getStateListDrawableFromColors(Context context, int STYLE_KEY, FileInfos profileInfo, int themeId) {
        Drawable drawable = null;
        StateListDrawable d = new StateListDrawable();
        //FUNCTION KEY
        if (STYLE_KEY == SelectedThemeFromExtFile.KEY_TYPE.FUC_FULL_KEY.ordinal()) {
            drawable = getElementColorDrawable(profileInfo.getThemeFunctionKeyTappedBackgroundColors(), themeId);
            int[] states = new int[]{STATE_PRESS, -STATE_SELECTED};
            d.addState(states, drawable != null ? drawable : null);

            drawable = getElementColorDrawable(profileInfo.getThemeFunctionKeyBackgroundColors(), themeId);
            int[] states2 = new int[]{};
            d.addState(states2, drawable != null ? drawable : null);

        } else if (STYLE_KEY == SelectedThemeFromExtFile.KEY_TYPE.FUC_TEN_KEY.ordinal()) {
            //FUNCTION KEY PRESS
            drawable = getElementColorDrawable(profileInfo.getThemeFunctionKeyTappedBackgroundColors(), themeId);
            int[] states1 = new int[]{STATE_PRESS, -STATE_SELECTED};
            d.addState(states1, drawable != null ? drawable : null);
            //FUNCTION KEY UNPRESS
            drawable = getElementColorDrawable(profileInfo.getThemeFunctionKeyBackgroundColors(), themeId);
            int[] states2 = new int[]{-STATE_PRESS, -STATE_SELECTED};
            d.addState(states2, drawable != null ? drawable : null);
            //FUNCTION KEY LOCK
            drawable = getElementColorDrawable(profileInfo.getThemeFunctionKeyTappedBackgroundColors(), themeId);
            // The toggled state reuses the tapped color, so a locked function key looks the same
            // as a pressed one.
            int[] states3 = new int[]{STATE_SELECTED};
            d.addState(states3, drawable != null ? drawable : null);

        } else if (STYLE_KEY == SelectedThemeFromExtFile.KEY_TYPE.NOR_FULL_KEY.ordinal()) {
            //NORMAL KEY PRESS
            drawable = getElementColorDrawable(profileInfo.getThemeNormalKeyTappedBackgroundColors(), themeId);
            int[] states = new int[]{STATE_PRESS, -STATE_SELECTED};
            d.addState(states, drawable != null ? drawable : null);
            //NORMAL KEY UNPRESS
            drawable = getElementColorDrawable(profileInfo.getThemeNormalKeyBackgroundColors(), themeId);
            int[] states2 = new int[]{};
            d.addState(states2, drawable != null ? drawable : null);
        } else if (STYLE_KEY == SelectedThemeFromExtFile.KEY_TYPE.NOR_TEN_KEY.ordinal()) {
            //NORMAL KEY PRESS
            drawable = getElementColorDrawable(profileInfo.getThemeNormalKeyTappedBackgroundColors(), themeId);
            int[] states1 = new int[]{STATE_PRESS, -STATE_SELECTED};
            d.addState(states1, drawable != null ? drawable : null);
            //NORMAL KEY UNPRESS
            drawable = getElementColorDrawable(profileInfo.getThemeNormalKeyBackgroundColors(), themeId);
            int[] states2 = new int[]{-STATE_PRESS, -STATE_SELECTED};
            d.addState(states2, drawable != null ? drawable : null);
            //NORMAL KEY LOCK
            drawable = getElementColorDrawable(profileInfo.getThemeNormalKeyTappedBackgroundColors(), themeId);
            int[] states3 = new int[]{STATE_SELECTED};
            d.addState(states3, drawable != null ? drawable : null);
        } else if (STYLE_KEY == SelectedThemeFromExtFile.KEY_TYPE.CANDIDATE_ITEM.ordinal()) {
            //candidate press
            drawable = getElementColorDrawable(profileInfo.getThemeCandidateItemFocusedBackgroundColors(), themeId);
            // Pressed and focused candidates both use the focused background color. No empty state
            // set is added, so in any other state the list has no drawable to show.
            int[] states1 = new int[]{STATE_PRESS, -STATE_SELECTED};
            d.addState(states1, drawable != null ? drawable : null);
            //candidate item focused
            drawable = getElementColorDrawable(profileInfo.getThemeCandidateItemFocusedBackgroundColors(), themeId);
            int[] states2 = new int[]{STATE_FOCUSED};
            d.addState(states2, drawable != null ? drawable : null);

        } else if (STYLE_KEY == SelectedThemeFromExtFile.KEY_TYPE.SYMBOL_CATEGORY_FUC_KEY.ordinal()) {
            //function key press
            drawable = getElementColorDrawable(profileInfo.getThemeSymbolCategoryFunctionKeyPressedColors(), themeId);
            // The pressed set does not exclude selected here, so pressing always wins over the
            // fallback added after it.
            int[] states1 = new int[]{STATE_PRESS};
            d.addState(states1, drawable != null ? drawable : null);
            //function key unpress
            drawable = getElementColorDrawable(profileInfo.getThemeSymbolCategoryFunctionKeyColors(), themeId);
            int[] states2 = new int[]{};
            d.addState(states2, drawable != null ? drawable : null);

        } else if (STYLE_KEY == SelectedThemeFromExtFile.KEY_TYPE.SYMBOL_CATEGORY_ITEM.ordinal()) {
            //category item press
            drawable = getElementColorDrawable(profileInfo.getThemeSymbolCategoryItemSelectedColors(), themeId);
            // Pressed and selected both use the selected color and come before the empty fallback;
            // a selected item that is not pressed still falls to the second entry, not to the
            // normal color.
            int[] states1 = new int[]{STATE_PRESS};
            d.addState(states1, drawable != null ? drawable : null);
            //category item selected
            drawable = getElementColorDrawable(profileInfo.getThemeSymbolCategoryItemSelectedColors(), themeId);
            int[] states2 = new int[]{STATE_SELECTED};
            d.addState(states2, drawable != null ? drawable : null);
            //category item normal
            drawable = getElementColorDrawable(profileInfo.getThemeSymbolCategoryItemColors(), themeId);
            int[] states3 = new int[]{};
            d.addState(states3, drawable != null ? drawable : null);

        }
        // As in the image version, only the last lookup is checked. For symbol-category items that
        // is the normal item color, so a table with selected colors but no normal colors returns
        // null.
        return drawable != null ? d : null;

    }

    /**
     * Picks one hex color string for themeId and wraps it in a ColorDrawable. It returns null for
     * a null or empty table, for themeId -1, or when no six-hex-digit run is found.
     */
    private Drawable getElementColorDrawable(String[] colorInfo, int themeId) {
        Drawable colorDrawable = null;
        int color = 0;
        if (colorInfo != null && colorInfo.length > 0) {
            String regEx = "[A-Fa-f0-9]{6}";
            String colorValueStr = null;

            // themeId 0 and themeId 1 both resolve to entry 0. Any other out-of-range id, such as
            // 5 with three entries or -2, leaves colorValueStr null, and the concatenation below
            // turns it into ffnull, which has no six-hex-digit run, so null is returned.
            if (themeId == -1) {
                return null;
            } else if (themeId == 0) {
                colorValueStr = colorInfo[0];
            } else if (themeId > 0 && themeId <= colorInfo.length) {
                colorValueStr = colorInfo[themeId - 1];
            }

            // ColorDrawable reads its int as ARGB, so the leading ff sits in the alpha position of
            // an eight-digit value. For example, with themeId 2 and entries {000000, FF8800}, the
            // string becomes ffFF8800.
            colorValueStr = "ff" + colorValueStr;

            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(colorValueStr);
            // find() only needs six hex digits in a row anywhere in the string, not a whole-string
            // match. ffFF8800 passes on its first six characters, and a four-digit entry such as
            // 1234 would pass too, because ff1234 is itself six hex digits.
            if (m.find()) {
                // The whole prefixed string, not just the matched part, is handed to SkinManager
                // to turn into the color int.
                color = SkinManager
                        .getHexIntFromStringByDecode(colorValueStr);
                colorDrawable = new ColorDrawable(color);
            }
        }
        return colorDrawable;
    }

}
