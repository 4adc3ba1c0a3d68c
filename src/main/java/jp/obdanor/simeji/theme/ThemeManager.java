/*
 * Holds one process-wide current keyboard theme, chosen from values in the multi-process theme
 * preferences. init reads a stored index, source type, id, name and package. It picks a theme
 * class by type or, for older stored data, by index range, falls back to DefaultTheme when the
 * chosen source is missing or not valid, and then calls init on the result. init2 rebuilds only
 * when the stored index differs from the one last loaded. getThemeNotSearchDB and getThemeByType
 * build themes from a Skin or a package without replacing the current one.
 */
package jp.obdanor.simeji.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrabex.android.input.riyu.util.Logging;

import jp.obdanor.simeji.skin.SkinManager;
import jp.obdanor.simeji.skin.entity.Skin;
import jp.obdanor.simeji.util.SimejiThemeUtils;

/**
 * 主题管理类。
 */
public final class ThemeManager {

    private static ThemeManager mInstance;
    private ITheme mCurrentTheme;
    /**
     * Index loaded by the last init or init2, or -1 before either runs; init2 compares the stored
     * index with it to decide whether to rebuild.
     */
    private int mThemeId = -1;
    private boolean mIsSecurityMode = false;

    private static final String TAG = "ThemeManager";

    public static final String SHARED_THEME_EXTPACKAGE = "theme_extpackage";

    public static final String SHARED_PROCESS_PREFERENCE_THEME = "share_process_theme";
    public static final String SHARED_PROCESS_PREFERENCE_CONTRACTS = "share_process_contracts";

    //current theme
    public static final String CURENT_THEME_PREFERENCE = "theme_preference";
    /**
     * Holds one of the THEME_FROM_ values. Its absence while CURENT_THEME_PREFERENCE exists marks
     * data stored before the type was saved.
     */
    public static final String CURENT_THEME_PREFERENCE_TYPE = "theme_from_type";
    public static final String CURENT_THEME_PREFERENCE_STR = "theme_preference_str";
    public static final String CURRENT_THEME_BG_COLOR_VALUE="theme_bg_color_value";

    private static final String KEY_NEED_TO_UPDATE_THEME = "key_need_to_update_theme";

    public static final String FILTER_ACTION_FROM_EXTBROACAST = "simeji_automatic_filter_action_form_extbrapcast";
    public static final String KEY_CONTRACT_DETAIL_OVER = "KEY_CONTRACT_DETAIL_OVER";

    /**
     * 当前的默认主题的index。
     */
    public final static int DEFAULT_THEME_INDEX = 0;

    /**
     * 默认本地主题的数目.
     */
    public final static int NUM_THEME_OF_LOCOL = 5;

    /**
     * Index ranges for the stored theme id: 0xFE0000 up to but not including 0xFF0000 is a file
     * theme, and 0xFF0000 and above is an APK theme. URL_THEME_INDEX also lies above 0xFF0000, so
     * the range checks here would take the APK branch for it.
     */
    public final static int FILE_THEME_INDEX_BASE = 0xFE0000;
    public final static int EXTAPK_THEME_INDEX_BASE = 0xFF0000;
    public final static int URL_THEME_INDEX = 0x1FF0000;


    /**
     * Values stored under CURENT_THEME_PREFERENCE_TYPE. init reads a missing type as
     * THEME_FROM_NEW_UI_DEFAULT, and THEME_FROM_DEFAULT sends it to the index-range branch.
     */
    public final static int THEME_FROM_DEFAULT = 0;
    public final static int THEME_FROM_APK = 1;
    public final static int THEME_FROM_ZIP = 2;
    public final static int THEME_FROM_NEW_UI_DEFAULT = 3;

    public static final String SHARE_THEME_ID = "theme_id";
    public static final String SHARE_THEME_NAME = "theme_name";
    public static final String SHARE_THEME_KEYTOP_COLOR = "BUNDLE_KEY_PREVIEW_KEYTOP_COLOR";

    //已經点過主題的packagename
    public static final String KEY_FIRST_CLICK_EXT_THEME_PREF = "key_first_click_ext_theme_";

    /**
     * Ordinals are stored as the theme index and compared with <= and <, so the order of these
     * constants decides which theme class each index gets.
     */
    public enum THEME_TYPE {
        DEFAULT,
        TOGGLE_WHITE,
        TOGGLE_MATERIAL_BLACK,
        TOGGLE_MATERIAL_WHITE,
        TOGGLE_WALLPAPER
    }

