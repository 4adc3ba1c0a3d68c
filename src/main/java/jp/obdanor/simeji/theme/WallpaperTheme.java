/*
 * A wallpaper-style keyboard theme that draws keyboard and candidate-controller backgrounds from
 * image files in the app's private files directory, falling back to bundled drawables when a file
 * is missing. Key and divider colours come from a multi-process preference read on every call.
 * Flick colours come from a saved row index into PreferenceUtil.sColors, and background scaling
 * comes from a properties file parsed once at construction.
 */
package jp.obdanor.simeji.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.SimejiSoftKeyboard;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.io.File;

import jp.obdanor.simeji.image.ImageManager;
import jp.obdanor.simeji.newsetting.PreferenceUtil;

public class WallpaperTheme extends AbstractTheme {
	
	/**
	 * Cached on first use; init loads the key background eagerly, and the getters load on demand
	 * if it is still null.
	 */
	private Drawable mKeyBackground;
	private Drawable mFlickUpBackground;
	private Drawable mPopupBackground;
	
	private Drawable mCandidateWordBackground;

	private int mKeyColor = 0xffffffff;
	private int mKeyTextColor = 0xffffffff;

    /**
     * Parsed from temp.properties by the Context constructor; it stays null when that file is
     * absent or the no-argument constructor is used.
     */
    private IResourcesManager.FileInfos mFileInfos;

	public WallpaperTheme() {
	}

    public WallpaperTheme(Context context) {
        initFileInfos(context);
    }

	@Override
    public void init(Context context) {
		super.init(context);
		mKeyBackground = context.getResources().getDrawable(R.drawable.keybg_simeji_def);
	}

    /**
     * A null path, or a file that does not exist, leaves mFileInfos unchanged.
     */
    public void initFileInfos(String path) {
        if(path != null) {
            File f = new File(path);
            if (f.exists()) {
                mFileInfos = ThemeFileParser.parse(f);
            }
        }
    }

    public void initFileInfos(Context context) {
        // getBgPath builds the path whether or not the file exists; the existence check happens in
        // initFileInfos(String).
        String path = getBgPath(context, "temp.properties");
        initFileInfos(path);
    }

	@Override
	public boolean hasSkin() {
		return true;
	}
	
	@Override
	public boolean showKeyFrame() {
		return true;
	}

	@Override
	public Drawable getKeyboardBackground(Context context){
		return getKeyboardBackground(context, true);
	}

	@Override
	public Drawable getKeyBackground(Context context, boolean isFuncationKey, boolean isQwertyKey) {
		if (mKeyBackground == null){
			mKeyBackground = context.getResources().getDrawable(R.drawable.keybg_simeji_def); 
		}
		return mKeyBackground;
	}
	
	@Override
	public int getKeyColor(Context context) {
		// Read again on every call instead of using the cached field, so a colour saved by another
		// process through the multi-process preference is picked up.
		Context applicationContext = context.getApplicationContext();
		SharedPreferences sp = applicationContext.getSharedPreferences(
				"SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR",
				Context.MODE_MULTI_PROCESS);
		mKeyColor = sp.getInt("keyboard_preview_keytop_color", 0xffffffff);
		return mKeyColor;
	}

    /**
     * Returns null when the named file does not exist in the files directory, which callers treat
     * as the signal to use a bundled drawable.
     */
    public static Drawable loadBgImage(Context context, String name) {
        Logging.I(SimejiSoftKeyboard.class, "loadBgImage");

        File f = context.getFileStreamPath(name);
        if (!f.exists()) {
            return null;
        }
        Drawable drawable = ImageManager.getDrawableOld(f.getAbsolutePath(), false);
        Logging.D("-- create bg image");
        return drawable;
    }

    public static String getBgPath(Context context, String name) {
        File f = context.getFileStreamPath(name);
        return f.getAbsolutePath();
    }

	@Override
	public Drawable getFlickUpBackground(Context context) {
		if (mFlickUpBackground == null){
			mFlickUpBackground = context.getResources().getDrawable(R.drawable.flick_up_num); 
		}
		return mFlickUpBackground;
	}
	
	@Override
	public Drawable getPopupBackground(Context context) {
		if (mPopupBackground == null){
			mPopupBackground = context.getResources().getDrawable(R.drawable.keybg_feedback); 
		}
		return mPopupBackground;
	}