    //移除过期代码的时候，必须先abort upgrade，不然可能会出现getcurTheme的时候自动还原成默认皮肤。
    public enum THEME_TYPE_OLD {
        DEFAULT,
        TOGGLE_GRAY,
        TOGGLE_KINOKO,
        TOGGLE_PINK,
        TOGGLE_SAKURA,
        TOGGLE_BLACK,
        TOGGLE_CHOCO,
        TOGGLE_EXT,
    }

    private ThemeManager(){
    }

    /**
     * 初始化主题系统。
     * @param context
     */
    public void init(Context context) {
        boolean isUpdated = false;
        Context applicationContext = context.getApplicationContext();
        SharedPreferences sp
                = applicationContext.getSharedPreferences(SHARED_PROCESS_PREFERENCE_THEME, Context.MODE_MULTI_PROCESS);

        //如果没有CURENT_THEME_PREFERENCE_TYPE，那么可以判定是刚刚升级上来的。最坏的情况，没有升级，默认是断裂皮肤
        if (sp.contains(CURENT_THEME_PREFERENCE) && !sp.contains(CURENT_THEME_PREFERENCE_TYPE)) {
            isUpdated = true;
        }

        // With nothing stored, the defaults are index 0, no id and type THEME_FROM_NEW_UI_DEFAULT.
        // A fresh install therefore takes the new-UI branch with index 0 and gets
        // DefaultTheme(LOCAL_NEW_UI_THEME_NAME[0]).
        int curTheme = sp.getInt(CURENT_THEME_PREFERENCE, THEME_TYPE.DEFAULT.ordinal());
        String id = sp.getString(CURENT_THEME_PREFERENCE_STR, null);
        int type = sp.getInt(CURENT_THEME_PREFERENCE_TYPE, THEME_FROM_NEW_UI_DEFAULT);
        String themeName = sp.getString(SHARE_THEME_NAME, null);
        String packageName = sp.getString(SHARED_THEME_EXTPACKAGE, null);

        if (!isUpdated && type != THEME_FROM_DEFAULT) {
            if (THEME_FROM_NEW_UI_DEFAULT == type) {
                // Index 0 or 1 gives DefaultTheme, 2 or 3 gives MaterialDefaultTheme, and anything
                // larger gives WallpaperTheme; for example, a stored 3 builds
                // MaterialDefaultTheme(LOCAL_NEW_UI_THEME_NAME[3]).
                if(curTheme <= THEME_TYPE.TOGGLE_WHITE.ordinal()) {
                    mCurrentTheme = new DefaultTheme(LocalThemeUtil.LOCAL_NEW_UI_THEME_NAME[curTheme]);
                } else if (curTheme <= THEME_TYPE.TOGGLE_MATERIAL_WHITE.ordinal()) {
                    mCurrentTheme = new MaterialDefaultTheme(LocalThemeUtil.LOCAL_NEW_UI_THEME_NAME[curTheme]);
                } else {
                    mCurrentTheme = new WallpaperTheme(context);
                }
            } else if (THEME_FROM_ZIP == type) {
                // The first try passes true. If it is not valid, the id is looked up as a skin;
                // failing that, the package name is tried and, on a match, becomes the id for a
                // second try with false. No match at all, or a failed second try, leaves
                // DefaultTheme.
                mCurrentTheme = new SelectedThemeFromExtFile(context, id,themeName,true);
                if (!((SelectedThemeFromExtFile) mCurrentTheme).mIsvaluable) {
                    //说明不一定是从file当来的
                    String name = SkinManager.getSkinName(id);
                    if(name==null){
                        name = SkinManager.getSkinName(packageName);
                        id= packageName;
                    }

                    if(name!=null){
                        mCurrentTheme = new SelectedThemeFromExtFile(context, id,themeName,false);
                        if(!((SelectedThemeFromExtFile) mCurrentTheme).mIsvaluable){
                            mCurrentTheme =  new DefaultTheme();
                        }
                    }else{
                        //说明是从本地没有下载的东西
                        mCurrentTheme =  new DefaultTheme();


                    }
                }
            } else if (THEME_FROM_APK == type) {
                // A package that getExtApkContext cannot resolve resets the stored index to
                // DEFAULT with a synchronous commit, so later reads no longer point at it; the
                // type key is left as it is.
                if (SimejiThemeUtils.getExtApkContext(context, packageName) == null) {
                    mCurrentTheme = new DefaultTheme();
                    curTheme = THEME_TYPE.DEFAULT.ordinal();
                    sp.edit().putInt(CURENT_THEME_PREFERENCE, curTheme).commit();
                } else {
                    mCurrentTheme = new SelectedThemeFromExtAPK(context, packageName, themeName);
                    if (!((SelectedThemeFromExtAPK) mCurrentTheme).mIsvaluable) {
                        mCurrentTheme = new DefaultTheme();
                    }
                }
            }
        } else {
            // Index-range path for upgraded or THEME_FROM_DEFAULT data: 0 is WallpaperTheme, 1 to
            // 4 is a local theme, the file range uses SHARED_THEME_EXTPACKAGE as the file id, and
            // the APK range checks the package as above. An index that matches no range, such as
            // 7, leaves mCurrentTheme as it was.
            if(curTheme == THEME_TYPE.DEFAULT.ordinal()) {
                mCurrentTheme = new WallpaperTheme(context);
            } else if(curTheme>0 && curTheme<NUM_THEME_OF_LOCOL) {
                mCurrentTheme = new SelectedThemeFromLocal(context,LocalThemeUtil.LOCAL_THEME_NAME[curTheme]);
            } else if(curTheme >= FILE_THEME_INDEX_BASE && curTheme < EXTAPK_THEME_INDEX_BASE){
                String name = sp.getString(SHARE_THEME_NAME, null);
                String tid = sp.getString(SHARED_THEME_EXTPACKAGE, null);
                mCurrentTheme = new SelectedThemeFromExtFile(context, tid,name,false);
                if(!((SelectedThemeFromExtFile)mCurrentTheme).mIsvaluable){
                    mCurrentTheme = new DefaultTheme();
                }
            }else if(curTheme >= EXTAPK_THEME_INDEX_BASE) {
                if (SimejiThemeUtils.getExtApkContext(context, packageName) == null) {
                    mCurrentTheme = new DefaultTheme();
                    curTheme = THEME_TYPE.DEFAULT.ordinal();
                    sp.edit().putInt(CURENT_THEME_PREFERENCE, curTheme).commit();
                }else{
                    mCurrentTheme = new SelectedThemeFromExtAPK(context, packageName, themeName);
                    if(!((SelectedThemeFromExtAPK)mCurrentTheme).mIsvaluable) {
                        mCurrentTheme = new DefaultTheme();
                    }
                }
            }
        }

        // Reached when no branch assigned a theme, for example an unknown type value on the first
        // init.
        if (mCurrentTheme == null) {
            mCurrentTheme = new DefaultTheme();
        }
        mCurrentTheme.init(context);
        // Records the index, which may have been reset to DEFAULT above, not the source type.
        mThemeId = curTheme;
    }

    /**
     * try to reload theme.
     * @param context
     */
    @Deprecated
    public void init2(Context context) {
        Context applicationContext = context.getApplicationContext();
        SharedPreferences sp
                = applicationContext.getSharedPreferences(SHARED_PROCESS_PREFERENCE_THEME, Context.MODE_MULTI_PROCESS);
        int curTheme = sp.getInt(CURENT_THEME_PREFERENCE, THEME_TYPE.DEFAULT.ordinal());

       // try init theme by id
        Logging.D(TAG, "current theme is "+curTheme);
        if (mThemeId != curTheme) {
            if(curTheme == THEME_TYPE.DEFAULT.ordinal()) {
                mCurrentTheme = new DefaultTheme();
            } else if(curTheme>0 && curTheme<NUM_THEME_OF_LOCOL) {
                mCurrentTheme = new SelectedThemeFromLocal(context,LocalThemeUtil.LOCAL_THEME_NAME[curTheme]);
            } else if(curTheme >= FILE_THEME_INDEX_BASE && curTheme < EXTAPK_THEME_INDEX_BASE){
                String name = sp.getString(SHARE_THEME_NAME, null);
                String packageName = sp.getString(SHARED_THEME_EXTPACKAGE, null);
                mCurrentTheme = new SelectedThemeFromExtFile(context, packageName,name,false);
                if(!((SelectedThemeFromExtFile)mCurrentTheme).mIsvaluable){
                    mCurrentTheme = new DefaultTheme();
                }
            } else if(curTheme >= EXTAPK_THEME_INDEX_BASE){
                String packageName = sp.getString(SHARED_THEME_EXTPACKAGE, null);
                String name = sp.getString(SHARE_THEME_NAME,null);
                if (SimejiThemeUtils.getExtApkContext(context, packageName) == null) {
                    mCurrentTheme = new DefaultTheme();
                    curTheme = THEME_TYPE.DEFAULT.ordinal();
                    sp.edit().putInt(CURENT_THEME_PREFERENCE, curTheme).commit();
                }else{
                    mCurrentTheme = new SelectedThemeFromExtAPK(context, packageName, name);
                    if(!((SelectedThemeFromExtAPK)mCurrentTheme).mIsvaluable) {
                        mCurrentTheme = new DefaultTheme();
                    }
                }
            }
            mCurrentTheme.init(context);
            mThemeId = curTheme;
        } else if (curTheme >= EXTAPK_THEME_INDEX_BASE) {
            Logging.D(TAG, "to see if themeId is same");
            String packageName = sp.getString(SHARED_THEME_EXTPACKAGE, null);
            String name = sp.getString(SHARE_THEME_NAME,null);
            if (SimejiThemeUtils.getExtApkContext(context, packageName) == null) {
                mCurrentTheme = new DefaultTheme();
                curTheme = THEME_TYPE.DEFAULT.ordinal();
                sp.edit().putInt(CURENT_THEME_PREFERENCE, curTheme).commit();

                mCurrentTheme.init(context);
                mThemeId = curTheme;
            }
        }
    }