	/**
	 * Portrait reads port_bg.png and landscape reads land_bg.png, and either falls back to
	 * keybg_default_bg. The image is loaded again on every call and is not kept in a field.
	 */
	@Override
	public Drawable getKeyboardBackground(Context context, boolean isPort){
        Drawable drawable;
        if (isPort) {
            drawable = loadBgImage(context, "port_bg.png");
        } else {
            drawable = loadBgImage(context, "land_bg.png");
        }

		if (drawable == null){
			drawable = context.getResources().getDrawable(R.drawable.keybg_default_bg);
		}
		return drawable;
	}

    @Override
    public Drawable getCandidateControllerViewBackground(Context context, boolean isPort) {
        Drawable drawable=null;
        if (isPort) {
            // These names carry no extension, unlike the keyboard images; a missing file defers to
            // the superclass background.
            drawable = loadBgImage(context, "controller_port_bg");
        } else {
            drawable = loadBgImage(context, "controller_land_bg");
        }

        if (drawable == null){
            drawable = super.getCandidateControllerViewBackground(context, isPort);
        }

        return drawable;
    }

	/**
	 * Returns four drawables from the sColors row chosen by the saved index for the English or the
	 * other keyboard, with a default of 5. Each row used must hold at least four entries.
	 */
	@Override
	public Drawable[] getFlickBackground(Context context,boolean isEnKeyboard){
		Logging.D("DefaultTheme", "getFlickBackground");
		Drawable[] drawables = new Drawable[4];
        int currentIndex;

        if (isEnKeyboard) {
            currentIndex = SimejiPreference.getIntAboutThemePreference(context,
                    "flick_pref_color_index_en",
                    5);
        } else{
		    currentIndex = SimejiPreference.getIntAboutThemePreference(context,
		    		"flick_pref_color_index",
		    		5);
        }

		Resources res = context.getResources();

		// If the saved index is past the table, the previous index is read, saved back as the
		// current one and used. For example, a previous index of 2 rewrites the current key to 2
		// and returns row 2. If that index is also out of range, the array comes back holding four
		// nulls.
		if (currentIndex < PreferenceUtil.sColors.length) {
			for (int i=0 ; i<4; i++){
                drawables[i] = res.getDrawable(PreferenceUtil.sColors[currentIndex][i]);
			}
		} else {
			// 索引越界时恢复为之前保存的颜色
			int i;
            if (isEnKeyboard) {
                i = SimejiPreference.getIntAboutThemePreference(context,
                        "flick_prev_pref_color_index_en",
                        5);
                SimejiPreference.saveIntAboutThemePreference(context,
                        "flick_pref_color_index_en", i);
            } else {
                i = SimejiPreference.getIntAboutThemePreference(context,
                        "flick_prev_pref_color_index",
                        5);

                SimejiPreference.saveIntAboutThemePreference(context,
                        "flick_pref_color_index", i);
            }
			if (i < PreferenceUtil.sColors.length) {
				for (int j=0 ; j<4; j++){
					drawables[j] = res.getDrawable(PreferenceUtil.sColors[i][j]);
				}
			}
		}
		return drawables;
	}

	@Override
	public int getKeyTextColor(Context context) {
		Context applicationContext = context.getApplicationContext();
		SharedPreferences sp = applicationContext.getSharedPreferences(
				"SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR",
				Context.MODE_MULTI_PROCESS);
		mKeyTextColor = sp.getInt("keyboard_preview_keytop_color", 0xffffffff);
		return mKeyTextColor;
	}

    /**
     * Both divider colours follow the key text colour.
     */
    @Override
    public int getNormalKeyDivideLineColor(Context context) {
        return getKeyTextColor(context);
    }

    @Override
    public int getFlickModeFunctionKeyDivideLineColor(Context context) {
        return getKeyTextColor(context);
    }

	@Override
	public int getFlickKeyTextColor(Context contex) {
		return 0xffffffff;
	}


    /**
     * False when no properties file was parsed.
     */
    @Override
    public boolean isKeyboardBackgroundScaled() {
        return mFileInfos != null ? mFileInfos.getKeyboardBackgroundScale() : false;
    }

}