    /**
     * Created on the first call; every later call returns that same instance.
     */
    public static ThemeManager getInstance(){
        if (mInstance== null) {
            mInstance = new ThemeManager();
        }
        return mInstance;
    }

    /**
     * Falls back to DefaultTheme when init has not set a theme. That fallback is kept, but
     * init(context) is not called on it here.
     */
    public ITheme getCurTheme(){
        if (mCurrentTheme == null) {
            mCurrentTheme = new DefaultTheme();
        }
        return mCurrentTheme;
    }

    /**
     * Decodes skin.id into an index: up to 1 gives DefaultTheme, 2 and 3 MaterialDefaultTheme, and
     * 4 WallpaperTheme. The file range gives a file theme with skin.note as its id when skin.name
     * is set, and 0xFF0000 or above an APK theme from package skin.note. Any other index, or a
     * missing name or note, keeps the DefaultTheme made first. The result is initialised but not
     * stored as current; for example, index 0xFF0005 with a note gives an APK theme, or
     * DefaultTheme if that is not valid.
     */
    public ITheme getThemeNotSearchDB(Context context,Skin skin,String name){
        ITheme tempTheme = new DefaultTheme();
        int theme_id = SkinManager.getHexIntFromStringByDecode(skin.id);
        if(theme_id <= THEME_TYPE.TOGGLE_WHITE.ordinal()){
            tempTheme = new DefaultTheme(LocalThemeUtil.LOCAL_NEW_UI_THEME_NAME[theme_id]);
        }else if(theme_id < THEME_TYPE.TOGGLE_WALLPAPER.ordinal()){
            tempTheme = new MaterialDefaultTheme(LocalThemeUtil.LOCAL_NEW_UI_THEME_NAME[theme_id]);
        }else if(theme_id == THEME_TYPE.TOGGLE_WALLPAPER.ordinal()){
            tempTheme = new WallpaperTheme(context);
        }else if(theme_id >= FILE_THEME_INDEX_BASE && theme_id < EXTAPK_THEME_INDEX_BASE ) {
            //从网络来的不一定是zip
            if(skin.name!=null){
                tempTheme = new SelectedThemeFromExtFile(context, skin.note,name,false);
                if(!((SelectedThemeFromExtFile)tempTheme).mIsvaluable){
                    tempTheme = new  DefaultTheme();
                }
            }
        }else if (theme_id >= EXTAPK_THEME_INDEX_BASE){
            if(skin.note!=null) {
                tempTheme = new SelectedThemeFromExtAPK(context, skin.note, name);
                if(!((SelectedThemeFromExtAPK)tempTheme).mIsvaluable){
                    tempTheme =  new DefaultTheme();
                }
            }
        }
        tempTheme.init(context);
        return tempTheme;
    }

    /**
     * Builds an APK theme from the package without checking getExtApkContext first and falls back
     * to DefaultTheme when it is not valid. Unlike getThemeNotSearchDB, it does not call init on
     * the result.
     */
    public ITheme getThemeByType(Context context, String packageName, String theme_name) {
        ITheme extApkTheme = new SelectedThemeFromExtAPK(context,packageName,theme_name);
        if (!((SelectedThemeFromExtAPK) extApkTheme).mIsvaluable) {
            extApkTheme = new DefaultTheme();
        }
        return extApkTheme;
    }

    /**
     * @param isSecurityMode
     */
    public void setSecurityMode(boolean isSecurityMode) {
        mIsSecurityMode = isSecurityMode;
    }

    /**
     * 是否是保密模式。当前总是返回false。
     * @return
     */
    public boolean getSecurityMode() {
        return false;
    }
}
